/*
 * Contract for one game phase: name the next phase class, react on entry, take input, and step
 * once per update.
 */
package com.norvofen.ludo.statemachine;

import com.norvofen.ludo.InputEvent;
import com.norvofen.ludo.PrimaryState;

import java.util.List;

public interface MachineState {

    Class<? extends MachineState> nextState();

    void enter(PrimaryState primaryState);

    void onInput(List<InputEvent> inputEvents);

    void update(PrimaryState primaryState);

}
