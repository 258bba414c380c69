/*
 * Lets a remote player act until its takeTurn reports true, then names ChangingTurn.
 */
package com.norvofen.ludo.statemachine;

import com.norvofen.ludo.InputEvent;
import com.norvofen.ludo.PrimaryState;
import com.norvofen.ludo.player.RemotePlayer;

import java.io.Serializable;
import java.util.List;

public class Remote implements MachineState, Serializable {

    private boolean done = false;

    @Override
    public final Class<? extends MachineState> nextState() {
        return done ? ChangingTurn.class : Remote.class;
    }

    @Override
    public final void enter(PrimaryState primaryState) {
        done = false;
    }

    @Override
    public final void onInput(List<InputEvent> inputEvents) {

    }

    @Override
    public final void update(PrimaryState primaryState) {
        // The cast relies on ChangingTurn routing here only when the current player is a
        // RemotePlayer; no input list is passed.
        RemotePlayer currentPlayer = (RemotePlayer) primaryState.getCurrentPlayer();
        // Short-circuit keeps takeTurn from running again once done is set.
        done = done || currentPlayer.takeTurn(primaryState, null);
    }
}
