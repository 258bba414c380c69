/*
 * Keeps play counters loaded from a local JSON file and calls an achievement listener as turns and
 * finishes happen. The constructor loads the counters, or zeros when the file is absent.
 * onTurnChanged counts human turns and marks the first human turn as a started game. onAllGoaled
 * counts finishes and checks the listener thresholds.
 */
package com.norvofen.ludo;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Json;
import com.norvofen.ludo.player.BotPlayer;
import com.norvofen.ludo.player.HumanPlayer;
import com.norvofen.ludo.player.Player;

public final class StatsLogger implements GameListeners.GoalListener, GameListeners.TurnListener {

    public Stats stats;
    boolean started = false;
    public FileHandle statsFile;
    public Json json;
    PrimaryState state;
    AchievementListener listener;

    public StatsLogger(String file, PrimaryState primaryState, AchievementListener achievementListener) {
        statsFile = Gdx.files.local(file);
        json = new Json();
        state = primaryState;
        listener = achievementListener;
        readStats();
    }

    public final void readStats() {
        System.out.println("StatsLogger : readStats()");
        if (statsFile.exists()) {
            String data = statsFile.readString();
            stats = json.fromJson(Stats.class, data);
        } else {
            stats = new Stats();
        }
    }

    @Override
    public final void onTurnChanged(PrimaryState primaryState, int prev) {
        System.out.println("StatsLogger : onTurnChanged()");
        Player curr = primaryState.getCurrentPlayer();
        boolean human = curr instanceof HumanPlayer;
        if (human) {
            stats.turnsThisGame++;
            // The first human turn this logger sees counts a game and resets turnsThisGame to 1,
            // overriding the increment above: a loaded 30 becomes 31, then 1.
            if (!started) {
                stats.gamesStarted++;
                System.out.println("StatsLogger.onTurnChanged(): First game started, stats.gamesStarted " + stats.gamesStarted);
                if (stats.gamesStarted == 1) {
                    if (listener != null)
                        listener.unlockFirstMove();
                }
                started = true;
                stats.turnsThisGame = 1;
            }
        }
    }

    @Override
    public final void onAllGoaled(Token.Color player) {
        System.out.println("StatsLogger : onAllGoaled()");
        // Uses the colour's ordinal as the player index, so players must be listed in Token.Color
        // order.
        Player curr = state.staticGameState.players.get(player.ordinal());
        boolean human = curr instanceof HumanPlayer;
        if (human) {
            stats.humanGoals++;
            if (stats.gamesStarted == 1) {
                if (listener != null)
                    listener.unlockFirstWin();
            }
            if (stats.turnsThisGame < 25) {
                if (listener != null)
                    listener.incrementGoalsAchievement();
            }
            if (state.staticGameState.countPlayers(BotPlayer.class) == 3) {
                if (listener != null)
                    listener.incrementMovesAchievement();
            }
        }

        stats.allGoalEvents++;
        // Fires only on the exact 25th goal event in the stored totals.
        if (stats.allGoalEvents == 25) {
            if (listener != null)
                listener.incrementCutsAchievement();
        }

    }


    /**
     * Public fields and a no-argument constructor let libGDX Json rebuild it in readStats.
     */
    public static class Stats {
        public int gamesStarted;
        public int allGoalEvents;
        public int humanGoals;
        public int turnsThisGame;

        public Stats() {
            turnsThisGame = gamesStarted = allGoalEvents = humanGoals = 0;
        }
    }
}
