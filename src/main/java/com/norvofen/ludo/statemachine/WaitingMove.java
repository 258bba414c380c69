/*
 * Waits for the current player to choose a move, passing it every input gathered since entry; on
 * success it names Moving. Human players trigger wait-move listeners on entry, and a move after
 * which allFinished holds announces that player as winner.
 */
package com.norvofen.ludo.statemachine;

import com.norvofen.ludo.GameListeners;
import com.norvofen.ludo.InputEvent;
import com.norvofen.ludo.PrimaryState;
import com.norvofen.ludo.player.HumanPlayer;
import com.norvofen.ludo.player.Player;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WaitingMove implements MachineState, Serializable {

    boolean moved = false;
    /**
     * Accumulates across frames until a move is made; only nextState clears it.
     */
    List<InputEvent> inputEvents = new ArrayList<InputEvent>();

    @Override
    public final Class<? extends MachineState> nextState() {
        // Reading the flag also resets it and the queued input, so the Moving answer is given once
        // per move.
        if (moved) {
            moved = false;
            inputEvents.clear();
            return Moving.class;
        }
        return getClass();
    }

    @Override
    public final void enter(PrimaryState primaryState) {
        final int turn = primaryState.turn;
        final Player currentPlayer = primaryState.staticGameState.players.get(turn);
        if (currentPlayer instanceof HumanPlayer) {
            for (final GameListeners.WaitMoveListener waitMoveListener : primaryState.waitMoveListeners) {
                waitMoveListener.onWaitMove(primaryState);
            }
        }
    }

    @Override
    public final void onInput(List<InputEvent> inputEvents) {
        if (inputEvents.size() != 0) {
            this.inputEvents.addAll(inputEvents);
        }
    }

    @Override
    public final void update(final PrimaryState primaryState) {
        // After a move, takeTurn is not called again until nextState resets the flag.
        if (!moved) {
            final int turn = primaryState.turn;
            final Player currentPlayer = primaryState.staticGameState.players.get(turn);
            moved = currentPlayer.takeTurn(primaryState, inputEvents);
            if (moved && currentPlayer.allFinished(primaryState)) {
                primaryState.notifyWinner(currentPlayer.color);
            }
        }
    }

}
