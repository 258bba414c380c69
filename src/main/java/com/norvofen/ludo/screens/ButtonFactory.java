/*
 * Builds scene2d buttons and text-button styles from textures that the shared AssetManager must
 * already hold, because AssetManager.get fails for an asset that is not loaded. Icon buttons get
 * an image cell padded by 8 on the left and a label cell that takes the rest of the width. The
 * style builders pair an up image and a pressed image with the button font. Fonts come from
 * MainMenuScreen's static fields, so those must be set before any call.
 */
package com.norvofen.ludo.screens;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public final class ButtonFactory {

	public static Button createLabeledButton(final AssetManager assetManager, String iconImageName,
			String buttonImageName, String labelName, int space) {
		// The same drawable serves as both the up and the down image, so pressing gives no visual
		// change; createTwoStateButton is the variant with a separate pressed image.
		Drawable up = loadDrawable(assetManager, buttonImageName);
		Button retval = new Button(up, up);
		retval.add(new Image(loadDrawable(assetManager, iconImageName))).left().pad(8f);
		LabelStyle labelStyle = new LabelStyle(MainMenuScreen.captionWhiteFont, Color.WHITE);
		Table textTable = new Table();
		Label textLabel = new Label(labelName, labelStyle);
		textTable.add(textLabel).left();
		// space is extra left padding between icon and text; expand gives the label cell the spare
		// width, and left() keeps the text right after the icon.
		retval.add(textTable).padLeft(space).expand().left();
		return retval;
	}

	public static Button createTwoStateButton(final AssetManager assetManager, String iconImageName,
			String upImageName, String downImageName, String labelName, int space) {
		Drawable up = loadDrawable(assetManager, upImageName);
		Drawable down = loadDrawable(assetManager, downImageName);
		Button retval = new Button(up, down);
		retval.add(new Image(loadDrawable(assetManager, iconImageName))).left().pad(8f);
		LabelStyle labelStyle = new LabelStyle(MainMenuScreen.buttonFont, Color.WHITE);
		Table textTable = new Table();
		Label textLabel = new Label(labelName, labelStyle);
		textTable.add(textLabel).left();
		retval.add(textTable).padLeft(space).expand().left();
		return retval;
	}

	public static TextButtonStyle createYellowButton(final AssetManager assetManager) {
		return createTextButtonStyle(assetManager, "button_yellow.png", "button_yellow_pressed.png");
	}

	private static TextButtonStyle createTextButtonStyle(final AssetManager assetManager, String upImageFile,
			String downImageFile) {
		Drawable drawUp = loadDrawable(assetManager, upImageFile);
		Drawable drawDown = loadDrawable(assetManager, downImageFile);
		// The checked drawable is null, so a button with this style looks the same checked or
		// unchecked.
		return new TextButtonStyle(drawUp, drawDown, null, MainMenuScreen.buttonFont);
	}

	/**
	 * Each call wraps the manager's Texture in a new region and drawable; the texture stays owned
	 * by the AssetManager and is not disposed here.
	 */
	private static Drawable loadDrawable(final AssetManager assetManager, String imageFileName) {
		return new TextureRegionDrawable(new TextureRegion(assetManager.get(imageFileName, Texture.class)));
	}

	public static TextButtonStyle createRedButton(AssetManager assetManager) {
		return createTextButtonStyle(assetManager, "button_red.png", "button_red_pressed.png");
	}

}
