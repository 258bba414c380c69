/*
 * Concrete board that maps a token's Location to texture-pixel coordinates and draws the token's
 * sprite there. The constructor fills the home corners, entry locations and tracks in a fixed
 * order. It then keys the home, track and goal lists by colour in three maps, which getPosition
 * chooses between. The maps hold the list objects themselves, so a rebuilt list must be
 * re-registered.
 */
package com.norvofen.ludo;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class StandardBoard extends Board {


    private List<Vector2> redHomeCorners;
    private List<Vector2> blueHomeCorners;
    private List<Vector2> yellowHomeCorners;
    private Map<Token.Color, List<Vector2>> homePositions;
    private Map<Token.Color, List<Vector2>> trackPositions;
    private Map<Token.Color, List<Vector2>> goalPositions;

    /**
     * Package-visible; createBoards refills it in place before calling initHomeCorners.
     */
    List<Vector2> greenHomeCorners;

    public StandardBoard(LudoGame game, String textureName, String backgroundName) {
        super(textureName, game);
        AssetManager assets = game.components.assets;
        backgroundTexture = assets.get(backgroundName, Texture.class);
        greenHomeCorners = new ArrayList<Vector2>();
        greenHomeCorners.add(new Vector2(170, 261));
        greenHomeCorners.add(new Vector2(262, 169));
        greenHomeCorners.add(new Vector2(355, 261));
        greenHomeCorners.add(new Vector2(262, 353));
        initHomeCorners();

        buildLocations();

        boardSize = 1440;
        backgroundColor = Color.DARK_GRAY;
        // setup creates the track and goal lists, so it must run before the maps below take them.
        setup((int) boardSize, new Vector2(32, 584));
        // Token size in the world is scaled by worldHeight over texture width. A 1440-wide texture
        // in a world 100 high gives (int) (88 * 0.069) = 6.
        scaledTokenSize = (int) ((game.components.worldHeight / (float) textureWidth) * tokenSize);

        // Created before registerHomePositions, which clears and fills it.
        homePositions = new HashMap<Token.Color, List<Vector2>>();
        registerHomePositions();

        trackPositions = new HashMap<Token.Color, List<Vector2>>();
        trackPositions.put(Token.Color.GREEN, greenTrack);
        trackPositions.put(Token.Color.BLUE, blueTrack);
        trackPositions.put(Token.Color.RED, redTrack);
        trackPositions.put(Token.Color.YELLOW, yellowTrack);

        goalPositions = new HashMap<Token.Color, List<Vector2>>();
        goalPositions.put(Token.Color.GREEN, greenGoalTrack);
        goalPositions.put(Token.Color.BLUE, blueGoalTrack);
        goalPositions.put(Token.Color.RED, redGoalTrack);
        goalPositions.put(Token.Color.YELLOW, yellowGoalTrack);
    }

    /**
     * Adds two track locations per colour, at region indices 3 and 8, in the order green, red,
     * blue, yellow: eight entries in all.
     */
    private void buildLocations() {
        Token.Color colors[] = {Token.Color.GREEN, Token.Color.RED, Token.Color.BLUE, Token.Color.YELLOW};
        entryLocations = new ArrayList<Location>();
        for (int i = 0; i < 4; i++) {
            Token.Color thisColor = colors[i];
            Location entry = new Location();
            entry.inHome = false;
            entry.inGoalPath = false;
            entry.block = thisColor;
            entry.regionIndex = 3;
            entryLocations.add(entry);
            Location entry1 = new Location();
            entry1.inHome = false;
            entry1.inGoalPath = false;
            entry1.block = thisColor;
            entry1.regionIndex = 8;
            entryLocations.add(entry1);
        }
    }

    /**
     * Chooses the list by the location's flags, with home taking precedence, then indexes it by
     * regionIndex. Valid indices are 0 to 3 in home, 0 to 5 on the goal path and 0 to 12 on the
     * track. Returns a copy, so drawToken can overwrite it.
     */
    @Override
    public final Vector2 getPosition(Location location) {
        Vector2 position;
        if (location.inHome) {
            position = homePositions.get(location.block).get(location.regionIndex);
        } else if (location.inGoalPath) {
            position = goalPositions.get(location.block).get(location.regionIndex);
        } else {
            position = trackPositions.get(location.block).get(location.regionIndex);
        }
        return new Vector2(position.x, position.y);
    }

    @Override
    public final void drawToken(TokenData data, SpriteBatch spriteBatch, int textureWidth) {
        Vector2 position = getPosition(data.token.location);
        // The parameter shadows the field. Drawing 1440 pixels onto width 100 gives mul ≈ 0.069
        // and a token about 6.1 wide.
        float mul = (float) textureWidth / this.textureWidth;
        float size = tokenSize * mul;
        // With no animation, bounds are reset only when refreshHighlight() returns null; otherwise
        // the sprite keeps its earlier bounds.
        if (data.refreshHighlight() == null && data.animation == null) {
            data.getSprite().setBounds(origin.x + position.x * mul, origin.y + position.y * mul, size, size);
        }
        // The animation's current point replaces the location and is scaled the same way.
        if (data.animation != null) {
            position.set(data.animation.now);
            data.getSprite().setBounds(origin.x + position.x * mul, origin.y + position.y * mul, size, size);
        }
        data.getSprite().draw(spriteBatch);
    }

    /**
     * Offsets each green corner: red by (0, 829), blue by (828, 829), yellow by (828, 0). Green
     * (170, 261) gives red (170, 1090), blue (998, 1090) and yellow (998, 261). Needs four green
     * corners and makes new lists on every call.
     */
    final void initHomeCorners() {
        redHomeCorners = new ArrayList<Vector2>();
        blueHomeCorners = new ArrayList<Vector2>();
        yellowHomeCorners = new ArrayList<Vector2>();
        for (int i = 0; i < 4; i++) {
            redHomeCorners.add(new Vector2(greenHomeCorners.get(i).x, greenHomeCorners.get(i).y));
            redHomeCorners.get(i).add(0, 829);

            blueHomeCorners.add(new Vector2(greenHomeCorners.get(i).x, greenHomeCorners.get(i).y));
            blueHomeCorners.get(i).add(828, 829);

            yellowHomeCorners.add(new Vector2(greenHomeCorners.get(i).x, greenHomeCorners.get(i).y));
            yellowHomeCorners.get(i).add(828, 0);
        }
    }

    /**
     * homePositions must exist first.
     */
    final void registerHomePositions() {
        homePositions.clear();
        homePositions.put(Token.Color.GREEN, greenHomeCorners);
        homePositions.put(Token.Color.BLUE, blueHomeCorners);
        homePositions.put(Token.Color.RED, redHomeCorners);
        homePositions.put(Token.Color.YELLOW, yellowHomeCorners);
    }

}
