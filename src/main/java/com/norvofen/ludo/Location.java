package com.norvofen.ludo;

import java.io.Serializable;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * A board position: either in home, on the goal path, or in one of four colored blocks of 13
 * regions (0 to 12).
 */
public class Location implements Serializable {

    /** Block name. */
    public Token.Color block;

    /** To keep track of which region this location is. */
    public int regionIndex;

    /** weather the piece is at goal path. */
    public boolean inGoalPath;

    /**
     * Flag to denote that the location is in home.
     */
    public boolean inHome;

    
    /**
     * Field-by-field copy, which clone also returns.
     */
    public final Location copy() {
        Location l = new Location();
        l.inHome = inHome;
        l.inGoalPath = inGoalPath;
        l.block = block;
        l.regionIndex = regionIndex;
        return l;
    }
    
    /** Advance this location by one. */
    public final void advance(Token.Color color) {
        /** Token on house is to be advanced. */
        if (inHome) {
            inHome = false;
            block = color;
            regionIndex = 8;
            return;
        } else if (inGoalPath) {
            // Goal path cannot exceed maximum.
            if (regionIndex == 5) {
                return;
            }
        } else {
            // If in matching arena, enter the goal path and return.
            if (this.block == color && regionIndex == 6) {
                inGoalPath = true;
                regionIndex = 0;
                return;
            } else if (regionIndex == 12) {
                if (this.block == Token.Color.GREEN) {
                    this.block = Token.Color.RED;
                }
                else if (this.block == Token.Color.RED) {
                    this.block = Token.Color.BLUE;
                }
                else if (this.block == Token.Color.BLUE) {
                    this.block = Token.Color.YELLOW;
                }
                else if (this.block == Token.Color.YELLOW) {
                    this.block = Token.Color.GREEN;
                }
                regionIndex = 0;
                return;
            }
        }
        ++regionIndex;
    }

    /**
     * Get index of piece in arena. Green block starts at 1 Red block
     * starts at 14 Blue block starts at 27 Yellow block starts at 40. If locked at the goal
     * return an index beyond start, i,e, 52 added to current path index.
     */
    public final int getPathIndex(final Token.Color player) {
        int pathIndex = 0;
        if (inHome) {
            // By default, piece index is 0, i,e. not in arena.
        } else {
            // Not currently in matching player block.
            if (!block.equals(player)) {
                // Arrange block string in arena order.
                List<Token.Color> firstPart = Arrays.asList(Token.Color.values()).subList(player.ordinal(), 4);
                List<Token.Color> secondPart = Arrays.asList(Token.Color.values()).subList(0, player.ordinal());
                List<Token.Color> concatenated = new LinkedList<Token.Color>();
                concatenated.addAll(firstPart);
                concatenated.addAll(secondPart);
                // Blocks are counted from the player's own block. For GREEN, RED region 0 gives
                // 0*13 + 5 + 1 = 6, right after own region 12 at 5.
                pathIndex =
                        (concatenated.indexOf(block) - 1) * 13 + 5
                                + (regionIndex + 1);
            } else {
                if (inGoalPath) {
                    pathIndex = 52 + regionIndex;
                } else {
                    // Matching player block, but not in goal path yet.
                    pathIndex = regionIndex < 8 ? 44 + (regionIndex + 1)
                            : regionIndex - 7;
                }
            }
        }
        return pathIndex;
    }

    @Override
    public Object clone() {
        return copy();
    }
    
    @Override
    public String toString() {
        return "Block " + block.name() + "; inHome " + inHome +
                "; inGoalPath " + inGoalPath + "; regionIndex " + regionIndex;
    }
}
