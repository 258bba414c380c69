/*
 * Phase whose methods do nothing; nextState returns null rather than a state class, so it names no
 * successor.
 */
package com.norvofen.ludo.statemachine;

import com.norvofen.ludo.InputEvent;
import com.norvofen.ludo.PrimaryState;

import java.io.Serializable;
import java.util.List;

public class DelayingRoll implements MachineState, Serializable {

    @Override
    public final Class<? extends MachineState> nextState() {
        return null;
    }

    @Override
    public final void enter(PrimaryState primaryState) {

    }

    @Override
    public final void onInput(List<InputEvent> inputEvents) {

    }

    @Override
    public final void update(PrimaryState primaryState) {

    }
}
