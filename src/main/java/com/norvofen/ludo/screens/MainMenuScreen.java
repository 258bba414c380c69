/*
 * Builds and runs the main menu. The constructor loads the shared static fonts, then lays out
 * three full-screen tables on one Stage: a centered title with the four main buttons, and two
 * corner columns for secondary actions. Most buttons switch screens through game.setScreen and
 * pass this menu and the AssetManager along. show() takes back input, picks which of two listeners
 * the Continue button carries, and starts an OnlineButtonUpdateTask that does the same for the
 * online button every two seconds; hide() cancels it. The static fonts are read by other screens,
 * such as the online lobby, so this menu must be constructed before them.
 */
package com.norvofen.ludo.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator.FreeTypeFontParameter;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.norvofen.ludo.LudoGame;
import com.norvofen.ludo.PrimaryState;
import com.norvofen.ludo.SecondaryState;
import com.norvofen.ludo.PlatformServices.DialogCallback;

import org.apache.commons.lang3.SerializationUtils;

public final class MainMenuScreen implements Screen {
    /**
     * Shared fonts reassigned by loadFonts each time a menu is constructed. Other screens read
     * them directly; the lobby, for example, takes titleFont, lightTitleFont and captionFont.
     */
    public static BitmapFont headingFont;
    public static BitmapFont bodyFont;
    public static BitmapFont buttonFont;
    public static BitmapFont labelWhiteFont;
    public static BitmapFont titleFont;
    public static BitmapFont subtitleFont;
    public static BitmapFont lightTitleFont;
    public static BitmapFont bodyWhiteFont;
    public static BitmapFont captionWhiteFont;
    public static BitmapFont captionFont;
    public static BitmapFont footnoteFont;
    public GameScreen gameScreen;
    final LudoGame game;
    private final AssetManager assets;
    /**
     * Captured once in the constructor and not refreshed by resize.
     */
    int screenHeight;
    int screenWidth;
    int backgroundHeight;
    int backgroundWidth;
    /**
     * Package-visible so OnlineButtonUpdateTask can keep exactly one of the two listeners below on
     * this button.
     */
    Button onlineButton;
    EventListener onlineListener;
    EventListener notConnectedListener;
    /**
     * Created by show() and cancelled by hide(). It is null until the first show().
     */
    private Timer.Task refreshTask = null;
    private SpriteBatch batch;
    private Stage stage;
    private Table titleTable;
    private Table menuButtonsTable;
    private Table rightTable;
    private Table leftTable;
    /**
     * Carries either continueListener or noSavedListener, chosen by show().
     */
    private Button continueButton;
    private EventListener continueListener;
    private EventListener noSavedListener;
    private Button exitButton;
    private Button rateButton;
    private Button shareButton;
    private Button privacyButton;
    private Button languageButton;

    Texture background;

