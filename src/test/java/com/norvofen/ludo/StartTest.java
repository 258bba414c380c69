package com.norvofen.ludo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

/** The app starts as a phone starts it and shows its main menu once the splash has loaded. */
public class StartTest extends AppTest {

    @Test
    public void startsIntoTheMainMenu() {
        for (String button : new String[]{"New Game", "Play Online", "Continue", "Exit", "Options", "Rules", "Language", "Privacy", "Rate", "Share"}) {
            assertNotNull(button, phone.find(button));
        }
        // With no Play Games server, sign-in has failed quietly and the app plays offline.
        assertFalse(phone.activity.isSignedIn() || phone.activity.isConnecting());
    }
}
