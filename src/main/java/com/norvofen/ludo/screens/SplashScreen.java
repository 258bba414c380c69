/*
 * Shows a language-specific splash image while an AssetManager loads the textures, sounds, music
 * and model the game uses, then prepares shared state and switches to the main menu. The
 * constructor creates the manager and publishes it in game.components, and show queues the files.
 * Each render call then advances loading through assetManager.update until it reports completion.
 * On that frame the textures get linear filtering and preference defaults are written. The main
 * menu, preference handles, world size and random generator are then stored in game.components and
 * the game switches screens. render relies on show having filled the file lists first.
 */
package com.norvofen.ludo.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.norvofen.ludo.LudoGame;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public final class SplashScreen implements Screen 
{
	private LudoGame game;
	private Stage stage;
    private Table rootTable;
    private AssetManager assetManager;
    private Texture splashTexture;
    List<String> textureFiles, soundFiles, musicFiles, modelFiles;
    
	public SplashScreen(LudoGame game)
	{
		this.game = game;
		// Published at once, so code reading game.components.assets gets the same manager that is
		// filled here.
		assetManager = new AssetManager();
		game.components.assets = assetManager;
		stage = new Stage();
		
		Gdx.input.setInputProcessor(stage);
        rootTable = new Table();
		rootTable.setFillParent(true);
		stage.addActor(rootTable);
		rootTable.setDebug(false);
		
		// langCode defaults to 0 when missing, which keeps splash.png; 1 selects splash-nepali.png
		// and any other value splash-hindi.png.
		Preferences prefs = Gdx.app.getPreferences("prefs");
		String splashFileName = "splash.png";
		int lang = prefs.getInteger("langCode", 0);
		if(lang == 1)
			splashFileName = "splash-nepali.png";
		else if(lang != 0)
			splashFileName = "splash-hindi.png";
		// The splash image is loaded directly instead of through the manager, since nothing is
		// queued yet; this screen therefore disposes it itself.
		splashTexture = new Texture(splashFileName);
		rootTable.setBackground(new TextureRegionDrawable(new TextureRegion(splashTexture)));
	}
	@Override
	public void render(float delta) {
		// The clear colour is 225, 64, 69 out of 255 at full alpha and shows wherever the splash
		// table draws nothing.
		Gdx.gl.glClearColor(225f / 255f, 64f / 255f, 69f / 255f, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
		// update loads part of the queue per call and returns true only when every queued asset is
		// ready, so the block below runs on the first frame after loading ends.
		if(assetManager.update())
		{
			// Linear min and mag filtering smooths scaled textures; it can only be set once each
			// texture exists in the manager.
			for(String filename : textureFiles)
				assetManager.get(filename, Texture.class).setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);			
			// These run before MainMenuScreen is constructed, so whatever they store is in place
			// when it reads preferences.
			LudoGame.initRulesDefaults();
			LudoGame.initPrefsDefaults();
			Preferences p = Gdx.app.getPreferences("players");
			// Set default preferences that can be overwritten
			if(!p.contains("green"))
				p.putInteger("green", 2);
			if(!p.contains("red"))
				p.putInteger("red", 0);
			if(!p.contains("blue"))
				p.putInteger("blue", 2);
			if(!p.contains("yellow"))
				p.putInteger("yellow", 1);
			p.flush();
			game.components.mainMenu = new MainMenuScreen(game, assetManager);
			Preferences rulesPreferences = Gdx.app.getPreferences("rules");
			Preferences playersPreferences = Gdx.app.getPreferences("players");
			Preferences prefs = Gdx.app.getPreferences("prefs");
			
			game.components.rulesPrefs = rulesPreferences;
			game.components.prefs = prefs;
			game.components.playersPrefs = playersPreferences;
			// World width follows the screen's aspect ratio at a fixed height
			game.components.worldHeight = 100.0f; 
			// Worked example: a 1920 by 1080 display gives an aspect ratio of about 1.778, so the
			// world is about 177.8 units wide by 100 high.
			game.components.aspectRatio = ((float)Gdx.graphics.getWidth() / (float)Gdx.graphics.getHeight());
			game.components.worldWidth = game.components.aspectRatio * game.components.worldHeight;
			// Seeded from System.nanoTime, so each launch gets a different sequence; the single
			// instance is shared through game.components.
			game.components.random = new Random(System.nanoTime());
	        // setScreen calls hide on this screen rather than dispose, and the stage still acts
	        // and draws for the rest of this frame.
	        game.setScreen(game.components.mainMenu);
		}
		stage.act(Gdx.graphics.getDeltaTime());
		stage.draw();
	}
	@Override
	public void resize(int width, int height) {
		// This gives the same 1280 by 720 minimum world as the rules screen, so the splash
		// background is laid out in those units.
		stage.setViewport(new ExtendViewport(1280.0f, 720.0f));
		stage.getViewport().update(width, height, true);
	}
	@Override
	public void pause() {}
	@Override
	public void resume() {}
	@Override
	public void hide() {}
	@Override
	public void show() {
		// Runs when this screen is set, before its first render. The load calls below only enqueue
		// files; the actual loading happens step by step in render.
		textureFiles = new ArrayList<String>();
		textureFiles.add("bg_texture_1.png");
		textureFiles.add("bg_texture_2.png");
		textureFiles.add("bg_texture_2_dice.png");
		textureFiles.add("bg_texture_3.png");
		textureFiles.add("button_red.png");
		textureFiles.add("button_red_pressed.png");
		textureFiles.add("button_yellow.png");
		textureFiles.add("button_yellow_pressed.png");
		textureFiles.add("rate.png");
		textureFiles.add("privacy.png");
		textureFiles.add("share.png");
		textureFiles.add("alternateBg.png");
		textureFiles.add("doubleDice.png");
		textureFiles.add("settings.png");
		textureFiles.add("language.png");
		textureFiles.add("dice.png");
		textureFiles.add("search.png");
		textureFiles.add("mail.png");
		textureFiles.add("exit.png");
		textureFiles.add("cancel_blue.png");
		textureFiles.add("cancel_green.png");
		textureFiles.add("cancel_red.png");
		textureFiles.add("cancel_yellow.png");
		textureFiles.add("monitor_blue.png");
		textureFiles.add("monitor_green.png");
		textureFiles.add("monitor_red.png");
		textureFiles.add("monitor_yellow.png");
		textureFiles.add("player_blue.png");
		textureFiles.add("player_green.png");
		textureFiles.add("player_red.png");
		textureFiles.add("player_yellow.png");
		textureFiles.add("gotti_blue.png");
		textureFiles.add("gotti_green.png");
		textureFiles.add("gotti_red.png");
		textureFiles.add("gotti_yellow.png");
		textureFiles.add("gotti_placeholder.png");
		textureFiles.add("checked_dark.png");
		textureFiles.add("close_dark.png");
		textureFiles.add("radio-on-button.png");
		textureFiles.add("radio-off-button.png");
		textureFiles.add("ludo_board_1_alpha.png");
		textureFiles.add("cancel_blue.png");
		textureFiles.add("cancel_green.png");
		textureFiles.add("cancel_red.png");
		textureFiles.add("cancel_yellow.png");
		textureFiles.add("monitor_blue.png");
		textureFiles.add("monitor_green.png");
		textureFiles.add("monitor_red.png");
		textureFiles.add("monitor_yellow.png");
		textureFiles.add("player_blue.png");
		textureFiles.add("player_green.png");
		textureFiles.add("player_red.png");
		textureFiles.add("player_yellow.png");
		textureFiles.add("gotti_blue.png");
		textureFiles.add("gotti_green.png");
		textureFiles.add("gotti_red.png");
		textureFiles.add("gotti_yellow.png");
		textureFiles.add("gotti_placeholder.png");
		textureFiles.add("checked_dark.png");
		textureFiles.add("close_dark.png");
		textureFiles.add("ludo_board_1_alpha.png");
		textureFiles.add("ludo_board_3.png");
		textureFiles.add("ludo_board_4.png");
		textureFiles.add("ludo_board_1_preview.png");
		textureFiles.add("ludo_board_3_preview.png");
		textureFiles.add("ludo_board_4_preview.png");
		textureFiles.add("dice_for_select_player.png");
		textureFiles.add("google_signin.png");
		textureFiles.add("google_signin_pressed.png");
		
		soundFiles = new ArrayList<String>();
		soundFiles.add("sounds/diceroll.mp3");
		soundFiles.add("sounds/tokenmove.mp3");
		soundFiles.add("sounds/tokengoal.mp3");
		soundFiles.add("sounds/tokenlaunch.mp3");
		soundFiles.add("sounds/tokencut.mp3");
		soundFiles.add("sounds/turn.mp3");
		
		musicFiles = new ArrayList<String>();
		musicFiles.add("sounds/celebration.mp3");
		
		modelFiles = new ArrayList<String>();
		modelFiles.add("models/dice.g3dj");
		// Each asset is queued under its path and type, and later code must fetch it with the same
		// path and class.
		for(String filename : textureFiles)
			assetManager.load(filename, Texture.class);		
		for(String filename : soundFiles)
			assetManager.load(filename, Sound.class);
		for(String filename : musicFiles)
			assetManager.load(filename, Music.class);
		for(String filename : modelFiles)
			assetManager.load(filename, Model.class);
	}
	@Override
	public void dispose() {
		stage.dispose();
		// The splash texture is owned by this screen, unlike the queued assets, which the manager
		// keeps.
		splashTexture.dispose();
	}
}