    public MainMenuScreen(final LudoGame game, AssetManager assets) {
        this.game = game;
        this.assets = assets;

        screenHeight = Gdx.graphics.getHeight();
        screenWidth = Gdx.graphics.getWidth();

        // The texture must already be loaded in the manager, because AssetManager.get throws for
        // assets that are not loaded.
        this.background = assets.get("bg_texture_2.png", Texture.class);
        backgroundHeight = background.getHeight();
        backgroundWidth = background.getWidth();

        batch = new SpriteBatch();

        // Must run before the first style is built, since headingFont is read a few lines below.
        loadFonts();

        // Shared by the BACK key and the Exit button. Only confirming exits the game; cancelling
        // leaves the menu as it is.
        final DialogCallback dialogCallback = new DialogCallback() {
            @Override
            public void onConfirm() {
                game.exitGame();
            }

            @Override
            public void onCancel() {
            }
        };

        stage = new Stage() {
            @Override
            public boolean keyUp(int keycode) {
                if (keycode == Input.Keys.BACK) {
                    game.components.platform.showDialog(game.localize("EXITU"), game.localize("EXITQ"), game.localize("EXITU"), game.localize("CANCEL"), true, dialogCallback);
                }
                return super.keyUp(keycode);
            }
        };
        // Input goes to this stage right away, and BACK is caught instead of being left to the
        // system. show() sets the processor again each time the menu returns.
        Gdx.input.setInputProcessor(stage);
        Gdx.input.setCatchBackKey(true);

        titleTable = new Table();
        menuButtonsTable = new Table();
        // menuButtonsTable does not fill the stage, because it is nested as one cell inside
        // titleTable.
        titleTable.setFillParent(true);

        rightTable = new Table();
        rightTable.setFillParent(true);

        leftTable = new Table();
        leftTable.setFillParent(true);

        // A scene2d container, where all the UI is placed.
        stage.addActor(titleTable);
        // All three tables fill the stage and overlap. Later ones draw on top, and each anchors
        // its content to a different place.
        stage.addActor(leftTable);
        stage.addActor(rightTable);

        titleTable.setDebug(false);

        LabelStyle titleLabelStyle = new LabelStyle(headingFont, Color.WHITE);
        // Captured so the anonymous listeners can pass this menu to the constructors of the
        // screens they open.
        final MainMenuScreen screen = this;

        Image titleImage = new Image(assets.get("dice_for_select_player.png", Texture.class));
        titleImage.setScaling(Scaling.fit);

        Label titleLabel = new Label(game.localize("Title"), titleLabelStyle);

        TextButtonStyle redTextButtonStyle = ButtonFactory.createRedButton(assets);
        Button newGameButton = new TextButton(game.localize("NewGame"), redTextButtonStyle);
        newGameButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Each click builds a new player-select screen.
                game.setScreen(new PlayerSelectScreen(game, screen, assets));
            }
        });
        TextButtonStyle yellowTextButtonStyle = ButtonFactory.createYellowButton(assets);
        continueButton = new TextButton(game.localize("Continue"), yellowTextButtonStyle);
        continueListener = new ChangeListener() {

            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // A game already in memory is resumed only when it is local. A remote game falls
                // through to restoring from the saved files.
                if (game.hasGameScreen() && !game.components.gameScreen.gameState.remote) {
                    game.setScreen(game.components.gameScreen);
                } else {
                    // Restore the game from the locally saved state files.
                    if (LudoGame.hasSavedState()) {
                        // Both files are read. The primary state also carries the static game
                        // setup, which createGame takes as its first argument.
                        FileHandle primaryFile = Gdx.files.local("primaryState");
                        FileHandle secondaryFile = Gdx.files.local("secondaryState");
                        PrimaryState primaryState;
                        SecondaryState secondaryState;
                        // A failure in either read or either cast logs the error, shows a toast
                        // and returns. createGame runs only after both states are read, so a
                        // failed restore leaves the current game untouched.
                        try {
                            primaryState = (PrimaryState) SerializationUtils.deserialize(primaryFile.readBytes());
                            secondaryState = (SecondaryState) SerializationUtils.deserialize(secondaryFile.readBytes());
                        } catch (Exception e) {
                            Gdx.app.error("startFromSaved", e.getMessage(), e);
                            game.components.platform.showToast(game.localize("SavedFilesCorrupt"));
                            return;
                        }
                        game.createGame(primaryState.staticGameState, primaryState, secondaryState);
                        game.showGameScreen();
                    }
                }
            }
        };
        // Put on the Continue button by show() in place of continueListener when there is neither
        // a saved game nor a local game in memory.
        noSavedListener = new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                game.components.platform.showToast(game.localize("NoSavedFiles"));
            }
        };
        // Attached here so the button works before the first show(), which then swaps it as
        // needed.
        continueButton.addListener(continueListener);

        onlineButton = new TextButton(game.localize("PlayOnline"), redTextButtonStyle);
        onlineListener = new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Each click opens a new lobby screen.
                game.setScreen(new OnlineLobbyScreen(game));
            }
        };
        // Put on the online button by OnlineButtonUpdateTask in place of onlineListener while the
        // network is down.
        notConnectedListener = new ChangeListener() {

            @Override
            public void changed(ChangeEvent event, Actor actor) {
                game.components.platform.showToast(game.localize("NotConnected"));
            }
        };
        // Starts with the online listener until the first refresh tick checks connectivity.
        onlineButton.addListener(onlineListener);

        exitButton = new TextButton(game.localize("Exit"), yellowTextButtonStyle);
        exitButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                game.components.platform.showDialog(game.localize("EXITU"), game.localize("EXITQ"), game.localize("EXITU"), game.localize("CANCEL"), true, dialogCallback);
            }
        });

        Button rulesButton = ButtonFactory.createLabeledButton(assets, "doubleDice.png", "alternateBg.png", game.localize("Rules"), 16);
        rulesButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent arg0, Actor arg1) {
                game.setScreen(new GameRulesScreen(game, screen, assets));
            }

        });

        Button optionsButton = ButtonFactory.createLabeledButton(assets, "settings.png", "alternateBg.png", game.localize("Options"), 16);
        optionsButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent arg0, Actor arg1) {
                game.setScreen(new OptionsScreen(game, screen, assets));
            }

        });
        rateButton = ButtonFactory.createLabeledButton(assets, "rate.png", "alternateBg.png", game.localize("Rate"), 16);
        rateButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent arg0, Actor arg1) {
                // Hands the link to the system's handler and leaves the game running.
                Gdx.net.openURI("https://play.google.com/store/apps/details?id=com.norvofen.ludo");
            }
        });
        shareButton = ButtonFactory.createLabeledButton(assets, "share.png", "alternateBg.png", game.localize("Share"), 16);
        shareButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent arg0, Actor arg1) {
                game.components.platform.share();
            }
        });
        privacyButton = ButtonFactory.createLabeledButton(assets, "privacy.png", "alternateBg.png", game.localize("Privacy"), 16);
        privacyButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent arg0, Actor arg1) {
                Gdx.net.openURI("https://ludo-app.example/policy/ludopro.jsp");
            }
        });

        languageButton = ButtonFactory.createLabeledButton(assets, "language.png", "alternateBg.png", game.localize("Language"), 8);
        languageButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent arg0, Actor arg1) {
                game.setScreen(new LanguageScreen(game, screen, assets));
            }

        });

