/*
 * Acts as the libGDX application root and holds state shared across screens through its public
 * fields and GameComponents. create() builds the SpriteBatch and AssetManager, shows the splash
 * screen, loads English, Nepali and Hindi string bundles and opens the "prefs" preferences, so
 * localize and getLangCode work only after create has run. Static helpers write game state to two
 * local files with Java serialization and fill in preference defaults. createGame swaps in a fresh
 * GameScreen and hands it to the main menu held in GameComponents.
 */
package com.norvofen.ludo;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.I18NBundle;
import com.norvofen.ludo.screens.GameScreen;
import com.norvofen.ludo.screens.SplashScreen;
import org.apache.commons.lang3.SerializationUtils;

import java.util.Locale;
import java.util.Random;

public final class LudoGame extends Game {
    /**
     * Shared through the static field and seeded from the nanosecond clock, so each launch gets a
     * different sequence.
     */
    public static Random random = new Random(System.nanoTime());
    public SpriteBatch spriteBatch;
    public AssetManager assets;
    /**
     * Both invitation fields are volatile, so a write made on one thread is seen by reads on other
     * threads without locking.
     */
    public volatile boolean invitationPending = false;
    public volatile String invitationId;
    public PlatformServices.MessageCallback invitationCallback;
    private I18NBundle englishBundle;
    private I18NBundle nepaliBundle;
    private I18NBundle hindiBundle;
    private Preferences rulesPrefs;
    private Preferences prefs;
    public boolean diceModelScaled = false;
    public GameComponents components = new GameComponents();
    private Token.Color[] colorSlots;

    public LudoGame(PlatformServices platform) {
        this.components.platform = platform;

        colorSlots = new Token.Color[4];
        for (int i = 0; i < 4; ++i) this.colorSlots[i] = null;
    }

    /**
     * Lower-cases the enum's toString, so a color whose toString is GREEN gives gotti_green.png.
     */
    public static String tokenTextureName(Token.Color color) {
        return "gotti_" + color.toString().toLowerCase() + ".png";
    }

    public static void saveState(SecondaryState secondaryState) {
        PrimaryState primaryState = secondaryState.primaryState;

        // Each file is overwritten rather than appended to; hasSavedState counts a save only when
        // both files exist.
        Gdx.files.local("primaryState").writeBytes(SerializationUtils.serialize(primaryState), false);
        Gdx.files.local("secondaryState").writeBytes(SerializationUtils.serialize(secondaryState), false);

        System.out.println("Save to file done");
    }

    public static void resetRules() {
        Preferences prefs = Gdx.app.getPreferences("rules");
        // Clearing and flushing first removes every stored rule, so the defaults below are written
        // back for every key, not just missing ones.
        prefs.clear();
        prefs.flush();
        initRulesDefaults();
    }

    public static void initRulesDefaults() {
        Preferences prefs = Gdx.app.getPreferences("rules");
        // Each key is set only when absent, so rule choices already stored survive a call; the
        // final flush writes the additions to storage.
        if (!prefs.contains("launch1")) prefs.putBoolean("launch1", false);
        if (!prefs.contains("launch6")) prefs.putBoolean("launch6", true);
        if (!prefs.contains("repeat1")) prefs.putBoolean("repeat1", false);
        if (!prefs.contains("repeat6")) prefs.putBoolean("repeat6", true);
        if (!prefs.contains("safeCells")) prefs.putBoolean("safeCells", true);
        if (!prefs.contains("repeatCollision")) prefs.putBoolean("repeatCollision", true);
        if (!prefs.contains("repeatBirth")) prefs.putBoolean("repeatBirth", true);
        if (!prefs.contains("repeatGoal")) prefs.putBoolean("repeatGoal", true);
        if (!prefs.contains("cancel3Six")) prefs.putBoolean("cancel3Six", true);
        prefs.flush();
    }

