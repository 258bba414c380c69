/*
 * Lets the user set each of the four colour seats to human, automatic or none, then starts a game
 * or shows the end screen. Each seat is a ChoiceSelector filled by configureSeat and preset from
 * the "players" preferences. Play writes the choices back. When all four seats are none it opens
 * EndScreen with no winners; otherwise it builds the players and a StaticGameState and calls
 * game.startNewGame. Side buttons open the rules, options and language screens, which receive this
 * screen as their return target. Back, by button or device key, returns to the main menu and
 * disposes the stage.
 */
package com.norvofen.ludo.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.norvofen.ludo.LudoGame;
import com.norvofen.ludo.StaticGameState;
import com.norvofen.ludo.Token;
import com.norvofen.ludo.player.Player;

import java.util.ArrayList;
import java.util.List;

public final class PlayerSelectScreen implements Screen {

    final LudoGame game;
    private final Preferences playerPrefs;
    private final AssetManager assets;
    private BitmapFont labelFont;
    private BitmapFont smallFont;
    private Stage stage;
    private Table menuTable;
    private Table buttonTable;

    /**
     * mainMenu is where back returns to. The screen registers itself in game.components before the
     * stage exists.
     */
    public PlayerSelectScreen(LudoGame game, final MainMenuScreen mainMenu, final AssetManager assets) {
        this.game = game;
        this.assets = assets;
        playerPrefs = Gdx.app.getPreferences("players");
        this.labelFont = MainMenuScreen.headingFont;
        final BitmapFont optionsFont = MainMenuScreen.subtitleFont;
        this.smallFont = MainMenuScreen.bodyFont;
        game.components.playerSelectScreen = this;

        final Label.LabelStyle labelStyle = new Label.LabelStyle(optionsFont, Color.WHITE);
        final Label.LabelStyle textStyle = new Label.LabelStyle(smallFont, Color.WHITE);

        final Texture backgroundTexture = assets.get("bg_texture_2_dice.png", Texture.class);

        Label selectPlayersLabel = new Label(game.localize("SelectPlayers"), labelStyle);

        // configureSeat gives each selector its three choices and index 0, then the saved index is
        // selected. getInteger returns 0 for a missing key, so on a first run every seat is human.
        final ChoiceSelector greenSelector = new ChoiceSelector(textStyle);
        configureSeat(greenSelector, Token.Color.GREEN, assets);
        greenSelector.select(playerPrefs.getInteger("green"));

        final ChoiceSelector redSelector = new ChoiceSelector(textStyle);
        configureSeat(redSelector, Token.Color.RED, assets);
        redSelector.select(playerPrefs.getInteger("red"));

        final ChoiceSelector blueSelector = new ChoiceSelector(textStyle);
        configureSeat(blueSelector, Token.Color.BLUE, assets);
        blueSelector.select(playerPrefs.getInteger("blue"));

        final ChoiceSelector yellowSelector = new ChoiceSelector(textStyle);
        configureSeat(yellowSelector, Token.Color.YELLOW, assets);
        yellowSelector.select(playerPrefs.getInteger("yellow"));

        final TextButton.TextButtonStyle yellowButtonStyle = ButtonFactory.createYellowButton(assets);
        final Button playButton = new TextButton(game.localize("Play"), yellowButtonStyle);
        playButton.addListener(new ChangeListener() {
            @Override
            public void changed(final ChangeEvent event, final Actor actor) {
                // Choices are stored and flushed first, so a later PlayerSelectScreen restores
                // them whichever branch follows.
                playerPrefs.putInteger("green", greenSelector.selectedIndex);
                playerPrefs.putInteger("red", redSelector.selectedIndex);
                playerPrefs.putInteger("blue", blueSelector.selectedIndex);
                playerPrefs.putInteger("yellow", yellowSelector.selectedIndex);
                playerPrefs.flush();

                // Every seat set to "None": nobody can play
                if (greenSelector.selectedIndex == 2 && redSelector.selectedIndex == 2 && blueSelector.selectedIndex == 2 && yellowSelector.selectedIndex == 2) {
                    // Index 2 is None in configureSeat, so no seat plays here. EndScreen gets an
                    // empty winners list, canPlay false and no players, and shows its cannot-start
                    // message.
                    game.setScreen(new EndScreen(game, new ArrayList<Token.Color>(), false, null));
                } else {

                    // Players are added as green, red, blue, yellow, the order EndScreen relies on
                    // when it reads a name by colour ordinal. Seats set to none are still added,
                    // with whatever type typeFromIndex gives for index 2.
                    final List<Player> players = new ArrayList<>();
                    players.add(Player.create(Player.typeFromIndex(greenSelector.selectedIndex), Token.Color.GREEN, game));
                    players.add(Player.create(Player.typeFromIndex(redSelector.selectedIndex), Token.Color.RED, game));
                    players.add(Player.create(Player.typeFromIndex(blueSelector.selectedIndex), Token.Color.BLUE, game));
                    players.add(Player.create(Player.typeFromIndex(yellowSelector.selectedIndex), Token.Color.YELLOW, game));

                    // Height is fixed at 100 units and the width keeps the ratio of the stored
                    // world size. For example, 1280 by 720 gives 100 × 1280 / 720 ≈ 177.8.
                    final float worldWidth = 100f * game.components.worldWidth / game.components.worldHeight;
                    final StaticGameState gameState = new StaticGameState(
                            players,
                            game.components.rulesPrefs,
                            new Vector2(worldWidth, 100f),
                            new Vector3(0, 0, -300),
                            false);


                    game.startNewGame(gameState);
                }
            }
        });
        final TextButton.TextButtonStyle redButtonStyle = ButtonFactory.createRedButton(assets);
        final Button backButton = new TextButton(game.localize("Back"), redButtonStyle);
        backButton.addListener(new ChangeListener() {
            @Override
            public void changed(final ChangeEvent event, final Actor actor) {
                // Switches to the main menu first, then disposes the stage built in this
                // constructor.
                game.setScreen(mainMenu);
                dispose();
            }
        });

        final Button rulesBtn = ButtonFactory.createLabeledButton(assets, "doubleDice.png", "alternateBg.png", game.localize("Rules"), Align.right);
        rulesBtn.addListener(new ChangeListener() {
            @Override
            public void changed(final ChangeEvent event, final Actor actor) {
                // Each side screen receives this screen to return to; show then hands input back
                // to the stage.
                game.setScreen(new GameRulesScreen(game, PlayerSelectScreen.this, assets));
            }
        });
        final Button optionsBtn = ButtonFactory.createLabeledButton(assets, "settings.png", "alternateBg.png", game.localize("Options"), Align.right);
        optionsBtn.addListener(new ChangeListener() {
            @Override
            public void changed(final ChangeEvent event, final Actor actor) {
                game.setScreen(new OptionsScreen(game, PlayerSelectScreen.this, assets));
            }
        });
        final Button langBtn = ButtonFactory.createLabeledButton(assets, "language.png", "alternateBg.png", game.localize("Language"), Align.left);
        langBtn.addListener(new ChangeListener() {
            @Override
            public void changed(final ChangeEvent event, final Actor actor) {
                game.setScreen(new LanguageScreen(game, PlayerSelectScreen.this, assets));
            }
        });

        playerPrefs.flush();

        // This stage subclass treats the device back key like the back button and passes every
        // other key to normal stage handling.
        stage = new Stage() {
            @Override
            public boolean keyUp(int keyCode) {
                if (keyCode == Input.Keys.BACK) {
                    game.setScreen(mainMenu);
                    dispose();
                    return true;
                } else {
                    return super.keyUp(keyCode);
                }
            }
        };

        Gdx.input.setInputProcessor(stage);

        menuTable = new Table();
        buttonTable = new Table();

        menuTable.setFillParent(true);
        // Both tables fill the screen and overlap. buttonTable is added second, so it draws on top
        // with its buttons pinned to the top left.
        buttonTable.setFillParent(true);
        stage.addActor(menuTable);
        stage.addActor(buttonTable);
        menuTable.setDebug(false);

        buttonTable.add(optionsBtn).pad(20f, 20f, 10f, 20f);
        buttonTable.row();
        buttonTable.add(rulesBtn).pad(10f, 20f, 20f, 20f);
        buttonTable.row();
        buttonTable.add(langBtn).pad(10f, 20f, 20f, 20f);
        buttonTable.top().left();

        final Drawable background = new TextureRegionDrawable(new TextureRegion(backgroundTexture));
        menuTable.setBackground(background);
        // menuTable has three columns: the title across all three, then red and blue, then green
        // and yellow with an empty middle cell, and finally back and play.
        menuTable.add(selectPlayersLabel).center().center().pad(20).colspan(3);
        menuTable.row();
        // uniform gives the four selector cells the same size.
        redSelector.addToTable(menuTable).uniform();
        menuTable.add();
        blueSelector.addToTable(menuTable).uniform();
        menuTable.row();
        greenSelector.addToTable(menuTable).uniform();
        menuTable.add();
        yellowSelector.addToTable(menuTable).uniform();
        menuTable.row();
        menuTable.add(backButton).left().pad(20f, 20f, 20f, 70f);
        menuTable.add();
        menuTable.add(playButton).right().pad(20f, 70f, 20f, 20f);
        menuTable.center();
    }