// Build the title table

// Background
        titleTable.setBackground(new TextureRegionDrawable(new TextureRegion(background)));

// Title Image
        titleTable.add(titleImage).center().center().pad(10f).colspan(2);

        titleTable.row();

// Title Label
        titleTable.add(titleLabel).center().center().pad(-40, 0, 10, 0).colspan(2);

        titleTable.row();

        // A 2×2 grid: New Game and Online on the first row, Continue and Exit on the second.
        menuButtonsTable.add(newGameButton).pad(5);
        menuButtonsTable.add(onlineButton).pad(5);
        menuButtonsTable.row();
        menuButtonsTable.add(continueButton).pad(5);
        menuButtonsTable.add(exitButton).pad(5);
// Menu Buttons
        titleTable.add(menuButtonsTable);
        titleTable.center();

        leftTable.add(optionsButton).pad(20, 20, 10, 20);
        leftTable.row();
        leftTable.add(rulesButton).pad(10, 20, 20, 20);
        leftTable.row();
        leftTable.add(languageButton).pad(10, 20, 20, 20);
        leftTable.row();
        leftTable.add(privacyButton).pad(10, 20, 20, 20);
        // Anchors this column to the top-left corner of its full-screen table.
        leftTable.top().left();

        rightTable.add(rateButton).pad(20, 20, 10, 20);
        rightTable.row();
        rightTable.add(shareButton).pad(10, 20, 20, 20);

        // Anchors this column to the top-right corner, opposite the left column.
        rightTable.top().right();

    }

    /**
     * Builds a font at a fixed pixel size, with no screen scaling. The font file is chosen by the
     * stored language code, where 0 or a missing value selects the first file. Any other language
     * enlarges the size: 30 becomes 15 + (int)(30 × 1.2) = 51. The generator is disposed once the
     * font is built, and the font's texture uses linear filtering so it looks smooth when scaled.
     */
    private static BitmapFont createFont(int size, Color color) {
        FileHandle effectiveFontFile;
        Preferences prefs = Gdx.app.getPreferences("prefs");
        int langCode = prefs.getInteger("langCode");
        if (langCode == 0) {
            effectiveFontFile = Gdx.files.internal("SofiaProSoftRegular.otf");
        } else {
            effectiveFontFile = Gdx.files.internal("Kantipur.TTF");
            size = 15 + (int) (size * 1.2);
        }
        FreeTypeFontGenerator fontGenerator = new FreeTypeFontGenerator(effectiveFontFile);
        FreeTypeFontParameter param = new FreeTypeFontParameter();
        param.size = size;
        param.color = color;

        BitmapFont bmpFont = fontGenerator.generateFont(param);

        bmpFont.getRegion().getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);

        fontGenerator.dispose();
        return bmpFont;
    }

    public static BitmapFont createScaledFont(int size, Color color, boolean isBold, int langCode) {
        FileHandle effectiveFontFile;
        Preferences prefs = Gdx.app.getPreferences("prefs");
        // A negative langCode means "use the stored language", which loadFonts always requests by
        // passing -1.
        if (langCode < 0) {
            langCode = prefs.getInteger("langCode");
        }
        if (langCode == 0) {

            // isBold only picks between the two files of language 0. The other language has a
            // single file.
            effectiveFontFile = isBold ? Gdx.files.internal("SofiaProSoftBold.otf") : Gdx.files.internal("SofiaProSoftRegular.otf");

        } else {

            effectiveFontFile = Gdx.files.internal("Kantipur.TTF");

            // The language enlargement happens before the screen scaling below, so both factors
            // apply.
            size = 15 + (int) (size * 1.20);

        }

        double baseScreenHeight = 720;
        // Scales against a 720-pixel-tall reference height and the screen density. On a screen
        // 1440 pixels tall with density 2, size 72 gives (int)(0.5 × 72 × 2 × 0.8) = 57.
        double ratio = (baseScreenHeight) / Gdx.graphics.getHeight();
        double screenDensity = Gdx.graphics.getDensity();
        size = (int) (ratio * size * screenDensity * 0.8);

        FreeTypeFontGenerator fontGenerator = new FreeTypeFontGenerator(effectiveFontFile);
        FreeTypeFontParameter param = new FreeTypeFontParameter();
        param.size = size;
        param.color = color;

        BitmapFont bmpFont = fontGenerator.generateFont(param);

        bmpFont.getRegion().getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);

        fontGenerator.dispose();
        return bmpFont;
    }

    /**
     * Reassigns every shared font, using the stored language. Only captionWhiteFont and buttonFont
     * skip screen scaling; the rest go through createScaledFont.
     */
    public static void loadFonts() {
        titleFont = createScaledFont(72, Color.DARK_GRAY, false, -1);
        headingFont = createScaledFont(64, Color.DARK_GRAY, false, -1);
        lightTitleFont = createScaledFont(72, Color.LIGHT_GRAY, false, -1);
        subtitleFont = createScaledFont(48, Color.DARK_GRAY, false, -1);
        bodyFont = createScaledFont(35, Color.DARK_GRAY, false, -1);
        bodyWhiteFont = createScaledFont(35, Color.WHITE, false, -1);
        captionWhiteFont = createFont(30, Color.WHITE);
        buttonFont = createFont(40, Color.WHITE);
        captionFont = createScaledFont(30, Color.DARK_GRAY, false, -1);
        labelWhiteFont = createScaledFont(30, Color.WHITE, false, -1);
        footnoteFont = createScaledFont(26, Color.DARK_GRAY, false, -1);

    }

    @Override
    public void dispose() {
        // Frees the stage and the sprite batch. The background comes from the AssetManager and is
        // not disposed here, and neither are the static fonts.
        stage.dispose();
        batch.dispose();
    }

    @Override
    public void hide() {
        // Stops the repeating online-button refresh while the menu is hidden. show() schedules a
        // new task the next time the menu appears.
        if (refreshTask != null && refreshTask.isScheduled()) {
            refreshTask.cancel();
        }
    }

    @Override
    public void pause() {

    }

    @Override
    public void render(float delta) {
        // Screen will be cleared to this color.
        Gdx.gl.glClearColor(0f, 0f, 0.2f, 1);
        // Clears the screen.
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // Advances the stage by the graphics delta rather than the delta parameter.
        stage.act(Gdx.graphics.getDeltaTime());
        stage.draw();

    }

    @Override
    public void resize(int width, int height) {
        // A new 1280×720 extend viewport on each resize keeps that virtual area fully visible and
        // extends it along the longer side. The true argument re-centers the camera.
        stage.setViewport(new ExtendViewport(1280f, 720f));
        stage.getViewport().update(width, height, true);
    }

    @Override
    public void resume() {

    }

    @Override
    public void show() {
        // Takes input back from whichever screen had it before.
        Gdx.input.setInputProcessor(stage);
        System.out.println("MainMenuScreen show");
        System.out.println("Savefilesexist: " + LudoGame.hasSavedState());
        System.out.println("GameScreenExists: " + game.hasGameScreen());
        // Continue is live when saved files exist or a local game is still in memory. These match
        // the two branches inside continueListener.
        if (LudoGame.hasSavedState() || (game.hasGameScreen() && !game.components.gameScreen.gameState.remote)) {
            // The other listener is removed first, so the button never carries both.
            if (continueButton.getListeners().contains(noSavedListener, true)) {
                continueButton.removeListener(noSavedListener);
            }
            continueButton.addListener(continueListener);
        } else {
            if (continueButton.getListeners().contains(continueListener, true)) {
                continueButton.removeListener(continueListener);
            }
            continueButton.addListener(noSavedListener);
        }
        // A new task is made on each show. A delay of 0 runs it at once, and it then repeats every
        // 2 seconds until hide() cancels it.
        refreshTask = new OnlineButtonUpdateTask(this);
        Timer.schedule(refreshTask, 0, 2);

        // A pending invitation sends the user straight to the lobby, whose show() delivers the
        // invitation and clears the flag.
        if (game.invitationPending) {
            game.setScreen(new OnlineLobbyScreen(game));
        }
    }


}