    public static void initPrefsDefaults() {
        Preferences prefs = Gdx.app.getPreferences("prefs");


        // Same pattern as the rules: only missing keys get a default, and one flush persists them.
        if (!prefs.contains("board")) prefs.putInteger("board", 0);
        if (!prefs.contains("audio")) prefs.putBoolean("audio", true);
        if (!prefs.contains("tokenSpeed")) prefs.putFloat("tokenSpeed", 1.0f);
        if (!prefs.contains("aiDepth")) prefs.putInteger("aiDepth", 4);
        if (!prefs.contains("langCode")) {

            prefs.putInteger("langCode", 0);
        }
        prefs.flush();
    }



    public static boolean hasSavedState() {
        return Gdx.files.local("primaryState").exists() && Gdx.files.local("secondaryState").exists();
    }

    public final String localize(String key) {

        // A missing key is only logged; getInteger below still falls back to 0, which selects
        // English.
        if (!prefs.contains("langCode"))
            Gdx.app.error("LudoGame","Does not contain langCode");

        int langCode = prefs.getInteger("langCode", 0);
        Gdx.app.log("LudoGame","langCode == "+langCode);

        // Code 1 reads the Nepali bundle, 2 the Hindi bundle and any other value, including 0, the
        // English one; a stored 2 makes this look the key up in hindiBundle.
        return (langCode == 1) ? nepaliBundle.get(key) : (langCode == 2) ? hindiBundle.get(key) : englishBundle.get(key);
    }

    public final void showGameScreen() {
        Gdx.app.log("LudoGame", "showGameScreen()");
        // Does nothing until createGame has built a screen.
        if (this.components.gameScreen != null) this.setScreen(this.components.gameScreen);
    }

    public final void startNewGame(StaticGameState state) {
        // Null primary and secondary states are forwarded unchanged to the GameScreen constructor.
        this.createGame(state, null, null);
        this.showGameScreen();
    }

    public final void createGame(StaticGameState state, PrimaryState primaryState, SecondaryState secondaryState) {
        Gdx.app.log("LudoGame", "createNewGame()");
        this.components.state = state;

        // The previous screen is disposed before its reference is replaced, since nothing here
        // would hold it afterwards to release its resources.
        if (this.hasGameScreen()) this.components.gameScreen.dispose();
        this.components.gameScreen = new GameScreen(this, primaryState, secondaryState);

        // Keeps the main menu pointed at the current screen; components.mainMenu must already be
        // set or this throws NullPointerException.
        this.components.mainMenu.gameScreen = components.gameScreen;
    }

    @Override
    public final void create() {
        spriteBatch = new SpriteBatch();
        assets = new AssetManager();

        this.setScreen(new SplashScreen(this));

        FileHandle strings = Gdx.files.internal("Strings");
        Locale en = new Locale("en", "US");
        Locale ne = new Locale("ne", "NP");
        Locale hi = new Locale("hi", "IN");

        englishBundle = I18NBundle.createBundle(strings, en);
        nepaliBundle = I18NBundle.createBundle(strings, ne);
        hindiBundle = I18NBundle.createBundle(strings, hi);




        this.rulesPrefs = Gdx.app.getPreferences("rules");
        // localize and getLangCode read this field, so calling them before create throws
        // NullPointerException.
        this.prefs = Gdx.app.getPreferences("prefs");
    }

    @Override
    public final void dispose() {
        this.spriteBatch.dispose();
        this.assets.dispose();
        this.components.assets.dispose();
    }

    public final void exitGame() {
        // Releases the game screen before asking libGDX to end the application.
        if (this.hasGameScreen()) this.components.gameScreen.dispose();
        Gdx.app.exit();
    }

    public final boolean hasGameScreen() {
        return this.components.gameScreen != null;
    }

    public final int getLangCode()
    {
        return prefs.getInteger("langCode", 0);
    }
    @Override
    public final void render() {

        super.render();
    }

    public enum AnimationState {
        NONE,
        PENDING,
        RUNNING,
        DONE
    }
}
