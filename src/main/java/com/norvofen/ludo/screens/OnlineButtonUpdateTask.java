/*
 * Reads and rewires the main menu's package-visible fields directly. Each run checks connectivity
 * and swaps the online button's listener to match.
 */
package com.norvofen.ludo.screens;

import com.badlogic.gdx.utils.Timer;

/**
 * Repeating timer task started by MainMenuScreen.show(). It keeps one online-button listener
 * attached: onlineListener while platform.isNetworkAvailable() is true, notConnectedListener otherwise.
 */
final class OnlineButtonUpdateTask extends Timer.Task {
    final MainMenuScreen screen;

    OnlineButtonUpdateTask(MainMenuScreen screen) {
        super();
        this.screen = screen;
    }

    @Override
    public void run() {

        if (screen.game.components.platform.isNetworkAvailable()) {
            // The opposite listener is removed before the new one is added, so the button never
            // reacts both ways. The state follows connectivity within one timer period.
            if (screen.onlineButton.getListeners().contains(screen.notConnectedListener, true)) {
                screen.onlineButton.removeListener(screen.notConnectedListener);
            }
            screen.onlineButton.addListener(screen.onlineListener);
        } else {
            if (screen.onlineButton.getListeners().contains(screen.onlineListener, true)) {
                screen.onlineButton.removeListener(screen.onlineListener);
            }
            screen.onlineButton.addListener(screen.notConnectedListener);
        }

    }

}