    /**
     * Builds the texture path from seat type and colour: 0 gives player, 1 gives monitor and any
     * other value gives cancel. For example, type 1 with RED gives monitor_red.png, which must
     * already be loaded in assets.
     */
    private static Drawable playerIcon(int seatType, Token.Color color, AssetManager assets) {
        final String prefix = seatType == 0 ? "player" : seatType == 1 ? "monitor" : "cancel";
        final String path = prefix + "_" + color.name().toLowerCase() + ".png";
        Texture texture = assets.get(path, Texture.class);
        return new TextureRegionDrawable(new TextureRegion(texture));
    }

    /**
     * Item order fixes the indices the rest of the screen relies on: 0 human, 1 auto, 2 none.
     */
    private void configureSeat(ChoiceSelector selector, Token.Color color, AssetManager assets) {
        selector.addItem(playerIcon(0, color, assets), game.localize("Human"));
        selector.addItem(playerIcon(1, color, assets), game.localize("Auto"));
        selector.addItem(playerIcon(2, color, assets), game.localize("None"));
        selector.select(0);
    }

    @Override
    public void show() {
        // Input is reset on each show so the stage receives events again after another screen set
        // its own processor.
        Gdx.input.setInputProcessor(stage);
    }

    @Override
    public void render(float delta) {
        // Clears to dark blue before the stage draws its background.
        Gdx.gl.glClearColor(0, 0, 0.2f, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        stage.act(Gdx.graphics.getDeltaTime());
        stage.draw();
    }

    @Override
    public void resize(int width, int height) {
        // A new ExtendViewport with a 1280 by 720 minimum world replaces the old one on every
        // resize.
        stage.setViewport(new ExtendViewport(1280, 720));
        stage.getViewport().update(width, height, true);
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void hide() {

    }

    @Override
    public void dispose() {
        // Also reached from the back button and the back key, right after switching to the main
        // menu.
        stage.dispose();
    }
}
