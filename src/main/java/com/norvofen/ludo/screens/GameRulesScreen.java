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
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.norvofen.ludo.LudoGame;

/**
 * Settings screen for the game rules. Every checkbox mirrors one boolean in the "rules"
 * preferences and writes it back and flushes as soon as it is toggled.
 */
public final class GameRulesScreen implements Screen {
	private Preferences preferences;
	private Texture background;
	final LudoGame game;
	private Stage stage;
	private Table rootTable;
	private BitmapFont headingFont, labelFont, checkFont;
	
	public GameRulesScreen(final LudoGame gam, final Screen previousScreen, final AssetManager assetManager)
	{
		game = gam;		
		// get() only returns assets that are already loaded. SplashScreen queues bg_texture_2.png,
		// checked_dark.png, close_dark.png and the button images before any screen is built.
		background = assetManager.get("bg_texture_2.png", Texture.class);
		
		preferences = Gdx.app.getPreferences("rules");
		
		// These fonts are shared statics owned by MainMenuScreen, so they must exist before this
		// screen is built, and they are not disposed here.
		headingFont = MainMenuScreen.headingFont;
		checkFont = MainMenuScreen.footnoteFont;
		labelFont = MainMenuScreen.bodyFont;
		Sprite checkbox = new Sprite(assetManager.get("checked_dark.png", Texture.class));
		checkbox.setSize(30.0f, 30.0f);
		SpriteDrawable checkboxDrawable = new SpriteDrawable(checkbox);
		Sprite checkbox_new = new Sprite(assetManager.get("close_dark.png", Texture.class));
		checkbox_new.setSize(30.0f, 30.0f);
		SpriteDrawable checkboxDrawable_New = new SpriteDrawable(checkbox_new);
		
		LabelStyle labelStyleHeading = new LabelStyle(headingFont, Color.WHITE);
		LabelStyle labelStyleCheck = new LabelStyle(checkFont, Color.WHITE);
		LabelStyle labelStyle = new LabelStyle(labelFont, Color.WHITE);
		
		Label heading = new Label(gam.localize("GameRules"), labelStyleHeading);
		// The first drawable is the unchecked image and the second the checked one, so a ticked
		// box shows checked_dark.png.
		CheckBox.CheckBoxStyle checkBoxStyle = new CheckBox.CheckBoxStyle(checkboxDrawable_New, checkboxDrawable, checkFont, Color.WHITE);
		
		Label label_repeat6_1 = new Label(gam.localize("RepeatTurnOn"), labelStyle);
		final CheckBox repeat6 = new CheckBox("  " + gam.localize("Six"), checkBoxStyle);
		// A missing key reads as false. The state is set before the listener is added, so loading
		// it fires no change and does not write it straight back.
		repeat6.setChecked(preferences.getBoolean("repeat6"));
		repeat6.addListener(new ChangeListener(){
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				preferences.putBoolean("repeat6", repeat6.isChecked());
				preferences.flush();
			}
		});
		final CheckBox repeat1 = new CheckBox("  " + gam.localize("One"), checkBoxStyle);
		repeat1.setChecked(preferences.getBoolean("repeat1"));
		repeat1.addListener(new ChangeListener(){
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				preferences.putBoolean("repeat1", repeat1.isChecked());
				preferences.flush();
			}
		});
		
		Label label_launch_1 = new Label(gam.localize("LaunchTokenOn"), labelStyle);
		final CheckBox launch6 = new CheckBox("  " + gam.localize("Six"), checkBoxStyle);
		launch6.setChecked(preferences.getBoolean("launch6"));
		launch6.addListener(new ChangeListener(){
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				preferences.putBoolean("launch6", launch6.isChecked());
				preferences.flush();
			}
		});
		final CheckBox launch1 = new CheckBox("  " + gam.localize("One"), checkBoxStyle);
		launch1.setChecked(preferences.getBoolean("launch1"));
		launch1.addListener(new ChangeListener(){
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				preferences.putBoolean("launch1", launch1.isChecked());
				preferences.flush();
			}
		});
		
		Label SafeLabel = new Label(gam.localize("TokenSafeIn"), labelStyle);
		final CheckBox safeCells = new CheckBox(" " + gam.localize("StarPositions"), checkBoxStyle);
		safeCells.setChecked(preferences.getBoolean("safeCells"));
		safeCells.addListener(new ChangeListener(){
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				preferences.putBoolean("safeCells", safeCells.isChecked());
				preferences.flush();
			}
		});
		// This box is stored under "repeatCollision", and the next two under "repeatBirth" and
		// "repeatGoal", not under their variable names. Anything reading these rules must use the
		// same keys.
		final CheckBox repeat_kill = new CheckBox( "  " + gam.localize("TokenCut"), checkBoxStyle);
		repeat_kill.setChecked(preferences.getBoolean("repeatCollision"));
		repeat_kill.addListener(new ChangeListener(){
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				preferences.putBoolean("repeatCollision", repeat_kill.isChecked());
				preferences.flush();
			}
		});
		final CheckBox repeat_birth = new CheckBox( "  " + gam.localize("TokenLaunch"), checkBoxStyle);
		repeat_birth.setChecked(preferences.getBoolean("repeatBirth"));
		repeat_birth.addListener(new ChangeListener(){
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				preferences.putBoolean("repeatBirth", repeat_birth.isChecked());
				preferences.flush();
			}
		});
		final CheckBox repeat_goal = new CheckBox("  " + gam.localize("TokenGoal"), checkBoxStyle);
		repeat_goal.setChecked(preferences.getBoolean("repeatGoal"));
		repeat_goal.addListener(new ChangeListener(){
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				preferences.putBoolean("repeatGoal", repeat_goal.isChecked());
				preferences.flush();
			}
		});
		
		Label label3 = new Label(gam.localize("KillTokenOn"), labelStyle);
		final CheckBox cancel3Six = new CheckBox("  " + gam.localize("ThreeSixes"), checkBoxStyle);
		cancel3Six.setChecked(preferences.getBoolean("cancel3Six"));
		cancel3Six.addListener(new ChangeListener(){
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				preferences.putBoolean("cancel3Six", cancel3Six.isChecked());
				preferences.flush();
			}
		});
		
		TextButtonStyle buttonStyleBack = ButtonFactory.createRedButton(assetManager);
		final Button resignButton = new TextButton(gam.localize("Back"), buttonStyleBack);
			final Preferences preferenceslocal = preferences;
			resignButton.addListener(new ChangeListener(){
				@Override
				public void changed(ChangeEvent event, Actor actor) {
					// Both exit paths flush, switch back and then dispose the stage, so this
					// instance cannot be shown again afterwards.
					preferenceslocal.flush();
					gam.setScreen(previousScreen);
					dispose();
				}
			});
			
			// The Stage is subclassed so the Android back key takes the same exit path as the Back
			// button. Other keys go to normal stage handling.
			stage = new Stage()
			{
			  public boolean keyUp(int keyCode) {			  
				    // Android back key returns to the previous screen
				    if (keyCode == Input.Keys.BACK)
				    {
				    	preferenceslocal.flush();
						gam.setScreen(previousScreen);
						dispose();
						return true;
				    } 
				    return super.keyUp(keyCode);
				  }  
			};
			Gdx.input.setInputProcessor(stage);
			
			rootTable = new Table();
			Table leftColumn = new Table();
			Table repeatTable = new Table();
			Table centralColumn = new Table();
			Table launchTable = new Table();
			Table safeTable = new Table();
			Table rightColumn = new Table();
			Table killTable = new Table();
			rootTable.setFillParent(true);
			stage.addActor(rootTable);
			rootTable.setDebug(false);
			rootTable.setBackground(new TextureRegionDrawable(new TextureRegion(background)));
			
			// ADD INFORMATION TO THE GAME SCREEN
			rootTable.add(heading).pad(10f).center().colspan(3).expand();
			rootTable.row();
			
			repeatTable.add(label_repeat6_1).left().pad(5f).expand();
			repeatTable.row();
			repeatTable.add(repeat6).left().pad(5f).expand();
			repeatTable.row();
			repeatTable.add(repeat1).left().pad(5f).expand();
			repeatTable.row();
			repeatTable.add(repeat_kill).left().pad(5f).expand();
			repeatTable.row();
			repeatTable.add(repeat_birth).left().pad(5f).expand();
			repeatTable.row();
			repeatTable.add(repeat_goal).left().pad(5f).expand();
			leftColumn.add(repeatTable).top().left().pad(15f).expand();
			leftColumn.row();
			
			launchTable.add(label_launch_1).left().pad(5f).expand();
			launchTable.row();
			launchTable.add(launch6).left().pad(5f).expand();
			launchTable.row();
			launchTable.add(launch1).left().pad(5f).expand();
			centralColumn.add(launchTable).top().left().pad(15f).expandY();
			centralColumn.row();
			
			safeTable.add(SafeLabel).left().pad(5f).expand();
			safeTable.row();
			safeTable.add(safeCells).left().pad(5f).expand();
			centralColumn.add(safeTable).top().left().pad(15f).expandY();
			centralColumn.row();
			
			killTable.add(label3).left().pad(5f).expand();
			killTable.row();
			killTable.add(cancel3Six).left().pad(5f).expand();
			rightColumn.add(killTable).top().left().pad(15f).expand();
			rightColumn.row();
			
			// There are three columns: repeat-turn options on the left, launch and safe-cell
			// options in the centre, and the three-sixes option on the right.
			rootTable.add(leftColumn).center().top().pad(10f).expandY();
			rootTable.add(centralColumn).center().top().pad(10f).expandY();
			rootTable.add(rightColumn).center().top().pad(10f).expandY();
			rootTable.row();
			rootTable.add(resignButton).bottom().center().pad(20f).colspan(3);
			
			rootTable.center();
	}

	@Override
	public void render(float delta) {
		// This clears with whatever GL clear color is current, because this screen never sets one.
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		stage.act(Gdx.graphics.getDeltaTime());
		stage.draw();
	}

	@Override
	public void resize(int width, int height) {
		// A fresh 1280x720 ExtendViewport is made on every resize. The world keeps at least that
		// size and grows along one axis to match the window's aspect ratio. Passing true centres
		// the camera.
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
		Gdx.input.setInputProcessor(stage);
	}
	@Override
	public void dispose() {
		stage.dispose();
	}
}
