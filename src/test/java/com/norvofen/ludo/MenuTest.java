/*
 * Drives the main menu and its settings screens from the app's start: options, game rules,
 * language, exit, outside links and the player select screen's shortcuts. Each settings test
 * changes values through taps, checks them in the preference stores, opens the screen again to see
 * them shown, and then starts a game to see them used. The language test catches the app's exit
 * with a temporary SecurityManager and checks that a restart alarm was set.
 */
package com.norvofen.ludo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.badlogic.gdx.graphics.Texture;
import com.norvofen.ludo.screens.GameRulesScreen;
import com.norvofen.ludo.screens.GameScreen;
import com.norvofen.ludo.screens.LanguageScreen;
import com.norvofen.ludo.screens.MainMenuScreen;
import com.norvofen.ludo.screens.OptionsScreen;
import com.norvofen.ludo.screens.PlayerSelectScreen;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

/** Menus and settings, each job from the app's start. */
public class MenuTest extends AppTest {

    private void assertChecked(String text, boolean checked) {
        // Checkbox widgets report their state in their kind, so this reads the check mark through
        // find.
        assertEquals(text, checked ? "checkbox [x]" : "checkbox [ ]", phone.find(text).kind);
    }

    @Test
    public void optionsAreKeptShownAgainAndUsedByTheGame() {
        tap("Options");
        assertTrue(phone.screenShown() instanceof OptionsScreen);
        // Sounds start on, as the audio listener in GameTest also shows.
        assertChecked("Play sounds", true);
        tap("Play sounds");
        // The first picture on the options screen switches the board; after one tap the Standard
        // label is shown.
        phone.tap(phone.widgets().stream().filter(w -> w.kind.equals("picture")).findFirst().get());
        assertNotNull(phone.find("Standard"));
        tap("Fast");
        tap("Hard");
        phone.back();
        assertTrue(phone.screenShown() instanceof MainMenuScreen);
        // Going back stores every option: sounds off, board 1, token speed 1.0 for Fast and AI
        // depth 6 for Hard.
        assertFalse(prefs("prefs").getBoolean("audio"));
        assertEquals(1, prefs("prefs").getInteger("board"));
        assertEquals(1.0f, prefs("prefs").getFloat("tokenSpeed"), 0);
        assertEquals(6, prefs("prefs").getInteger("aiDepth"));

        // Reopened to check the screen shows the stored values rather than its defaults.
        tap("Options");
        assertChecked("Play sounds", false);
        assertNotNull(phone.find("Standard"));
        assertChecked("Fast", true);
        assertChecked("Hard", true);
        tap("Back");

        tap("New Game");
        tap("Play");
        GameScreen screen = (GameScreen) phone.screenShown();
        // Board 1 must be the texture the new game draws.
        assertSame(game.components.assets.get("ludo_board_1_alpha.png", Texture.class), screen.gameContext.board.getBoardTexture());
        PrimaryState state = org.robolectric.util.ReflectionHelpers.getField(screen, "primaryState");
        // With sounds off, no audio player is attached to the dice.
        assertFalse(state.diceListeners.stream().anyMatch(listener -> listener instanceof AudioPlayer));
    }

