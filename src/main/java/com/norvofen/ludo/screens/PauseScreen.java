/*
 * Builds a pause menu as a stage whose buttons resume the game screen held in the game's
 * components, return to the main menu, or exit the app. The game screen is captured once at
 * construction, so Continue always returns to that instance. The heading text changes for online
 * play, and the main menu button is left out there. Nothing here disposes the screen when it is
 * left, so the same stage is reused and show takes input again each time the screen returns.
 */
package com.norvofen.ludo.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetManager;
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
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.norvofen.ludo.LudoGame;

public final class PauseScreen implements Screen {
  final LudoGame game;
  private GameScreen playScreen;

  private BitmapFont labelFont;
  private BitmapFont buttonFont;
  private Texture backgroundTexture;
  private Stage stage;
  private Table rootTable;

  public PauseScreen(final LudoGame game, AssetManager assetManager,
                     final MainMenuScreen mainMenu,
                     boolean isPlayingOnline) {
    this.game = game;
    // Captured now: if game.components.gameScreen is replaced later, Continue still returns to
    // this instance.
    playScreen = game.components.gameScreen;
    labelFont = MainMenuScreen.titleFont;
    buttonFont = MainMenuScreen.subtitleFont;
    Label.LabelStyle labelStyle;
    backgroundTexture = assetManager.get("bg_texture_1.png", Texture.class);

    // The label color is the font's current color rather than a fixed one.
    labelStyle = new Label.LabelStyle(labelFont, labelFont.getColor());
    TextButton.TextButtonStyle yellowButtonStyle = ButtonFactory.createYellowButton(assetManager);
    Button continueButton = new TextButton(game.localize("Continue"), yellowButtonStyle);
    continueButton.addListener(new ChangeListener() {
      @Override
      public void changed(ChangeEvent event, Actor actor) {
        game.setScreen(playScreen);
      }
    });

    // No up, down or checked drawables are given, so Exit draws as bare text in buttonFont.
    TextButton.TextButtonStyle exitButtonStyle = new TextButton.TextButtonStyle(
        null,
        null,
        null,
        buttonFont);

    TextButton exitButton = new TextButton((game.localize("Exit")), exitButtonStyle);
    exitButton.addListener(new ChangeListener() {
      @Override
      public void changed(ChangeEvent event, Actor actor) {
        // Local games are saved first. Remote games end the online session instead. Both then
        // close the app.
        if (!playScreen.gameState.remote) {
          LudoGame.saveState(playScreen.secondaryState);
        } else {
          game.components.platform.endGame(true);
        }
        game.exitGame();
      }
    });

    TextButton.TextButtonStyle redButtonStyle = ButtonFactory.createRedButton(assetManager);
    Button mainMenuButton = new TextButton(game.localize("MainMenu"), redButtonStyle);
    mainMenuButton.addListener(new ChangeListener() {
      @Override
      public void changed(ChangeEvent event, Actor actor) {
        game.setScreen(mainMenu);
      }
    });
    Label label;
    // Online play gets its own heading and, below, no main menu button.
    if (isPlayingOnline) {
      label = new Label(game.localize("PlayingOnline"), labelStyle);
    } else {
      label = new Label(game.localize("GamePaused"), labelStyle);
    }

    stage = new Stage() {
      @Override
      public boolean keyUp(int keycode) {
        // The back key leads to the main menu in both online and local play.
        if (keycode == Input.Keys.BACK) {
          // Return to MainMenuScreen
          game.setScreen(mainMenu);
          return true; // Consume the back key event
        }
        return super.keyUp(keycode);
      }
    };
    Gdx.input.setInputProcessor(stage);

    rootTable = new Table();
    rootTable.setFillParent(true);
    stage.addActor(rootTable);
    rootTable.setDebug(false);
    Table innerTable = new Table();
    // When the main menu button is left out, the inner table holds only Continue.
    if (!isPlayingOnline) {
      innerTable.add(mainMenuButton).pad(20);
      innerTable.row();
    }
    innerTable.add(continueButton).pad(20);

    // add buttons to table
    rootTable.setBackground(new TextureRegionDrawable(new TextureRegion(backgroundTexture)));
    rootTable.add(label).center().pad(30).colspan(1).expand();
    rootTable.row();
    rootTable.add(innerTable).expand();
    rootTable.row();
    // Exit sits alone in the bottom row, with 60 padding keeping it apart from the main buttons
    // and the screen edge.
    rootTable.add(exitButton).center().bottom().pad(60).colspan(1);
    rootTable.center();
  }

  @Override
  public void show() {
    Gdx.input.setInputProcessor(stage);
  }

  @Override
  public void render(float delta) {
    // Each frame starts from opaque black before the stage draws over it.
    Gdx.gl.glClearColor(0, 0, 0, 1);

    Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

    // update and draw the stage actors
    stage.act(Gdx.graphics.getDeltaTime());
    stage.draw();
  }

  @Override
  public void resize(int width, int height) {
    // Each resize installs a fresh 1280 by 720 extend viewport, and update with true recenters the
    // camera.
    stage.setViewport(new ExtendViewport(1280, 720));
    stage.getViewport().update(width, height, true);
  }

  @Override
  public void hide() {
    // Only logs; the stage stays alive, so the screen can be shown again.
    Gdx.app.log("QuitConfirmScreen", "hide() event");
  }

  @Override
  public void pause() {
    Gdx.app.log("QuitConfirmScreen", "pause() event");
  }

  @Override
  public void resume() {
  }

  @Override
  public void dispose() {
    Gdx.app.log("QuitConfirmScreen", "dispose() event");
    // Releases the stage, after which this screen can no longer be drawn.
    stage.dispose();
  }
}
