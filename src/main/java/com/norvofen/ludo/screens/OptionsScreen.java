/*
 * Builds an options screen as a scene2d stage and ties each control to the "prefs" Preferences
 * store. Sound, token speed and AI difficulty are written and flushed as soon as a control
 * changes. The board choice stays in the selector and is written only when the user leaves by the
 * Back button or the device back key. Both exits then switch to the screen passed in and dispose
 * this stage. Fonts come from static fields on MainMenuScreen and textures from the AssetManager,
 * so neither is released here.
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
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.norvofen.ludo.LudoGame;
import com.norvofen.ludo.PlatformServices.DialogCallback;

public final class OptionsScreen implements Screen {
  boolean initialized = false;
  final LudoGame game;
  private BitmapFont titleFont, bodyFont, optionFont;
  private Stage stage;
  private Table rootTable;

  private Texture backgroundTexture;
  private Preferences prefs;

  public OptionsScreen(final LudoGame game, final Screen previousScreen, AssetManager assetManager) {
    this.game = game;
    backgroundTexture = assetManager.get("bg_texture_2.png", Texture.class);
    // Every control below reads its starting value from this single store and writes back to it.
    prefs = Gdx.app.getPreferences("prefs");

    // The fonts are static fields on MainMenuScreen and must already be loaded when this
    // constructor runs, because the label and check box styles below are built from them.
    titleFont = MainMenuScreen.headingFont;
    bodyFont = MainMenuScreen.footnoteFont;
    optionFont = MainMenuScreen.bodyFont;

    Sprite checkedSprite = new Sprite(assetManager.get("checked_dark.png", Texture.class));
    // Both check box images are forced to 30 by 30, so the on and off states take the same space.
    checkedSprite.setSize(30, 30);
    SpriteDrawable checkedDrawable = new SpriteDrawable(checkedSprite);

    Sprite uncheckedSprite = new Sprite(assetManager.get("close_dark.png", Texture.class));

    uncheckedSprite.setSize(30, 30);
    SpriteDrawable uncheckedDrawable = new SpriteDrawable(uncheckedSprite);

    Label.LabelStyle headStyle = new Label.LabelStyle(titleFont, Color.WHITE);
    Label.LabelStyle bodyStyle = new Label.LabelStyle(bodyFont, Color.WHITE);
    Label.LabelStyle optionStyle = new Label.LabelStyle(optionFont, Color.WHITE);
    // CheckBoxStyle takes the off image first, so the close image shows when sound is off and the
    // checked image when it is on.
    CheckBox.CheckBoxStyle checkBoxStyle = new CheckBox.CheckBoxStyle(uncheckedDrawable, checkedDrawable, bodyFont, Color.WHITE);

    TextureRegionDrawable radioButtonOffDrawable = new TextureRegionDrawable(new TextureRegion(assetManager.get("radio-off-button.png", Texture.class)));
    TextureRegionDrawable radioButtonOnDrawable = new TextureRegionDrawable(new TextureRegion(assetManager.get("radio-on-button.png", Texture.class)));
    CheckBox.CheckBoxStyle radioButtonStyle = new CheckBox.CheckBoxStyle(radioButtonOffDrawable, radioButtonOnDrawable, bodyFont, Color.WHITE);

    Label headLabel = new Label(game.localize("Options"), headStyle);

    final CheckBox audioCheckBox = new CheckBox("  " + game.localize("PlaySounds"), checkBoxStyle);
    // The state is restored before the listener is attached, so restoring it writes nothing back;
    // a missing "audio" key reads as false.
    audioCheckBox.setChecked(prefs.getBoolean("audio"));
    audioCheckBox.addListener(new ChangeListener() {
      @Override
      public void changed(ChangeEvent event, Actor actor) {
        prefs.putBoolean("audio", audioCheckBox.isChecked());
        prefs.flush();
      }
    });

    DialogCallback restartConfirmCallback = new DialogCallback() {
      @Override
      public void onConfirm() {
        game.components.platform.restartApp();
      }

      @Override
      public void onCancel() {
        MainMenuScreen.loadFonts();
      }
    };

    Label boardLabel = new Label(game.localize("TouchToSelectBrd"), bodyStyle);
    final ChoiceSelector boardSelector = new ChoiceSelector(bodyStyle);

    TextureRegion standardPreviewTexture = new TextureRegion(assetManager.get("ludo_board_1_preview.png", Texture.class));
    TextureRegion woodenPreviewTexture = new TextureRegion(assetManager.get("ludo_board_3_preview.png", Texture.class));
    TextureRegion colorfulPreviewTexture = new TextureRegion(assetManager.get("ludo_board_4_preview.png", Texture.class));

    TextureRegionDrawable colorfulDrawable = new TextureRegionDrawable(colorfulPreviewTexture);
    TextureRegionDrawable standardDrawable = new TextureRegionDrawable(standardPreviewTexture);
    TextureRegionDrawable woodenDrawable = new TextureRegionDrawable(woodenPreviewTexture);

    boardSelector.addItem(colorfulDrawable, game.localize("Colorful"));
    boardSelector.addItem(standardDrawable, game.localize("Standard"));
    boardSelector.addItem(woodenDrawable, game.localize("Wooden"));
    // select runs only after all three previews are added; a missing "board" key gives 0.
    boardSelector.select(prefs.getInteger("board", 0));

    Label tokenSpeedLabel = new Label(game.localize("TokenSpeed"), optionStyle);
    // The leading space is part of each button's text, and the setChecked lookups below rebuild
    // the same strings to find a button by text, so both must change together or no box gets
    // checked.
    final CheckBox slowCheckBox = new CheckBox(" " + game.localize("Slow"), radioButtonStyle);
    final CheckBox mediumCheckBox = new CheckBox(" " + game.localize("Medium"), radioButtonStyle);
    final CheckBox fastCheckBox = new CheckBox(" " + game.localize("Fast"), radioButtonStyle);

    // One listener serves all three boxes and picks the value by which actor fired, with the final
    // else covering fastCheckBox. It does not test isChecked: when the group unchecks the previous
    // box, that box fires and writes its own value first, and the newly checked box then
    // overwrites it.
    ChangeListener tokenSpeedChangeListener = new ChangeListener() {
      @Override
      public void changed(ChangeEvent event, Actor actor) {
        if (actor == slowCheckBox) {
          prefs.putFloat("tokenSpeed", 0.0f);
        } else if (actor == mediumCheckBox) {
          prefs.putFloat("tokenSpeed", 0.5f);
        } else {
          prefs.putFloat("tokenSpeed", 1.0f);
        }
        prefs.flush();
      }
    };
    slowCheckBox.addListener(tokenSpeedChangeListener);
    mediumCheckBox.addListener(tokenSpeedChangeListener);
    fastCheckBox.addListener(tokenSpeedChangeListener);

    // A maximum of one makes checking a box uncheck the previous one, and the group's default
    // minimum of one stops a tap from unchecking the selected box, so one speed stays selected
    // once set.
    ButtonGroup<CheckBox> tokenSpeedButtonGroup = new ButtonGroup<CheckBox>(slowCheckBox, mediumCheckBox, fastCheckBox);
    tokenSpeedButtonGroup.setMaxCheckCount(1);
    // Stored speeds are mapped back by range: below 0.4 is Slow, above 0.6 is Fast, and anything
    // else, including the default 0.5, is Medium. The listeners are already attached, so this
    // setChecked also rewrites the stored value, turning a stored 0.3 into 0.0.
    float tokenSpeed = prefs.getFloat("tokenSpeed", 0.5f);
    if (tokenSpeed < 0.4f) {
      tokenSpeedButtonGroup.setChecked(" " + game.localize("Slow"));
    } else if (tokenSpeed > 0.6f) {
      tokenSpeedButtonGroup.setChecked(" " + game.localize("Fast"));
    } else {
      tokenSpeedButtonGroup.setChecked(" " + game.localize("Medium"));
    }

    Label aiDifficultyLabel = new Label(game.localize("Difficulty"), optionStyle);
    final CheckBox easyCheckBox = new CheckBox(" " + game.localize("Easy"), radioButtonStyle);
    final CheckBox mediumDifficultyCheckBox = new CheckBox(" " + game.localize("Medium"), radioButtonStyle);
    final CheckBox hardCheckBox = new CheckBox(" " + game.localize("Hard"), radioButtonStyle);

    // Writes 2, 4 or 6 to "aiDepth" by which box fired, with the final else covering hardCheckBox;
    // the same previous-box ordering as the speed listener applies.
    ChangeListener aiDifficultyChangeListener = new ChangeListener() {
      @Override
      public void changed(ChangeEvent event, Actor actor) {
        if (actor == easyCheckBox) {
          prefs.putInteger("aiDepth", 2);
        } else if (actor == mediumDifficultyCheckBox) {
          prefs.putInteger("aiDepth", 4);
        } else {
          prefs.putInteger("aiDepth", 6);
        }
        prefs.flush();
      }
    };
    easyCheckBox.addListener(aiDifficultyChangeListener);
    mediumDifficultyCheckBox.addListener(aiDifficultyChangeListener);
    hardCheckBox.addListener(aiDifficultyChangeListener);

    ButtonGroup<CheckBox> aiDifficultyButtonGroup = new ButtonGroup<CheckBox>(easyCheckBox, mediumDifficultyCheckBox, hardCheckBox);
    aiDifficultyButtonGroup.setMaxCheckCount(1);
    // Only an exact 2 or 6 selects Easy or Hard. Any other stored value, and the default 4, shows
    // Medium, and the fired listener then stores 4, so a stored 3 becomes 4.
    int depth = prefs.getInteger("aiDepth", 4);
    if (depth == 2) {
      aiDifficultyButtonGroup.setChecked(" " + game.localize("Easy"));
    } else if (depth == 6) {
      aiDifficultyButtonGroup.setChecked(" " + game.localize("Hard"));
    } else {
      aiDifficultyButtonGroup.setChecked(" " + game.localize("Medium"));
    }


    TextButton.TextButtonStyle redButtonStyle = ButtonFactory.createRedButton(assetManager);
    Button backButton = new TextButton(game.localize("Back"), redButtonStyle);
    // The board index is saved only here and in the back key handler, so leaving the screen any
    // other way keeps the old value. dispose runs after the switch and releases this stage, so
    // showing options again needs a new OptionsScreen.
    backButton.addListener(new ChangeListener() {
      @Override
      public void changed(ChangeEvent event, Actor actor) {
        prefs.putInteger("board", boardSelector.selectedIndex);
        prefs.flush();
        game.setScreen(previousScreen);
        dispose();
      }
    });

    // Catches the back key on release and does the same save, switch and dispose as the Back
    // button; other keys go to the normal stage handling.
    stage = new Stage() {
      @Override
      public boolean keyUp(int keycode) {
        if (keycode == Input.Keys.BACK) {
          prefs.putInteger("board", boardSelector.selectedIndex);
          prefs.flush();
          game.setScreen(previousScreen);
          dispose();
          return true;
        }
        return super.keyUp(keycode);
      }
    };
    // Input is taken as soon as the screen is built, and show takes it again when the screen is
    // set.
    Gdx.input.setInputProcessor(stage);

    rootTable = new Table();
    Table boardTable = new Table();
    Table settingsTable = new Table();
    Table tokenTable = new Table();
    Table aiTable = new Table();

    boardTable.setFillParent(false);
    settingsTable.setFillParent(false);

    // Only the root table fills the stage; the nested tables size to their content.
    rootTable.setFillParent(true);
    stage.addActor(rootTable);
    rootTable.setDebug(false);
    boardTable.setDebug(false);
    settingsTable.setDebug(false);
    tokenTable.setDebug(false);
    aiTable.setDebug(false);

    boardTable.add(boardLabel).center().pad(10);
    boardTable.row();
    boardTable.add(boardSelector.image).pad(10).uniform();
    boardTable.row();
    boardTable.add(boardSelector.label).pad(10);

    // colspan(2) puts the sound box on its own row above the speed and difficulty tables, which
    // then sit side by side.
    settingsTable.add(audioCheckBox).top().left().pad(5).colspan(2);
    settingsTable.row();

    tokenTable.add(tokenSpeedLabel).left().pad(5).expand();
    tokenTable.row();
    tokenTable.add(slowCheckBox).left().pad(5);
    tokenTable.row();
    tokenTable.add(mediumCheckBox).left().pad(5);
    tokenTable.row();
    tokenTable.add(fastCheckBox).left().pad(5);
    settingsTable.add(tokenTable).top().left().pad(15);

    aiTable.add(aiDifficultyLabel).left().pad(5).expand();
    aiTable.row();
    aiTable.add(easyCheckBox).left().pad(5);
    aiTable.row();
    aiTable.add(mediumDifficultyCheckBox).left().pad(5);
    aiTable.row();
    aiTable.add(hardCheckBox).left().pad(5);
    settingsTable.add(aiTable).top().right().pad(15);

    rootTable.setBackground(new TextureRegionDrawable(new TextureRegion(backgroundTexture)));

    // The title and Back button span both columns, with the board preview on the left and the
    // settings on the right.
    rootTable.add(headLabel).pad(10).colspan(2);
    rootTable.row();
    rootTable.add(boardTable).left();
    rootTable.add(settingsTable).right();
    rootTable.row();
    rootTable.add(backButton).bottom().pad(10).colspan(2);
    rootTable.center();
  }

  @Override
  public void render(float delta) {
    // The clear color is not set here, so the screen clears with whatever color was last set.
    Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

    // Actors advance by the frame time read from Gdx.graphics, not by the delta argument.
    stage.act(Gdx.graphics.getDeltaTime());
    stage.draw();
  }

  @Override
  public void resize(int width, int height) {
    // Each resize installs a fresh 1280 by 720 extend viewport, and update with true recenters the
    // camera on it.
    stage.setViewport(new ExtendViewport(1280, 720));
    stage.getViewport().update(width, height, true);
  }

  @Override
  public void show() {
    Gdx.input.setInputProcessor(stage);
  }

  @Override
  public void hide() {
  }

  @Override
  public void pause() {
  }

  @Override
  public void resume() {
  }

  @Override
  public void dispose() {
    // Both exit paths call this; only the stage is released.
    stage.dispose();
  }
}
