/*
 * Holds one reusable instance of each of the ten phases, keyed by class, and the phase now active.
 * transitionTo looks up the named class and calls its enter, so state fields persist between
 * visits and each phase resets what it needs in enter.
 */
package com.norvofen.ludo.statemachine;

import com.norvofen.ludo.PrimaryState;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StateMachine implements Serializable {

    public Map<Class<? extends MachineState>, MachineState> stateInstances;
    public MachineState currentState;
    private static List<Class<? extends MachineState>> stateClasses = new ArrayList<Class<? extends MachineState>>();

    public StateMachine() {
        Map<Class<? extends MachineState>, MachineState> machineStates = new HashMap<Class<? extends MachineState>, MachineState>();
        machineStates.put(PlacingDice.class, new PlacingDice());
        machineStates.put(WaitingRoll.class, new WaitingRoll());
        machineStates.put(DelayingRoll.class, new DelayingRoll());
        machineStates.put(Rolling.class, new Rolling());
        machineStates.put(CenteringDice.class, new CenteringDice());
        machineStates.put(ShowingRoll.class, new ShowingRoll());
        machineStates.put(WaitingMove.class, new WaitingMove());
        machineStates.put(Moving.class, new Moving());
        machineStates.put(ChangingTurn.class, new ChangingTurn());
        machineStates.put(Remote.class, new Remote());
        this.stateInstances = machineStates;
        // Starts in WaitingRoll without calling its enter, so no listeners are notified for the
        // first phase.
        this.currentState = stateInstances.get(WaitingRoll.class);
    }

    public final void transitionTo(final Class<? extends MachineState> state, PrimaryState primaryState) {
        // The class must be one registered above; any other yields null and enter then throws
        // NullPointerException.
        currentState = stateInstances.get(state);
        currentState.enter(primaryState);
    }
}
