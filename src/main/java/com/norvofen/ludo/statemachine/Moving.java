/*
 * Resolves captures after the current player's move and then always names ChangingTurn. update
 * scans every token of the player whose colour ordinal equals turn; an opponent token sharing its
 * block and regionIndex, with neither token in home or goal path, is sent home and reported with
 * its pre-capture location. A capture can set repeat, which ChangingTurn then honours.
 */
package com.norvofen.ludo.statemachine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.norvofen.ludo.InputEvent;
import com.norvofen.ludo.Location;
import com.norvofen.ludo.PrimaryState;
import com.norvofen.ludo.Token;

import java.io.Serializable;
import java.util.List;

public class Moving implements MachineState, Serializable {

    @Override
    public final Class<? extends MachineState> nextState() {
        return ChangingTurn.class;
    }

    @Override
    public final void enter(PrimaryState primaryState) {

    }

    @Override
    public final void onInput(List<InputEvent> inputEvents) {
    }

    @Override
    public final void update(PrimaryState primaryState) {
        boolean collision = false;
        for (Token currentToken : primaryState.tokens) {
            // Once a capture happens, later tokens of the player are skipped, but the inner loop
            // still finishes for the capturing token, so it can capture several opponents on one
            // cell.
            if (currentToken.color.ordinal() == primaryState.turn && !collision) {
                // Check for captured pawn
                Preferences preferences = Gdx.app.getPreferences("rules");
                final boolean safeCells = preferences.getBoolean("safeCells");
                for (Token otherToken : primaryState.tokens) {
                    // regionIndex 8 is never capturable, and regionIndex 3 is protected only when
                    // the safeCells rule is on.
                    if (!otherToken.location.inHome && !currentToken.location.inHome
                            && !currentToken.location.inGoalPath && !otherToken.location.inGoalPath
                            && otherToken.location.block == currentToken.location.block
                            && otherToken.location.regionIndex == currentToken.location.regionIndex && otherToken.color != currentToken.color
                            && otherToken.location.regionIndex != 8 && !(safeCells && otherToken.location.regionIndex == 3)) {

                        // Copied before sendHome changes the location, so listeners get the
                        // position before the capture.
                        final Location oldLocation = otherToken.location.copy();

                        otherToken.sendHome(primaryState.tokens);

                        primaryState.notifyTokenCaptured(otherToken, oldLocation, currentToken);
                        collision = true;
                    }
                }
            }
        }
        if (collision && primaryState.staticGameState.preferences.getBoolean("repeatCollision")) {
            primaryState.repeat = true;
        }
    }

}
