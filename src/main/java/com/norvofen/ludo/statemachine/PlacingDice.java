/*
 * Moves the dice to the current player's corner after a pause, then hands over to WaitingRoll.
 * enter sets a pause whose length depends on whether any token can move; update runs the pause,
 * then builds a DiceAnimation from the body's world transform to computePlacement and steps it
 * until finished. nextState stays on PlacingDice while either the pause or the animation is held.
 */
package com.norvofen.ludo.statemachine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.physics.bullet.dynamics.btRigidBody;
import com.norvofen.ludo.GameListeners;
import com.norvofen.ludo.InputEvent;
import com.norvofen.ludo.PrimaryState;
import com.norvofen.ludo.TokenData;
import com.norvofen.ludo.World3D;

import java.io.Serializable;
import java.util.List;

public class PlacingDice implements MachineState, Serializable {

    World3D.DiceAnimation placeAnimation = null;
    World3D.PauseAnimation pause = null;

    /**
     * Builds the resting pose for a player slot: x is plus or minus worldWidth/3, y is plus or
     * minus worldHeight/5, z is worldHeight/3, then rotated to show rollResult's face. With a 30
     * by 15 world, player 1 gets (-10, 3, 5); any slot other than 0, 1 or 2 gets player 3's
     * position.
     */
    public static Matrix4 computePlacement(PrimaryState primaryState, int player) {
        final Matrix4 transform = new Matrix4();

        final float worldWidth = primaryState.staticGameState.worldDimensions.x;
        final float worldHeight = primaryState.staticGameState.worldDimensions.y;

        if (player == 0) {
            transform.setToTranslation(-worldWidth / 3, -worldHeight / 5, worldHeight / 3);
        } else if (player == 1) {
            transform.setToTranslation(-worldWidth / 3, +worldHeight / 5, worldHeight / 3);
        } else if (player == 2) {
            transform.setToTranslation(+worldWidth / 3, +worldHeight / 5, worldHeight / 3);
        } else {
            transform.setToTranslation(+worldWidth / 3, -worldHeight / 5, worldHeight / 3);
        }

        transform.rotate(World3D.getFaceRotation(primaryState.rollResult));
        return transform;
    }

    @Override
    public final Class<? extends MachineState> nextState() {
        return placeAnimation == null && pause == null ? WaitingRoll.class : PlacingDice.class;
    }

    @Override
    public final void enter(final PrimaryState primaryState) {
        // Cleared so nextState keeps this state until the new pause and animation complete.
        this.placeAnimation = null;
        final float speed = TokenData.getTokenSpeed(Gdx.app.getPreferences("prefs"));
        // With no movable token the pause is a fixed 0.5 seconds; otherwise speed times stepCount,
        // so speed 0.2 with stepCount 6 gives 1.2 seconds.
        float pauseTime = 0.5f;
        if (primaryState.hasMovableToken()) {
            pauseTime = speed * primaryState.stepCount;
        }
        this.pause = new World3D.PauseAnimation(pauseTime);

        for (final GameListeners.DiceListener diceListener : primaryState.diceListeners) {
            diceListener.onDicePlacing();
        }
    }

    @Override
    public final void onInput(List<InputEvent> inputEvents) {
    }

    @Override
    public final void update(final PrimaryState primaryState) {

        if (pause != null) {
            this.pause.advance(Gdx.graphics.getDeltaTime());
            if (pause.isFinished()) {
                this.pause = null;

                final btRigidBody rigidBody = primaryState.rigidBody;
                // Wakes the body in Bullet so it is not left deactivated while its transform is
                // driven.
                rigidBody.activate();
                // Uses the turn as it stands now, after any change made by ChangingTurn.
                final Matrix4 toTransform = computePlacement(primaryState, primaryState.turn);
                this.placeAnimation = new World3D.DiceAnimation(rigidBody.getWorldTransform(), toTransform);
            }
        } else {
            if (placeAnimation.isFinished()) {
                placeAnimation = null;
            } else {
                this.placeAnimation.advance(Gdx.graphics.getDeltaTime());
                primaryState.rigidBody.proceedToTransform(placeAnimation.start);
            }
        }
    }
}
