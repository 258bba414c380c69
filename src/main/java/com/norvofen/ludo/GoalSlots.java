/*
 * Draws a player's name and completion percentage in one corner of the screen, beside the board,
 * with the corner chosen by this slot's color. The three fonts are created on the first draw,
 * sized from the screen's side margin. They are transient, so they are rebuilt after
 * deserialization. Completion is summed from each token's age in SecondaryState. Names with
 * language code 0 are shortened by fitLabel until name and percentage fit the margin.
 */
package com.norvofen.ludo;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.norvofen.ludo.player.Player;
import com.norvofen.ludo.screens.MainMenuScreen;

import java.io.Serializable;
import java.util.Locale;

public class GoalSlots implements Serializable {
    /**
     * transient fields are null after deserialization, and draw recreates them when it sees null.
     */
    private transient BitmapFont font;
    private transient BitmapFont nameFont;
    private transient BitmapFont percentFont;
    public Token.Color color;
    /** number of tokens that have reached goal */
    private int goaled;

    public GoalSlots(Token.Color color) {
        this.color = color;
        this.goaled = 0;
        this.font = null;
    }
    
    /**
     * Holds fitLabel's two results. draw renders shortName.
     */
    private final class FittedLabel {
    	public String shortName;
    	public String fullText;
    }
    
    /**
     * Shorten the name until name and percent string fit into the side margin.
     */
    private FittedLabel fitLabel(String name,
    		String percentString, BitmapFont nameFont, BitmapFont percentFont,
    		Vector2 screenDimensions) {
    	FittedLabel label = new FittedLabel();
        // Full width of one side margin. For example, 800x480 gives (800-480)/2 = 160.
        final float marginWidth = (screenDimensions.x - screenDimensions.y) / 2.0f;
        String fullText = name + percentString;
        GlyphLayout nameLayout = new GlyphLayout(nameFont, name);
        GlyphLayout percentLayout = new GlyphLayout(percentFont, percentString);
        /** Number of characters removed from the name so far. */
        int numDots = 0;
        // Drops one character per pass while the name plus the percentage is at least the margin
        // width, stopping at 2 characters. The percentage's width is measured once and does not
        // change.
        while (nameLayout.width + percentLayout.width >= marginWidth && name.length() > 2) {
            name = name.substring(0, name.length() - 1);
            fullText = name + (numDots == 0 ? "." : ".." + percentString);
            nameLayout = new GlyphLayout(nameFont, name);
            ++numDots;
        }
        label.shortName = name;
        label.fullText = fullText;
    	return label;
    }

    /** Draw the player's name and completion percent beside the board. Batch should already begin()*/
    public final void draw(Player player, SpriteBatch batch, SecondaryState state, Color transColor) {
        // True on the first draw or after deserialization, and the fonts are then built once.
        if (font == null || nameFont == null || percentFont == null) {
            // Picking font scale depending on screen resolution.
            int tokenSize = (Gdx.graphics.getWidth() - Gdx.graphics.getHeight()) / 25;
            font = MainMenuScreen.createScaledFont(tokenSize, Color.WHITE, false,
                    player.getNameLangCode());
            nameFont = MainMenuScreen.createScaledFont(tokenSize, Color.WHITE, true,
                    player.getNameLangCode());
            percentFont = MainMenuScreen.createScaledFont(tokenSize, Color.WHITE, false, 0);
        }

        // The current player's name uses nameFont and the other players' names use font.
        BitmapFont nameFont = state.primaryState.getCurrentPlayer() == player ? this.nameFont : font;
        int screenWidth = Gdx.graphics.getWidth();
        int screenHeight = Gdx.graphics.getHeight();
        // Marginal space, where layout is drawn.
        int marginWidth = (screenWidth - screenHeight) / 4;
        nameFont.setColor(transColor);
        percentFont.setColor(transColor);
        // Total completion percent of tokens of this color.
        float completion = 0;
        for (Token t : state.primaryState.tokens) {
            if (t.color == player.color) {
                // A token's share is its age out of 57, as a percent. The total is divided by 4
                // below. For example, ages 57, 57, 0 and 0 sum to 200, giving "(50.0%)".
                completion += state.getTokenData(t).age / 57.0f * 100.0f;
            }
        }
        // Locale.ENGLISH keeps the decimal separator a dot whatever the device locale is.
        String percentString = String.format(Locale.ENGLISH, "(%2.1f%%)", completion / 4);
        float percentYOffset = 0;
        String name = player.name;
        FittedLabel label;
        // Names with a non-zero language code are not shortened. They are drawn 8 pixels lower,
        // scaled to a 480-pixel-high screen, so height 960 gives -16.
        if (player.getNameLangCode() != 0) {
        	label = new FittedLabel();
        	label.fullText = player.name + percentString;
            label.shortName = player.name;
            percentYOffset = -8f * (screenHeight / 480.0f);
        } else {
        	label = fitLabel(name, percentString, nameFont, percentFont,
        			new Vector2(screenWidth, screenHeight));
        	name = label.shortName;
        	percentYOffset = 0;
        }
        GlyphLayout nameLayout = new GlyphLayout(nameFont, name);
        GlyphLayout percentLayout = new GlyphLayout(percentFont, percentString);

        int x = 0;
        int y = 0;
        // Each label is centered on its margin's midpoint. GREEN uses the left margin near y = 0,
        // RED the left margin near the top, BLUE the right margin near the top, and any other
        // color the right margin near y = 0.
        if (color == Token.Color.GREEN) {
            x = (int) (marginWidth - (nameLayout.width + percentLayout.width) / 2);
            y = (int) (screenHeight / 15 + nameLayout.height / 2);
        }
        else if (color == Token.Color.RED) {
            x = (int) (marginWidth - (nameLayout.width + percentLayout.width) / 2);
            y = (int) (screenHeight - screenHeight / 15 + nameLayout.height / 2);
        }
        else if (color == Token.Color.BLUE) {
            x = (int) (screenWidth  - marginWidth - (nameLayout.width + percentLayout.width) / 2);
            y = (int) (screenHeight - screenHeight / 15 + nameLayout.height / 2);
        }
        else {
            x = (int) (screenWidth  - marginWidth - (nameLayout.width + percentLayout.width) / 2);
            y = (int) (screenHeight / 15 + nameLayout.height / 2);
        }

        nameFont.draw(batch, label.shortName, x, y + percentYOffset);
        // Percent string will be drawn right beside the name,
        // vertically centered on it.
        float percentStringYOffset = nameLayout.height / 2 - percentLayout.height / 2;
        Gdx.app.log("GoalSlots", "nameLayout.height = " + nameLayout.height);
        Gdx.app.log("GoalSlots", "percentLayout.height = " + percentLayout.height);
        Gdx.app.log("GoalSlots", "percentYOffset = " + percentStringYOffset);
        // The percentage starts where the name ends.
        percentFont.draw(batch, percentString, x + nameLayout.width,
                percentStringYOffset + y);
    }
}
