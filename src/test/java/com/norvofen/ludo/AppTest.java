/*
 * Base for the app-level tests: before each test a subclass may seed storage, then the app is
 * started on a Phone rooted in a fresh temporary folder, given up to 120 frames to reach the main
 * menu, and its LudoGame is kept. Subclasses drive it with tap, play, roll and tapToken, and read
 * the game screen's private primaryState and secondaryState by reflection. The roll, tapToken and
 * settled helpers assume play has already opened a game screen, since they reach through
 * game.components.gameScreen.
 */
package com.norvofen.ludo;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.norvofen.ludo.screens.MainMenuScreen;
import com.norvofen.ludo.statemachine.WaitingRoll;

import org.robolectric.util.ReflectionHelpers;

import device.Phone;
import device.ShadowGLES20;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;

/** Starts the app on the phone stand-in, as a person does, and waits for the main menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Phone.QUALIFIERS, shadows = ShadowGLES20.class)
public abstract class AppTest {
    /**
     * A new folder per test, so saved games, preferences and stats never carry over from one test
     * to the next.
     */
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();
    protected Phone phone;
    protected LudoGame game;

    /** Fills the phone's storage before the app starts. */
    protected void seed() throws IOException {
    }

    @Before
    public void startApp() throws IOException {
        // Runs before Phone.start so that seeded files are already there when the app first reads
        // its storage.
        seed();
        phone = Phone.start(storage.getRoot());
        assertTrue(phone.framesUntil(120, () -> phone.screenShown() instanceof MainMenuScreen));
        // Two more frames after the menu appears, so its widgets are laid out before the first
        // find or tap.
        phone.frames(2);
        game = (LudoGame) phone.game();
    }

    /**
     * Fails with the text and the screen shown when no widget carries that text, instead of
     * tapping nothing.
     */
    protected void tap(String text) {
        Phone.Widget widget = phone.find(text);
        assertNotNull(text + " on " + phone.screenShown(), widget);
        phone.tap(widget);
    }

    protected static Preferences prefs(String name) {
        return Gdx.app.getPreferences(name);
    }

    /**
     * Seat codes stored under the "players" preferences; GameTest reads 1 back as a bot seat and 2
     * as an empty one.
     */
    protected static final int HUMAN = 0, AUTO = 1, NONE = 2;

    /** Sets the seats on the player select screen's store, then New Game and Play. */
    protected com.badlogic.gdx.Screen play(int green, int red, int blue, int yellow) {
        // Flushed before New Game so the player select screen reads these seats rather than those
        // from an earlier game.
        prefs("players").putInteger("green", green).putInteger("red", red).putInteger("blue", blue).putInteger("yellow", yellow).flush();
        tap("New Game");
        tap("Play");
        return phone.screenShown();
    }

    /**
     * Read by reflection because the game screen keeps this field private; it is re-read on each
     * call, so it follows a screen replaced by Continue.
     */
    protected PrimaryState state() {
        return ReflectionHelpers.getField(game.components.gameScreen, "primaryState");
    }

    SecondaryState view() {
        return ReflectionHelpers.getField(game.components.gameScreen, "secondaryState");
    }

    /** Rolls by dragging, with the dice's result preset, and waits for the roll to be read. */
    void roll(int result) {
        // A drag only throws the dice while the state machine waits for a roll; dragging sooner
        // would be lost.
        assertTrue(phone.framesUntil(30, () -> state().stateMachine.currentState instanceof WaitingRoll));
        // Set just before the drag so the dice lands on this value rather than on whatever the
        // physics gives.
        state().presetRoll = result;
        phone.drag(600, 300, 700, 400);
        // Waits up to 60 frames for presetRoll to go back to -1, the sign that the roll was read;
        // on failure the message shows the state and the dice's velocities.
        assertTrue(state().stateMachine.currentState + " " + state().rigidBody.getLinearVelocity() + " " + state().rigidBody.getAngularVelocity(),
                phone.framesUntil(60, () -> state().presetRoll == -1));
    }

    /** Taps a token where it is drawn. */
    void tapToken(Token token) {
        Sprite sprite = view().getTokenData(token).getSprite();
        // World x to screen pixels: the sprite's centre scaled by screen width over world width.
        float x = (sprite.getX() + sprite.getWidth() / 2) * Gdx.graphics.getWidth() / game.components.worldWidth;
        // World y grows upward and screen y downward, so the scaled centre is taken from the
        // screen height; a centre at a quarter of the world height lands three quarters of the way
        // down the screen.
        float y = Gdx.graphics.getHeight() - (sprite.getY() + sprite.getHeight() / 2) * Gdx.graphics.getHeight() / game.components.worldHeight;
        phone.tap(x, y);
    }

    boolean settled() {
        // Settled means waiting for the next roll with no token animation still running, so token
        // locations and the turn are final.
        return state().stateMachine.currentState instanceof WaitingRoll && view().tokenDatas.stream().allMatch(data -> data.animation == null);
    }
}

