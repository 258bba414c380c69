/*
 * Waits for the current player's takeTurn to report a roll, feeding it all input queued since the
 * last roll; once it does, nextState names Rolling. Entering only notifies dice listeners.
 */
package com.norvofen.ludo.statemachine;

import com.norvofen.ludo.GameListeners;
import com.norvofen.ludo.InputEvent;
import com.norvofen.ludo.PrimaryState;
import com.norvofen.ludo.player.Player;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WaitingRoll implements MachineState, Serializable {

    boolean rolled = false;
    List<InputEvent> inputEvents = new ArrayList<InputEvent>();

    @Override
    public final Class<? extends MachineState> nextState() {
        // The same read clears the flag and the queue, so a roll leads to Rolling once.
        if (rolled) {
            rolled = false;
            inputEvents.clear();
            return Rolling.class;
        }
        return getClass();
    }

    @Override
    public final void enter(final PrimaryState primaryState) {
        for (final GameListeners.DiceListener diceListener : primaryState.diceListeners) {
            diceListener.onDiceWaitRoll();
        }
    }

    @Override
    public final void onInput(final List<InputEvent> events) {
        if (events.size() != 0) {
            this.inputEvents.addAll(events);
        }
    }

    @Override
    public final void update(PrimaryState primaryState) {
        if (!rolled) {
            final int turn = primaryState.turn;
            final Player currentPlayer = primaryState.staticGameState.players.get(turn);
            // The whole queue is passed each frame, so earlier events stay visible to takeTurn
            // until the roll is made.
            rolled = currentPlayer.takeTurn(primaryState, inputEvents);
        }
    }
}
