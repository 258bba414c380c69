/*
 * Scores a snapshot as the root color's average progress minus the opponents' average progress,
 * both normalized per token. Only the root color's tokens earn bonuses for guarded squares and
 * goal-path positions.
 */
package com.norvofen.ludo.search;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.norvofen.ludo.Location;
import com.norvofen.ludo.Token;

public final class RaceEvaluator implements Evaluator {
    @Override
    public final double evaluate(Snapshot state, Token.Color rootTurn) {
        // Reads the rules store on every call, so a changed safeCells setting applies from the
        // next evaluation.
        Preferences rules = Gdx.app.getPreferences("rules");
        boolean safeSquares = rules.getBoolean("safeCells", false);

        int ourScoreTotal = 0;
        int oppScoreTotal = 0;
        int oppCount = 0;
        int ourCount = 0;
        for (Token t : state.tokens) {
            if (t.color.equals(rootTurn)) {
                ourCount++;
                int tokenScore = t.location.getPathIndex(t.color);
                Location loc = t.location;
                if (!loc.inHome && !loc.inGoalPath && (loc.regionIndex == 8 || (safeSquares && loc.regionIndex == 3))) {
                    tokenScore += 4;
                } else if (loc.inGoalPath && loc.regionIndex < 4) {
                    // A goal-path region below 4 adds 3 - regionIndex: region 0 gives 3, and
                    // region 3 gives 0.
                    tokenScore += 3 - loc.regionIndex;
                } else if (loc.inGoalPath && loc.regionIndex == 5) {
                    tokenScore += 4;
                }
                ourScoreTotal += tokenScore;
            } else {
                oppCount++;
                int tokenScore = t.location.getPathIndex(t.color);
                oppScoreTotal += tokenScore;
            }
        }

        // Divides by 6 * 9.5 = 57 per token; for example, four tokens totaling 114 give 0.5. A
        // side with no tokens divides zero by zero and yields NaN.
        double ourScore = ourScoreTotal / (ourCount *(6 * 9.5));
        double oppScore = oppScoreTotal / (oppCount *(6 * 9.5));

        return ourScore - oppScore;
    }
}
