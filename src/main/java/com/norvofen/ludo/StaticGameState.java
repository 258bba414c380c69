/*
 * Holds the match settings that stay fixed during play: the player list indexed by seat, world
 * dimensions and gravity, and the remote flag, along with player-counting helpers. Preferences are
 * transient, and PrimaryState.restore reinstalls them after loading.
 */
package com.norvofen.ludo;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.norvofen.ludo.player.HumanPlayer;
import com.norvofen.ludo.player.Player;

import java.io.Serializable;
import java.util.List;

public class StaticGameState implements Serializable {
    public List<Player> players;
    public transient Preferences preferences;
    public Vector2 worldDimensions;
    public boolean remote;
    Vector3 worldGravity;

    public StaticGameState(List<Player> players, Preferences preferences, Vector2 worldDimensions, Vector3 worldGravity, boolean remote) {
        this.players = players;
        this.preferences = preferences;
        this.worldDimensions = worldDimensions;
        this.worldGravity = worldGravity;
        this.remote = remote;
    }

    public final int countHumanPlayers() {
        return countPlayers(HumanPlayer.class);
    }

    /**
     * Counts exact class matches only, so subclasses of the given type are not counted.
     */
    public final int countPlayers(Class<? extends Player> type) {
        int out = 0;
        for (Player player : players) {
            out += player.getClass() == type ? 1 : 0;
        }
        return out;
    }

    /**
     * A player is active when its type is anything other than NONE, whatever its class.
     */
    public final int countActivePlayers() {
        int out = 0;
        for (Player player : players) {
            out += player.type == Player.Type.NONE ? 0 : 1;
        }
        return out;
    }
}
