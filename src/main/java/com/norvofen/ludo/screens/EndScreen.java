/*
 * Shows the result after a player finishes, or the message when a game cannot start. The
 * constructor takes the last entry of the winners list to choose the placing text, headline and
 * colour, then builds a scene2d stage with labels and buttons and makes that stage the input
 * processor. Two buttons delete the local gameState file and then either go to the main menu or
 * quit the app. The continue button returns to the game screen held in game.components. show plays
 * the celebration music when there is at least one winner and audio is on, and hide stops it.
 */
package com.norvofen.ludo.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.norvofen.ludo.LudoGame;
import com.norvofen.ludo.Token;
import com.norvofen.ludo.player.Player;

import java.util.List;

public final class EndScreen implements Screen {

    final LudoGame game;
    private final BitmapFont lightFont;
    private final BitmapFont titleFont;
    private final BitmapFont smallFont;
    private final Texture backgroundTexture;
    /**
     * Colours in finishing order; after construction only its size is read, by show.
     */
    private final List<Token.Color> winners;
    private final Music celebrationSound;
    private final Preferences prefs;
    private final Stage stage;
    private final Table table;

    /**
     * winners may be empty; canPlay adds the continue label and button. When players is not null,
     * it is read at the winner's Token.Color ordinal, and PlayerSelectScreen builds it as green,
     * red, blue, yellow.
     */
    public EndScreen(LudoGame game, final List<Token.Color> winners, boolean canPlay, List<Player> players) {
        this.game = game;
        final AssetManager assets = game.components.assets;
        prefs = Gdx.app.getPreferences("prefs");
        // Position of the most recent finisher
        int idx = winners.size() - 1;
        String placing;
        String headline;
        String playerName;
        Color color;
        this.winners = winners;
        // Only one to four finishers get a placing. An empty list gives idx -1 and falls to the
        // else branch, as does a list longer than four. For example, three winners give idx 2, so
        // the text is ThirdPos and the headline is the third finisher's name.
        if (idx >= 0 && idx < 4) {
            // With no players list, the name is a fixed label matched on the colour's enum name,
            // or empty for any other name.
            if (players == null)
                playerName = winners.get(idx).name().equals("GREEN") ? "HARIYO" : winners.get(idx).name().equals("RED") ? "RATO" : winners.get(idx).name().equals("BLUE") ? "NILO" : winners.get(idx).name().equals("YELLOW") ? "PAHELO" : "";
            else
                playerName = players.get(winners.get(idx).ordinal()).name;
            // The colour is picked by the winner's ordinal, so this array follows the declaration
            // order of Token.Color and covers four ordinals.
            color = new Color[]{Color.OLIVE, Color.RED, Color.TEAL, Color.YELLOW}[winners.get(idx).ordinal()];

            if (idx == 0)
                placing = game.localize("WinnerIs");
            else if (idx == 1)
                placing = game.localize("SecondPos");
            else if (idx == 2)
                placing = game.localize("ThirdPos");
            else
                placing = game.localize("LastPos");
            // headline holds the player name, shown large below the placing.
            headline = playerName;
        } else {
            // Reached with an empty winners list, which PlayerSelectScreen passes when every seat
            // is set to none.
            placing = game.localize("CantStart");
            headline = game.localize("NoPlayers");
            color = Color.DARK_GRAY;
        }

        lightFont = MainMenuScreen.titleFont;
        // The headline font is made at size 64 in the chosen colour, which tints the name label.
        titleFont = MainMenuScreen.createScaledFont(64, color, false, -1);
        smallFont = MainMenuScreen.bodyFont;
        backgroundTexture = assets.get("bg_texture_1.png", Texture.class);
        celebrationSound = assets.get("sounds/celebration.mp3", Music.class);

        final Label.LabelStyle titleLabelStyle = new Label.LabelStyle(lightFont, lightFont.getColor());
        final Label.LabelStyle descriptionLabelStyle = new Label.LabelStyle(smallFont, smallFont.getColor());
        final Label.LabelStyle nameLabelStyle = new Label.LabelStyle(titleFont, titleFont.getColor());

        final TextButton.TextButtonStyle redButtonStyle = ButtonFactory.createRedButton(assets);
        TextButton exitButton = new TextButton(game.localize("Exit"), redButtonStyle);
        exitButton.addListener(new ChangeListener() {
            @Override
            public void changed(final ChangeEvent event, final Actor actor) {
                // Deleting the local gameState file before quitting leaves no saved game behind.
                Gdx.files.local("gameState").delete();
                Gdx.app.exit();
            }
        });

        final Button backButton = new TextButton(game.localize("MainMenu"), redButtonStyle);
        backButton.addListener(new ChangeListener() {
            @Override
            public void changed(final ChangeEvent event, final Actor actor) {
                // Going to the menu also drops the saved game. It reuses the cached main menu when
                // one exists and builds a new one otherwise.
                Gdx.files.local("gameState").delete();
                MainMenuScreen menu = game.components.mainMenu;
                if (menu == null) menu = new MainMenuScreen(game, assets);
                game.setScreen(menu);
            }
        });

        TextButton.TextButtonStyle yellowButtonStyle = ButtonFactory.createYellowButton(assets);
        final Button continueButton = new TextButton(game.localize("Continue"), yellowButtonStyle);
        continueButton.addListener(new ChangeListener() {
            @Override
            public void changed(final ChangeEvent event, final Actor actor) {
                // Continue keeps the saved game file and returns to the game screen stored in
                // game.components.
                game.setScreen(game.components.gameScreen);
            }
        });

        Label titleLabel = new Label(game.localize("GameOver"), titleLabelStyle);
        Label nameLabel = new Label(headline, nameLabelStyle);
        Label descriptionLabel = new Label(placing, descriptionLabelStyle);
        Label labelToContinue = new Label(game.localize("ContinuePlaying"), descriptionLabelStyle);

        stage = new Stage();
        // The stage takes input as soon as the screen is built, not in show.
        Gdx.input.setInputProcessor(stage);

        table = new Table();
        table.setFillParent(true);
        stage.addActor(table);
        table.setDebug(false);
        final Drawable background = new TextureRegionDrawable(new TextureRegion(backgroundTexture));
        table.setBackground(background);

        // Header cells span two columns when canPlay is true and the bottom row holds three
        // buttons, and one column otherwise.
        table.add(titleLabel).center().pad(30f).colspan(canPlay ? 2 : 1);
        // expand on the new row lets it take spare height, spreading the rows down the screen.
        table.row().expand();
        table.add(descriptionLabel).center().colspan(canPlay ? 2 : 1);
        table.row();
        table.add(nameLabel).center().pad(10f).colspan(canPlay ? 2 : 1);
        table.row().expand();
        // Without canPlay the continue label row stays empty, and only the back and exit buttons
        // are added below.
        if (canPlay)
            table.add(labelToContinue).center().pad(10f).colspan(2);
        table.row().expand();
        if (canPlay)
            table.add(continueButton).center().bottom().pad(20f);
        table.add(backButton).center().bottom().pad(20f);
        table.add(exitButton).center().bottom().pad(20f);
        table.center();

    }

    @Override
    public void show() {
        Gdx.app.log("EndScreen", "winners size " + winners.size());
        Gdx.app.log("EndScreen", "Audio rule " + prefs.getBoolean("audio", false));
        // Music plays only with at least one winner and the audio preference set; a missing
        // preference counts as off.
        if (winners.size() > 0) {
            if (prefs.getBoolean("audio", false))
                celebrationSound.play();
        }
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        stage.act(Gdx.graphics.getDeltaTime());
        stage.draw();
    }

    @Override
    public void resize(int width, int height) {
        // Each resize installs a new ExtendViewport with a 1280 by 720 minimum world, and passing
        // true recentres the camera.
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
        // Stops the celebration music so it does not carry on into the next screen.
        celebrationSound.stop();
    }

    @Override
    public void dispose() {
        // Only the stage is disposed; the background texture and the music are owned by the asset
        // manager.
        stage.dispose();
    }
}
