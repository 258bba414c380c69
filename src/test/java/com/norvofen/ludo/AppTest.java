package com.norvofen.ludo;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.norvofen.ludo.screens.MainMenuScreen;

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
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();
    protected Phone phone;
    protected LudoGame game;

    /** Fills the phone's storage before the app starts. */
    protected void seed() throws IOException {
    }

    @Before
    public void startApp() throws IOException {
        seed();
        phone = Phone.start(storage.getRoot());
        assertTrue(phone.framesUntil(120, () -> phone.screenShown() instanceof MainMenuScreen));
        phone.frames(2);
        game = (LudoGame) phone.game();
    }

    protected void tap(String text) {
        Phone.Widget widget = phone.find(text);
        assertNotNull(text + " on " + phone.screenShown(), widget);
        phone.tap(widget);
    }

    protected static Preferences prefs(String name) {
        return Gdx.app.getPreferences(name);
    }
}
