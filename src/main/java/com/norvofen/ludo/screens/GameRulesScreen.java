/*
 * Shows the game rules as check boxes, each bound to one boolean key in the "rules" preferences
 * store. The constructor reads each key to set the starting tick, then attaches a listener that
 * writes the new state and flushes it at once, so every toggle persists immediately. The Back
 * button and the Android back key both flush, hand control back to the screen that opened this one
 * and dispose the stage. The layout puts a heading across three columns, the rule groups in those
 * columns, and the back button centred below.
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

public final class GameRulesScreen implements Screen {
	private Preferences preferences;
	private Texture background;
	final LudoGame game;
	private Stage stage;
	private Table rootTable;
	private BitmapFont headingFont, labelFont, checkFont;
	
	/**
	 * previousScreen is shown again on leaving; assetManager must already hold bg_texture_2.png,
	 * checked_dark.png, close_dark.png and the red button images, or the get calls fail.
	 */
	public GameRulesScreen(final LudoGame game, final Screen previousScreen, final AssetManager assetManager)
	{
		this.game = game;
		background = assetManager.get("bg_texture_2.png", Texture.class);
		
		preferences = Gdx.app.getPreferences("rules");
		
		headingFont = MainMenuScreen.headingFont;
		checkFont = MainMenuScreen.footnoteFont;
		labelFont = MainMenuScreen.bodyFont;
		// Both mark images are forced to 30 by 30 units, so the box size does not depend on the
		// source texture size.
		Sprite checkedSprite = new Sprite(assetManager.get("checked_dark.png", Texture.class));
		checkedSprite.setSize(30.0f, 30.0f);
		SpriteDrawable checkedDrawable = new SpriteDrawable(checkedSprite);
		Sprite uncheckedSprite = new Sprite(assetManager.get("close_dark.png", Texture.class));
		uncheckedSprite.setSize(30.0f, 30.0f);
		SpriteDrawable uncheckedDrawable = new SpriteDrawable(uncheckedSprite);
		
		LabelStyle labelStyleHeading = new LabelStyle(headingFont, Color.WHITE);
		LabelStyle labelStyleCheck = new LabelStyle(checkFont, Color.WHITE);
		LabelStyle labelStyle = new LabelStyle(labelFont, Color.WHITE);
		
		Label heading = new Label(game.localize("GameRules"), labelStyleHeading);
		// The first drawable is drawn when unchecked and the second when checked, so close_dark
		// marks an off rule and checked_dark an on rule.
		CheckBox.CheckBoxStyle checkBoxStyle = new CheckBox.CheckBoxStyle(uncheckedDrawable, checkedDrawable, checkFont, Color.WHITE);
		
		Label repeatLabel = new Label(game.localize("RepeatTurnOn"), labelStyle);
		final CheckBox repeat6 = new CheckBox("  " + game.localize("Six"), checkBoxStyle);
		// getBoolean without a default yields false for a key never stored, so a rule with no
		// stored value shows unticked.
		repeat6.setChecked(preferences.getBoolean("repeat6"));
		repeat6.addListener(new ChangeListener(){
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// Flushing inside the listener persists each toggle on its own, so nothing depends
				// on the Back path running.
				preferences.putBoolean("repeat6", repeat6.isChecked());
				preferences.flush();
			}
		});
		final CheckBox repeat1 = new CheckBox("  " + game.localize("One"), checkBoxStyle);
		repeat1.setChecked(preferences.getBoolean("repeat1"));
		repeat1.addListener(new ChangeListener(){
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				preferences.putBoolean("repeat1", repeat1.isChecked());
				preferences.flush();
			}
		});
		
		Label launchLabel = new Label(game.localize("LaunchTokenOn"), labelStyle);
		final CheckBox launch6 = new CheckBox("  " + game.localize("Six"), checkBoxStyle);
		launch6.setChecked(preferences.getBoolean("launch6"));
		launch6.addListener(new ChangeListener(){
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				preferences.putBoolean("launch6", launch6.isChecked());
				preferences.flush();
			}
		});
		final CheckBox launch1 = new CheckBox("  " + game.localize("One"), checkBoxStyle);
		launch1.setChecked(preferences.getBoolean("launch1"));
		launch1.addListener(new ChangeListener(){
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				preferences.putBoolean("launch1", launch1.isChecked());
				preferences.flush();
			}
		});
		
		Label safeLabel = new Label(game.localize("TokenSafeIn"), labelStyle);
		final CheckBox safeCells = new CheckBox(" " + game.localize("StarPositions"), checkBoxStyle);
		safeCells.setChecked(preferences.getBoolean("safeCells"));
		safeCells.addListener(new ChangeListener(){
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				preferences.putBoolean("safeCells", safeCells.isChecked());
				preferences.flush();
			}
		});
		// Anything reading these rules must use the same keys: "repeatCollision", "repeatBirth" and
		// "repeatGoal".
		final CheckBox repeatCollision = new CheckBox( "  " + game.localize("TokenCut"), checkBoxStyle);
		repeatCollision.setChecked(preferences.getBoolean("repeatCollision"));
		repeatCollision.addListener(new ChangeListener(){
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				preferences.putBoolean("repeatCollision", repeatCollision.isChecked());
				preferences.flush();
			}
		});
		final CheckBox repeatBirth = new CheckBox( "  " + game.localize("TokenLaunch"), checkBoxStyle);
		repeatBirth.setChecked(preferences.getBoolean("repeatBirth"));
		repeatBirth.addListener(new ChangeListener(){
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				preferences.putBoolean("repeatBirth", repeatBirth.isChecked());
				preferences.flush();
			}
		});
		final CheckBox repeatGoal = new CheckBox("  " + game.localize("TokenGoal"), checkBoxStyle);
		repeatGoal.setChecked(preferences.getBoolean("repeatGoal"));
		repeatGoal.addListener(new ChangeListener(){
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				preferences.putBoolean("repeatGoal", repeatGoal.isChecked());
				preferences.flush();
			}
		});
		
		Label killLabel = new Label(game.localize("KillTokenOn"), labelStyle);
		final CheckBox cancel3Six = new CheckBox("  " + game.localize("ThreeSixes"), checkBoxStyle);
		cancel3Six.setChecked(preferences.getBoolean("cancel3Six"));
		cancel3Six.addListener(new ChangeListener(){
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				preferences.putBoolean("cancel3Six", cancel3Six.isChecked());
				preferences.flush();
			}
		});
		
		TextButtonStyle redButtonStyle = ButtonFactory.createRedButton(assetManager);
		final Button backButton = new TextButton(game.localize("Back"), redButtonStyle);
			// Order matters: flush first, then setScreen, which in libGDX's Game calls hide here
			// and show on previousScreen, and only then dispose the stage; after that this
			// instance cannot be shown again.
			backButton.addListener(new ChangeListener(){
				@Override
				public void changed(ChangeEvent event, Actor actor) {
					preferences.flush();
					game.setScreen(previousScreen);
					dispose();
				}
			});
			
			stage = new Stage()
			{
			  // Overriding keyUp on the stage sees the key before any focused actor; every other
			  // key falls through to the normal stage handling.
			  public boolean keyUp(int keyCode) {			  
				    // Android back key returns to the previous screen
				    if (keyCode == Input.Keys.BACK)
				    {
				    	preferences.flush();
						game.setScreen(previousScreen);
						dispose();
						return true;
				    } 
				    return super.keyUp(keyCode);
				  }  
			};
			// Set in the constructor as well as in show, so input reaches this stage even before
			// show runs.
			Gdx.input.setInputProcessor(stage);
			
			rootTable = new Table();
			Table leftColumn = new Table();
			Table repeatTable = new Table();
			Table centralColumn = new Table();
			Table launchTable = new Table();
			Table safeTable = new Table();
			Table rightColumn = new Table();
			Table killTable = new Table();
			// fillParent makes rootTable span the whole stage, so its background texture covers
			// the full viewport.
			rootTable.setFillParent(true);
			stage.addActor(rootTable);
			rootTable.setDebug(false);
			rootTable.setBackground(new TextureRegionDrawable(new TextureRegion(background)));
			
			// colspan(3) lets the heading stretch over the three rule columns added in the next
			// row.
			rootTable.add(heading).pad(10f).center().colspan(3).expand();
			rootTable.row();
			
			repeatTable.add(repeatLabel).left().pad(5f).expand();
			repeatTable.row();
			repeatTable.add(repeat6).left().pad(5f).expand();
			repeatTable.row();
			repeatTable.add(repeat1).left().pad(5f).expand();
			repeatTable.row();
			repeatTable.add(repeatCollision).left().pad(5f).expand();
			repeatTable.row();
			repeatTable.add(repeatBirth).left().pad(5f).expand();
			repeatTable.row();
			repeatTable.add(repeatGoal).left().pad(5f).expand();
			leftColumn.add(repeatTable).top().left().pad(15f).expand();
			leftColumn.row();
			
			launchTable.add(launchLabel).left().pad(5f).expand();
			launchTable.row();
			launchTable.add(launch6).left().pad(5f).expand();
			launchTable.row();
			launchTable.add(launch1).left().pad(5f).expand();
			// The central column stacks the launch group above the safe-cell group; expandY splits
			// the spare height between them and top() keeps each group at the top of its share.
			centralColumn.add(launchTable).top().left().pad(15f).expandY();
			centralColumn.row();
			
			safeTable.add(safeLabel).left().pad(5f).expand();
			safeTable.row();
			safeTable.add(safeCells).left().pad(5f).expand();
			centralColumn.add(safeTable).top().left().pad(15f).expandY();
			centralColumn.row();
			
			killTable.add(killLabel).left().pad(5f).expand();
			killTable.row();
			killTable.add(cancel3Six).left().pad(5f).expand();
			rightColumn.add(killTable).top().left().pad(15f).expand();
			rightColumn.row();
			
			// Each column cell uses top() and expandY, so the three groups start at the same
			// height under the heading.
			rootTable.add(leftColumn).center().top().pad(10f).expandY();
			rootTable.add(centralColumn).center().top().pad(10f).expandY();
			rootTable.add(rightColumn).center().top().pad(10f).expandY();
			rootTable.row();
			// colspan(3) centres the back button beneath all three columns.
			rootTable.add(backButton).bottom().center().pad(20f).colspan(3);
			
			rootTable.center();
	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		stage.act(Gdx.graphics.getDeltaTime());
		stage.draw();
	}

	@Override
	public void resize(int width, int height) {
		// A fresh ExtendViewport is built on each resize and keeps at least 1280 by 720 world
		// units, extending the wider side. For example, a 2400 by 1080 window scales by 1.5 and
		// gets a 1600 by 720 world. The true argument recentres the camera.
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
		// setScreen calls show when this screen becomes current, so input is routed back to this
		// stage each time it is shown.
		Gdx.input.setInputProcessor(stage);
	}
	@Override
	public void dispose() {
		// Only the stage is released here; the textures stay with the AssetManager and the fonts
		// with MainMenuScreen.
		stage.dispose();
	}
}
