/*
 * Lets the player pick the interface language from three radio-style check boxes. A ButtonGroup
 * allows one box to be checked at a time, and it starts on the box for the saved "langCode"
 * preference. Checking a box stores code 0, 1 or 2, flushes prefs and asks the platform to show a
 * restart dialog. The Back button and the device back key both flush prefs, return to returnScreen
 * and dispose the stage.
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
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.norvofen.ludo.LudoGame;
import com.norvofen.ludo.PlatformServices;

public final class LanguageScreen implements Screen {

	/**
	 * The shared change listener ignores the first change event it receives and sets this flag.
	 * Every later event is treated as a choice.
	 */
	boolean initialized = false;

	final LudoGame game;
	private Stage stage;
	private Table rootTable;
	private Texture backgroundTexture;
	private Preferences prefs;
	private BitmapFont titleFont;
	private BitmapFont bodyFont;

	public LanguageScreen(final LudoGame game, final Screen returnScreen, AssetManager assets){
		this.game = game;

		backgroundTexture = assets.get("bg_texture_2.png", Texture.class);
		prefs = Gdx.app.getPreferences("prefs");



		// The fonts are MainMenuScreen's static fonts, so that screen must have set them before
		// this one is built.
		titleFont = MainMenuScreen.headingFont;
		bodyFont = MainMenuScreen.bodyFont;
		Label.LabelStyle titleLabelStyle = new Label.LabelStyle(titleFont, Color.WHITE);
		Label.LabelStyle bodyLabelStyle = new Label.LabelStyle(bodyFont, Color.WHITE);
		

		TextureRegionDrawable radioOffDrawable = new TextureRegionDrawable(new TextureRegion(assets.get("radio-off-button.png", Texture.class)));
		TextureRegionDrawable radioOnDrawable = new TextureRegionDrawable(new TextureRegion(assets.get("radio-on-button.png", Texture.class)));
		CheckBox.CheckBoxStyle checkBoxStyle = new CheckBox.CheckBoxStyle(
				radioOffDrawable,
				radioOnDrawable,
				bodyFont,
				Color.WHITE
		);


		PlatformServices.DialogCallback restartCallback = new PlatformServices.DialogCallback() {
			@Override
			public final void onConfirm() {
				game.components.platform.restartApp();
			}

			@Override
			public final void onCancel() {
			}
		};

		// Widgets
		final Label languageLabel = new Label(game.localize("Language"), titleLabelStyle);
		final Label selectLabel = new Label(game.localize("SelectLanguage"), bodyLabelStyle);

		// Each label starts with a space, and the setChecked calls below find boxes by this exact
		// text, so both strings must stay identical.
		final CheckBox englishCheckBox = new CheckBox(" " + game.localize("English"), checkBoxStyle);
		final CheckBox nepaliCheckBox = new CheckBox(" " + game.localize("Nepali"), checkBoxStyle);
		final CheckBox hindiCheckBox = new CheckBox(" " + game.localize("Hindi"), checkBoxStyle);


		ChangeListener listener = new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				Gdx.app.log("LanguageScreen", "Change Event : " + event.toString());
				Gdx.app.log("LanguageScreen", "Actor : " + actor.toString());
				if (!initialized){
					Gdx.app.log("LanguageScreen", "Language NOT initialized");
					initialized = true;
					return;
				}else Gdx.app.log("LanguageScreen", "Language already initialized");



				// Checking a box makes the group uncheck the previous one, and that also fires a
				// change event. Returning on unchecked boxes means only the newly checked box
				// stores its code.
				if (actor == englishCheckBox){
					if (!englishCheckBox.isChecked()) return;
					prefs.putInteger("langCode", 0);
					Gdx.app.log("LanguageScreen", "Putting langauge code 0");

				}else if (actor == nepaliCheckBox){
					if (!nepaliCheckBox.isChecked()) return;
					prefs.putInteger("langCode", 1);
					Gdx.app.log("LanguageScreen", "Putting langauge code 1");

				}else if (actor == hindiCheckBox){
					if (!hindiCheckBox.isChecked()) return;
					prefs.putInteger("langCode", 2);
					Gdx.app.log("LanguageScreen", "Putting langauge code 2");
				}else{
					// For any other actor, nothing is stored or flushed.
					Gdx.app.error("LanguageScreen", "Bad input");
					return;
				}
				prefs.flush();
				// Confirm asks the platform to restart; cancel does nothing, and the saved choice
				// still applies on the next start.
				game.components.platform.showDialog(
						"Restart Game?",
						"Language change will only take effect after restart",
						"Restart",
						null,
						false,
						restartCallback
				);
			}
		};

		englishCheckBox.addListener(listener);
		nepaliCheckBox.addListener(listener);
		hindiCheckBox.addListener(listener);

		// The group is built after the listeners are attached, so checks made by the group reach
		// the shared listener.
		ButtonGroup<CheckBox> languageButtonGroup = new ButtonGroup<CheckBox>(
				englishCheckBox,
				nepaliCheckBox,
				hindiCheckBox
		);

		// With a limit of one, checking another box unchecks the current one, which gives
		// radio-button behaviour.
		languageButtonGroup.setMaxCheckCount(1);

		// A missing code reads as 0, which means English. Any code other than 0 or 1 selects
		// Hindi.
		int langCode = prefs.getInteger("langCode", 0);
		if (langCode == 0)
			languageButtonGroup.setChecked(" " + game.localize("English"));
		else if (langCode == 1)
			languageButtonGroup.setChecked(" " + game.localize("Nepali"));
		else
			languageButtonGroup.setChecked(" " + game.localize("Hindi"));


		TextButton.TextButtonStyle buttonStyle = ButtonFactory.createRedButton(
				assets
		);


		Button backButton = new TextButton(game.localize("Back"), buttonStyle);

		backButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// Prefs are flushed before leaving, then the stage is disposed after the return
				// screen is set.
				prefs.flush();
				game.setScreen(returnScreen);
				dispose();
			}
		});


		// The back key does the same as the Back button. Other keys go to the normal Stage
		// handling.
		stage = new Stage(){
			@Override
			public boolean keyUp(int keyCode){
				if (keyCode == Input.Keys.BACK){
					prefs.flush();
					game.setScreen(returnScreen);
					dispose();
					return true;
				}else
					return super.keyUp(keyCode);
			}
		};
		Gdx.input.setInputProcessor(stage);


		rootTable = new Table();
		Table subTable = new Table();

		subTable.setFillParent(false);
		rootTable.setFillParent(true);
		stage.addActor(rootTable);

		rootTable.setDebug(false);
		subTable.setDebug(false);

		subTable.add(selectLabel).top().center().pad(20).expand();
		subTable.row();
		subTable.add(englishCheckBox).left().pad(15).expand();
		subTable.row();
		subTable.add(nepaliCheckBox).left().pad(15).expand();
		subTable.row();
		subTable.add(hindiCheckBox).left().pad(15).expand();

		rootTable.setBackground(new TextureRegionDrawable(new TextureRegion(backgroundTexture)));
		rootTable.add(languageLabel).pad(20).colspan(1);
		rootTable.row();
		rootTable.add(subTable).center().center().expand();
		rootTable.row();
		rootTable.add(backButton).bottom().pad(10).colspan(1);
		rootTable.center();
	}	
	
	@Override
	public final void render(float delta) {
		// Only the colour buffer is cleared, since this screen draws just 2D stage actors.
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		stage.act(Gdx.graphics.getDeltaTime());
		stage.draw();
	}
			
	@Override
	public final void dispose() {
		stage.dispose();
	}

	@Override
	public final void resize(int width, int height) {
		// Each resize installs a new 1280 by 720 ExtendViewport, and update with true centres its
		// camera for the new window size.
		stage.setViewport(new ExtendViewport(1280, 720));
		stage.getViewport().update(width, height, true);
	}

	@Override
	public final void show() {
		// The stage is set as input processor again because another screen may have replaced it.
		Gdx.input.setInputProcessor(stage);
	}

	@Override
	public final void hide() {

	}

	@Override
	public final void pause() {

	}

	@Override
	public final void resume() {

	}
}
