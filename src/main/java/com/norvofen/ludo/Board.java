/*
 * Turns a Ludo board texture into token positions, in texture pixels, and holds the drawing state
 * that board variants share. createBoards builds the named StandardBoard instances. A subclass
 * constructor calls setup, which lays out one 3x6 arm of cells and derives the other three arms by
 * successive quarter-turns about the board centre. setup then fills each colour's main and goal
 * track lists through buildPaths. Subclasses do the position lookup and drawing, scaling these
 * coordinates by textureWidth and offsetting them by origin.
 */
package com.norvofen.ludo;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Matrix3;
import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Board {
    /**
     * Main track cells per colour, 13 each after setup, stored as bottom-left corners with y
     * pointing up. They stay null until setup runs.
     */
    protected List<Vector2> greenTrack;
    protected List<Vector2> blueTrack;
    protected List<Vector2> redTrack;
    protected List<Vector2> yellowTrack;

    /**
     * Goal track cells per colour, 6 each after setup; buildPaths extrapolates the last one.
     */
    protected List<Vector2> greenGoalTrack;
    protected List<Vector2> blueGoalTrack;
    protected List<Vector2> redGoalTrack;
    protected List<Vector2> yellowGoalTrack;

    protected List<Location> entryLocations;

    protected float boardSize;
    /**
     * Side of a cell in texture pixels, set to 88 by setup. Cells sit 92 apart, leaving a 4-pixel
     * gap.
     */
    protected int tokenSize;
    protected int scaledTokenSize;
    protected Color backgroundColor;
    protected Texture backgroundTexture;

    protected String textureName;
    protected Texture boardTexture;

    protected int textureWidth;
    protected Vector2 origin;

    /**
     * The origin centres a square of side worldHeight across the world width; for a 177.8 x 100
     * world it is (38.9, 0).
     */
    public Board(String textureName, LudoGame game) {
        AssetManager assets = game.components.assets;
        this.textureName = textureName;
        // AssetManager.get expects the texture to be loaded already.
        boardTexture = assets.get(textureName, Texture.class);
        textureWidth = boardTexture.getWidth();
        float worldWidth = game.components.worldWidth;
        float worldHeight = game.components.worldHeight;
        origin = new Vector2(worldWidth / 2f - worldHeight / 2f, 0);
    }

    /**
     * Builds three boards keyed "white", "color" and "wood". The wood board refills its green home
     * corners in place. initHomeCorners then builds red, blue and yellow from them as new lists.
     */
    public static Map<String, Board> createBoards(LudoGame game) {
        Map<String, Board> boards = new HashMap<String, Board>();
        Board white = new StandardBoard(game, "ludo_board_1_alpha.png", "bg_texture_2.png");
        boards.put("white", white);

        Board board = new StandardBoard(game, "ludo_board_4.png", "bg_texture_2.png");
        boards.put("color", board);

        StandardBoard wood = new StandardBoard(game, "ludo_board_3.png", "bg_texture_3.png");
        List<Vector2> homeCorners = new ArrayList<Vector2>();
        homeCorners.add(new Vector2(198, 328));
        homeCorners.add(new Vector2(198, 198));
        homeCorners.add(new Vector2(328, 328));
        homeCorners.add(new Vector2(328, 198));
        wood.greenHomeCorners.clear();
        wood.greenHomeCorners.addAll(homeCorners);
        wood.initHomeCorners();
        // The home map still points at the old red, blue and yellow lists, so it must be
        // re-registered after initHomeCorners.
        wood.registerHomePositions();
        wood.backgroundColor = Color.WHITE;
        boards.put("wood", wood);
        return boards;
    }

    /**
     * Track order is row 2 right to left, then row 1 column 0, then row 0 left to right, giving 13
     * cells. The goal is row 1, columns 1 to 5, plus a sixth cell one step past column 5. For the
     * red grid the goal runs along y 676 from x 124 to 492, and the extra cell lands at x 584. The
     * lists hold the grid's own vectors.
     */
    private static void buildPaths(List<Vector2> track, List<Vector2> goalTrack, Vector2[][] matrix) {
        track.clear();
        goalTrack.clear();
        for (int i = 5; i >= 0; i--) {
            track.add(matrix[2][i]);
        }
        track.add(matrix[1][0]);
        for (int i = 0; i < 6; i++) {
            track.add(matrix[0][i]);
        }
        for (int i = 1; i < 6; i++) {
            goalTrack.add(matrix[1][i]);
        }
        Vector2 delta = new Vector2(goalTrack.get(4));
        delta.sub(goalTrack.get(3));
        Vector2 addlast = new Vector2(goalTrack.get(4));
        addlast.add(delta);
        goalTrack.add(addlast);
    }

    /**
     * Applies matrix3 in place to all 18 grid points through Vector2.mul.
     */
    private static void transform(Vector2[][] matrix, Matrix3 matrix3) {
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 6; j++) {
                matrix[i][j].mul(matrix3);
            }
        }
    }

    /**
     * Deep copy, so transforming a new arm does not move the previous arm's vectors, which its
     * track lists already hold.
     */
    private static Vector2[][] copyGrid(Vector2[][] grid) {
        Vector2[][] newGrid = new Vector2[3][6];
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 6; j++) {
                newGrid[i][j] = new Vector2(grid[i][j]);
            }
        }
        return newGrid;
    }

    public final Texture getBoardTexture() {
        return boardTexture;
    }

    /**
     * Default is a new zero vector; StandardBoard overrides it.
     */
    public Vector2 getPosition(Location location) {
        return new Vector2();
    }

    /**
     * boardSize is the board size in texture pixels. firstPoint is changed in place.
     */
    public final void setup(int boardSize, Vector2 firstPoint) {
        redTrack = new ArrayList<Vector2>();
        blueTrack = new ArrayList<Vector2>();
        greenTrack = new ArrayList<Vector2>();
        yellowTrack = new ArrayList<Vector2>();

        redGoalTrack = new ArrayList<Vector2>();
        blueGoalTrack = new ArrayList<Vector2>();
        greenGoalTrack = new ArrayList<Vector2>();
        yellowGoalTrack = new ArrayList<Vector2>();

        tokenSize = 88;
        // Flips y from top-down to bottom-up and makes the point a bottom-left corner. With
        // boardSize = 1440 and y = 584: 1440 - 584 - 88 = 768.
        firstPoint.y = boardSize - firstPoint.y - tokenSize;

        Vector2[][] grid = new Vector2[3][6];

        // Row 0 starts at firstPoint and steps 92 right per column; each later row starts 92 below
        // the row before. With firstPoint (32, 768), x spans 32 to 492 and the rows sit at y 768,
        // 676 and 584.
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 6; c++) {
                if (r == 0 && c == 0) {
                    grid[r][c] = new Vector2(firstPoint);
                } else if (c == 0) {
                    grid[r][c] = new Vector2(grid[r - 1][0]);
                    grid[r][c].y -= 92f;
                } else {
                    grid[r][c] = new Vector2(grid[r][c - 1]);
                    grid[r][c].x += 92f;
                }
            }
        }
        Matrix3 matrix3 = new Matrix3();
        // A quarter-turn carries a cell's bottom-left corner onto the rotated cell's bottom-right
        // corner. Shifting left by tokenSize restores bottom-left corners.
        matrix3.translate(-tokenSize, 0);
        buildPaths(redTrack, redGoalTrack, grid);


        // Rotates 90 degrees counter-clockwise about the board centre. For boardSize = 1440 that is
        // (720, 720).
        Matrix3 rotation = new Matrix3();
        rotation.translate(boardSize / 2, boardSize / 2);
        rotation.rotate(90f);
        rotation.translate(-boardSize / 2, -boardSize / 2);
        // Each arm copies the previous rotated arm, so green, yellow and blue are one, two and
        // three quarter-turns from red.
        Vector2[][] greenGrid = copyGrid(grid);
        transform(greenGrid, rotation);
        transform(greenGrid, matrix3);
        buildPaths(greenTrack, greenGoalTrack, greenGrid);

        Vector2[][] yellowGrid = copyGrid(greenGrid);
        transform(yellowGrid, rotation);
        transform(yellowGrid, matrix3);
        buildPaths(yellowTrack, yellowGoalTrack, yellowGrid);

        Vector2[][] blueGrid = copyGrid(yellowGrid);
        transform(blueGrid, rotation);
        transform(blueGrid, matrix3);
        buildPaths(blueTrack, blueGoalTrack, blueGrid);

    }

    /**
     * Keeps the reference as given.
     */
    public final void setOrigin(Vector2 origin) {
        this.origin = origin;
    }

    public void drawToken(TokenData data, SpriteBatch spriteBatch, int textureWidth) {

    }

    public final Texture getBackgroundTexture() {
        return backgroundTexture;
    }

    public final int getScaledTokenSize() {
        return scaledTokenSize;
    }

    public final Color getBackgroundColor() {
        return backgroundColor;
    }

}
