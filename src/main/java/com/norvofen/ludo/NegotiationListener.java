package com.norvofen.ludo;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.norvofen.ludo.player.Player;

import java.util.List;

final class NegotiationListener implements java.lang.Runnable {
    final LudoGame game;

    NegotiationListener(LudoGame game) {
        this.game = game;
    }

    @Override
    public final void run() {
        System.out.println("NegotiationListener run()");

        LudoGame.resetRules();
        List<Player> players = game.components.platform.getHost().getPlayers();
        // The smallest aspect ratio, as width in percent of height, is the world width.
        float worldWidth = game.components.platform.getHost().getMinAspectRatio();
        final float worldHeight = 100;

        // fall back to the screen's aspect ratio scaled to the world height
        if (worldWidth == 0) worldWidth = game.components.screenWidth * worldHeight / game.components.screenHeight;

        final StaticGameState state = new StaticGameState(
                players,
                game.components.rulesPrefs,
                new Vector2(worldWidth, worldHeight),
                new Vector3(0, 0, -300),
                true
        );

        game.startNewGame(state);
    }
}
