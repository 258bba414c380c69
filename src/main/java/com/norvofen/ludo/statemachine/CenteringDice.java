/*
 * Glides the rolled dice from where it came to rest to a transform computed from rollResult, then
 * hands control to WaitingMove. enter only notifies dice listeners; update builds the animation on
 * its first call, advances it by each frame's delta time while it runs, and drops it once
 * finished.
 */
package com.norvofen.ludo.statemachine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Matrix4;
import com.norvofen.ludo.GameListeners;
import com.norvofen.ludo.InputEvent;
import com.norvofen.ludo.PrimaryState;
import com.norvofen.ludo.World3D;

import java.io.Serializable;
import java.util.List;

public class CenteringDice implements MachineState, Serializable {

    /**
     * Null both before the first update and after the animation ends; nextState reads WaitingMove
     * in either case.
     */
    private World3D.DiceAnimation centerAnimation = null;

    @Override
    public final Class<? extends MachineState> nextState() {
        return centerAnimation == null ? WaitingMove.class : CenteringDice.class;
    }

    @Override
    public final void enter(final PrimaryState primaryState) {
        for (final GameListeners.DiceListener diceListener : primaryState.diceListeners) {
            diceListener.onDiceCentering();
        }
    }

    @Override
    public final void onInput(List<InputEvent> inputEvents) {
    }

    @Override
    public final void update(final PrimaryState primaryState) {
        if (this.centerAnimation == null) {
            Matrix4 toTransform = World3D.getDiceTransform(primaryState.rollResult, primaryState.rigidBody);
            this.centerAnimation = new World3D.DiceAnimation(primaryState.rigidBody.getWorldTransform(), toTransform);
        } else if (this.centerAnimation.isFinished()) {
            this.centerAnimation = null;
        } else {
            this.centerAnimation.advance(Gdx.graphics.getDeltaTime());
            primaryState.rigidBody.proceedToTransform(centerAnimation.start);
        }
    }
}
