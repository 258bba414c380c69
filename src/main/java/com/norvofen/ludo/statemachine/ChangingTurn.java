/*
 * Ends a player's move by deciding whether the turn passes: a set repeat flag keeps the same
 * player unless allFinished holds for them. When the turn passes, the outgoing player's roll
 * history is cleared and listeners get the previous turn index, and the next state is Remote for a
 * remote player or PlacingDice otherwise.
 */
package com.norvofen.ludo.statemachine;

import com.norvofen.ludo.InputEvent;
import com.norvofen.ludo.PrimaryState;
import com.norvofen.ludo.player.Player;
import com.norvofen.ludo.player.RemotePlayer;

import java.io.Serializable;
import java.util.List;

public class ChangingTurn implements MachineState, Serializable {

    /**
     * Reset on every entry, because the single ChangingTurn instance is reused for every turn
     * change.
     */
    private boolean nextRemote;

    @Override
    public final Class<? extends MachineState> nextState() {
        return nextRemote ? Remote.class : PlacingDice.class;
    }

    @Override
    public final void enter(PrimaryState primaryState) {
        nextRemote = false;
    }

    @Override
    public final void onInput(List<InputEvent> inputEvents) {
    }

    @Override
    public final void update(final PrimaryState primaryState) {

        final Player currentPlayer = primaryState.staticGameState.players.get(primaryState.turn);
        if (currentPlayer.allFinished(primaryState)) {
            primaryState.repeat = false;
        }

        if (!primaryState.repeat) {
            final int lastTurn = primaryState.turn;

            primaryState.nextTurn();
            currentPlayer.rollHistory.clear();
            primaryState.notifyTurnChanged(lastTurn);

            if (primaryState.getCurrentPlayer() instanceof RemotePlayer) {
                nextRemote = true;
            }
        }
        primaryState.repeat = false;
    }
}