    @Test
    public void gameRulesAreKeptAndANewGamePlaysByThem() {
        String[] boxes = {"Six", "One", "Capturing a token", "Launching a token", "Reaching the goal", "Star cells", "Three sixes in a row"};
        // Keys in the same order as the boxes, so index i pairs a label with its rule.
        String[] keys = {"repeat6", "repeat1", "repeatCollision", "repeatBirth", "repeatGoal", "safeCells", "cancel3Six"};
        tap("Rules");
        assertTrue(phone.screenShown() instanceof GameRulesScreen);
        for (int i = 0; i < boxes.length; i++) {
            boolean was = prefs("rules").getBoolean(keys[i]);
            // Each tap flips its rule whatever its start value, so the test holds for any
            // defaults.
            tap(boxes[i]);
            assertEquals(keys[i], !was, prefs("rules").getBoolean(keys[i]));
        }
        // "Six" and "One" stand twice: repeat turn, then launch.
        List<device.Phone.Widget> launch = phone.widgets().stream().filter(w -> w.text.equals("One")).collect(java.util.stream.Collectors.toList());
        // The second One box is the launch rule.
        phone.tap(launch.get(1));
        assertTrue(prefs("rules").getBoolean("launch1"));
        phone.back();
        tap("Rules");
        assertChecked("Star cells", false);
        // The second One box still shows checked after the screen is reopened.
        assertEquals("checkbox [x]", phone.widgets().stream().filter(w -> w.text.equals("One")).skip(1).findFirst().get().kind);
        phone.back();

        tap("New Game");
        tap("Play");
        GameScreen screen = (GameScreen) phone.screenShown();
        PrimaryState state = org.robolectric.util.ReflectionHelpers.getField(screen, "primaryState");
        // A new game reads its rules from these same stored preferences.
        assertTrue(state.staticGameState.preferences.getBoolean("launch1"));
        assertFalse(state.staticGameState.preferences.getBoolean("safeCells"));
    }

    @Test
    public void choosingALanguageKeepsItAndRestarts() {
        tap("Language");
        assertTrue(phone.screenShown() instanceof LanguageScreen);
        tap("Nepali");
        // The choice is stored at once, before the dialog is answered.
        assertEquals(1, prefs("prefs").getInteger("langCode"));
        assertNotNull(phone.dialog());
        SecurityManager before = System.getSecurityManager();
        // Turns System.exit into an exception so the restart does not end the test run.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            // Every other check passes, so only exit is blocked.
            @Override
            public void checkPermission(java.security.Permission permission) {
            }
        });
        try {
            assertThrows(SecurityException.class, () -> phone.pressDialog(true));
        } finally {
            // Always restored, so later tests run without the blocker.
            System.setSecurityManager(before);
        }
        // Exactly one alarm is set, to start the app again after it exits.
        assertEquals(1, phone.alarms().size());
    }

    @Test
    public void exitAsksFirst() {
        tap("Exit");
        assertNotNull(phone.dialog());
        // No keeps the app open on the main menu.
        phone.pressDialog(false);
        assertTrue(phone.screenShown() instanceof MainMenuScreen);
        assertFalse(phone.closed());
        // Back on the main menu asks the same question as Exit.
        phone.back();
        assertNotNull(phone.dialog());
        phone.pressDialog(true);
        assertTrue(phone.closed());
    }

    @Test
    public void rateAndPrivacyOpenTheBrowserAndShareOpensTheShareSheet() {
        tap("Rate");
        tap("Privacy");
        tap("Share");
        // Activities started since the last read, in the order they were launched.
        List<ShadowActivity.IntentForResult> started = phone.newActivities();
        assertEquals(3, started.size());
        assertEquals(Intent.ACTION_VIEW, started.get(0).intent.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.norvofen.ludo", started.get(0).intent.getDataString());
        assertEquals("https://ludo-app.example/policy/ludopro.jsp", started.get(1).intent.getDataString());
        // Share sends text through the system share sheet rather than opening a link.
        assertEquals(Intent.ACTION_SEND, started.get(2).intent.getAction());
        assertEquals("Play Ludo with me! https://play.google.com/store/apps/details?id=com.norvofen.ludo",
                started.get(2).intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void thePlayerSelectScreenOpensTheSameSettingsAndGetsThemBack() {
        tap("New Game");
        // Each button leads away from the player select screen and its Back returns to it, not to
        // the main menu.
        for (String button : new String[]{"Options", "Rules", "Language"}) {
            tap(button);
            assertFalse(phone.screenShown() instanceof PlayerSelectScreen);
            tap("Back");
            assertTrue(button, phone.screenShown() instanceof PlayerSelectScreen);
        }
        tap("Back");
        assertTrue(phone.screenShown() instanceof MainMenuScreen);
        // Leaving by Back asks nothing, unlike Exit.
        assertNull(phone.dialog());
    }
}
