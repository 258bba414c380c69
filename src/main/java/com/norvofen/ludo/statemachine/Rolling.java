/*
 * Watches the physics dice until it stops, then settles the roll: the result, repeat rules, the
 * three-roll history and whether any token can move. It stays in Rolling while the body moves,
 * then goes to CenteringDice if a token can move or ChangingTurn if not.
 */
package com.norvofen.ludo.statemachine;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.physics.bullet.dynamics.btRigidBody;
import com.norvofen.ludo.InputEvent;
import com.norvofen.ludo.PrimaryState;
import com.norvofen.ludo.World3D;
import com.norvofen.ludo.player.Player;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

public class Rolling implements MachineState, Serializable {

    private boolean nowRolling = false;
    /**
     * Set only on the frame the dice stops; cleared at the start of every update.
     */
    private boolean anyMovable = false;

    @Override
    public final Class<? extends MachineState> nextState() {
        return nowRolling ? getClass() : anyMovable ? CenteringDice.class : ChangingTurn.class;
    }

    @Override
    public final void enter(PrimaryState primaryState) {
        primaryState.notifyDiceRoll();
    }

    @Override
    public final void onInput(List<InputEvent> inputEvents) {
    }

    @Override
    public final void update(PrimaryState primaryState) {
        final btRigidBody rigidBody = primaryState.rigidBody;
        boolean lastRolling = nowRolling;
        anyMovable = false;
        // The body counts as moving while either its linear or angular velocity is outside the 0.1
        // margin of Vector3.isZero.
        nowRolling = !rigidBody.getLinearVelocity().isZero(0.1f) || !rigidBody.getAngularVelocity().isZero(0.1f);
        // Only the moving-to-still edge settles the roll, so a dice that stays still does not
        // settle it again.
        if (lastRolling && !nowRolling) {
            // A preset roll value takes precedence over the dice's top face
            if (primaryState.presetRoll > 0) {
                primaryState.rollResult = primaryState.presetRoll;
                // -1 marks the preset as used, so it applies to one roll only.
                primaryState.presetRoll = -1;
            } else {
                primaryState.rollResult = World3D.getTopFace(primaryState.rigidBody);
            }
            anyMovable = primaryState.hasMovableToken();
            final Preferences preferences = primaryState.staticGameState.preferences;
            if (primaryState.rollResult == 6 && preferences.getBoolean("repeat6")) {
                primaryState.repeat = true;
            }
            if (primaryState.rollResult == 1 && preferences.getBoolean("repeat1")) {
                primaryState.repeat = true;
            }

            // Cancel if three 6 in a roll
            final Player currentPlayer = primaryState.staticGameState.players.get(primaryState.turn);
            final int rollResult = primaryState.rollResult;

            // rollHistory keeps the last three results: once full, the oldest is removed before
            // the new one is added, so rolls 6, 4, 6, 6 leave 4, 6, 6.
            if (currentPlayer.rollHistory.size() < 3) {
                currentPlayer.rollHistory.add(rollResult);
            } else {
                currentPlayer.rollHistory.remove();
                currentPlayer.rollHistory.add(rollResult);
            }

            // Sums the same current player's history; with fewer than three entries the total
            // stays below 18.
            int total = 0;
            for (final Iterator<Integer> iterator = primaryState.staticGameState.players.get(primaryState.turn).rollHistory.iterator();
                 iterator.hasNext(); ) {
                final Integer r = iterator.next();
                total += r;
            }
            // For three rolls of a six-sided die only 6+6+6 reaches 18. With "cancel3Six" on, that
            // sends a token home and drops both the move and any repeat.
            if (total == 18 && primaryState.staticGameState.preferences.getBoolean("cancel3Six")) {
                currentPlayer.sendTokenHome();
                anyMovable = false;
                primaryState.repeat = false;
            }

            primaryState.notifyDiceStop();
        }
    }

}
