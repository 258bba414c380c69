package com.norvofen.ludo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.norvofen.ludo.screens.MainMenuScreen;

import device.Phone;
import device.ShadowGLES20;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The app starts as a phone starts it and shows its main menu once the splash has loaded. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Phone.QUALIFIERS, shadows = ShadowGLES20.class)
public class StartTest {
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    @Test
    public void startsIntoTheMainMenu() {
        Phone phone = Phone.start(storage.getRoot());
        assertTrue(phone.framesUntil(120, () -> phone.screenShown() instanceof MainMenuScreen));
        for (String button : new String[]{"New Game", "Play Online", "Continue", "Exit", "Options", "Rules", "Language", "Privacy", "Rate", "Share"}) {
            assertNotNull(button, phone.find(button));
        }
        // With no Play Games server, sign-in has failed quietly and the app plays offline.
        assertFalse(phone.activity.isSignedIn2() || phone.activity.isConnecting2());
    }
}
