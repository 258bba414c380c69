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
        float delay = game.components.platform.getHost().getElapsedSeconds();
        final float logicalGameWidth = 100;

        // fall back to the screen's aspect ratio scaled to the logical width
        if (delay == 0) delay = game.components.screenWidth * logicalGameWidth / game.components.screenHeight;

        final StaticGameState state = new StaticGameState(
                players,
                game.components.statsPrefs,
                new Vector2(delay, logicalGameWidth),
                new Vector3(0, 0, -300),
                true
        );

        game.startNewGame(state);
    }
}
