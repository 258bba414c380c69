/*
 * Stores per-token presentation state (sprite, highlight, step animation, staleness and age)
 * linked to its Token. The token reference is transient, so colour and id are saved with it for
 * SecondaryState.restore to find the token again. Highlights and sprites are transient too and
 * must be recreated. advanceAnimation prepares one board step at a time from the animation's
 * location and Board positions, and Highlight precomputes per-tick growth for a padded outline
 * around the sprite.
 */
package com.norvofen.ludo;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

import java.io.Serializable;
import java.util.Comparator;

public class TokenData implements Serializable {
    public transient Highlight highlight;
    public float staleness;
    public TokenAnimation animation;
    /**
     * Saved so the transient token can be looked up again by colour and id after loading.
     */
    Token.Color tokenColor;
    int tokenId;
    /**
     * Location the token left on its last move, set by SecondaryState.onTokenMoved; it starts as a
     * copy of the initial location.
     */
    Location prevLocation;
    public int age;
    public transient Token token;
    private boolean focused;
    private transient Sprite sprite;

    public TokenData(Token token) {
        this.token = token;
        this.tokenColor = token.color;
        this.tokenId = token.id;
        this.prevLocation = token.location.copy();
        this.sprite = new Sprite(new Texture(LudoGame.tokenTextureName(token.color)));
        this.highlight = null;
        this.age = 0;
    }

    public static float getTokenSpeed(Preferences preferences) {
        // Maps the tokenSpeed preference to a step time, with a higher speed giving a shorter
        // time: above 0.6 gives 0.1, 0.4 to 0.6 gives 0.25, and below 0.4 gives 0.4. The default
        // 0.5 gives 0.25.
        float speed = preferences.getFloat("tokenSpeed", 0.5f);
        float time = 0.40f;
        if(speed > 0.6f) time = 0.1f;
        else if(!(speed < 0.4f)) time = 0.25f;
        return time;
    }

    public final Highlight refreshHighlight() {
        // Once elapsed passes duration, the highlight is replaced by a new one with the same
        // sprite, padding and fade rate, which restarts elapsed at 0. Returns the current
        // highlight, or null when there is none.
        if (highlight != null) {
            if (highlight.elapsed > highlight.duration) {
                this.highlight = new Highlight(highlight.sprite, highlight.padding, highlight.fadeRate);
            }
        }
        return highlight;
    }

    public final void advanceAnimation(Board board, Preferences preferences) {
        // Uses up one step and needs animation and token set. start is the board position of the
        // current animation location, and that location then advances one step along this colour's
        // path. Without a precedent the end is the new step's position; with one, the end is the
        // token's actual location, as a cut token uses.
        animation.advancesLeft--;
        System.out.println("NextAnimation, advances left " + animation.advancesLeft);
        animation.start = board.getPosition(animation.location.copy());
        if (animation.precedent == null) {
            animation.location.advance(token.color);
            animation.end = board.getPosition(animation.location);
        } else {
            animation.location.advance(token.color);
            animation.end = board.getPosition(token.location);
        }
        animation.time = TokenData.getTokenSpeed(preferences);
        animation.now = new Vector2(animation.start.x, animation.start.y);
        animation.state = LudoGame.AnimationState.PENDING;
    }

    public final Sprite getSprite() {
        // The sprite is transient and null after deserialization, so it is rebuilt on first use.
        if (sprite == null) {
            sprite = new Sprite(new Texture(LudoGame.tokenTextureName(token.color)));
        }
        return sprite;
    }

    public final boolean hasHighlight() {
        return highlight != null;
    }

    public static class TokenAnimation implements Serializable {
        public Location location;
        public Vector2 start;
        public Vector2 now;
        public Vector2 end;
        public Vector2 delta;
        public float time;
        public int advancesLeft;
        public LudoGame.AnimationState state;
        public TokenData precedent;

        public TokenAnimation() {
            state = LudoGame.AnimationState.PENDING;
        }

        public final boolean isComplete() {
            // Complete once now is at least as far from start as end is, compared by squared
            // distance; start, now and end must be set, as advanceAnimation does.
            return now.dst2(start) >= end.dst2(start);
        }
    }

    /**
     * Not serializable, which is why TokenData keeps its highlight field transient.
     */
    public final static class Highlight {
        public int duration;
        public int elapsed;
        public Rectangle bounds;
        private Rectangle expandedBounds;
        public Sprite sprite;
        public float growX;
        public float growY;
        public float growWidth;
        public float growHeight;
        public boolean finished;
        float padding;
        float fadeRate;

        public Highlight(Sprite sprite, float padding, float fadeRate) {
            this.sprite = sprite;
            this.padding = padding;
            this.fadeRate = fadeRate;
            this.duration = 80;
            this.elapsed = 0;

            bounds = sprite.getBoundingRectangle();
            expandedBounds = new Rectangle();
            expandedBounds.setX(bounds.getX() - padding);
            expandedBounds.setY(bounds.getY() - padding);
            expandedBounds.setWidth(bounds.getWidth() + padding);
            expandedBounds.setHeight(bounds.getHeight() + padding);
            // Growth is spread over half of the fixed 80-tick duration. Example with padding 1.5:
            // growX is -1.5 / 40 = -0.0375 and growWidth is 2 × 1.5 / 40 = 0.075 per tick.
            growX = (expandedBounds.x - bounds.x) / (duration / 2f);
            growY = (expandedBounds.y - bounds.y) / (duration / 2f);
            growWidth = 2 * (expandedBounds.getWidth() - bounds.getWidth()) / (duration / 2f);
            growHeight = 2 * (expandedBounds.getHeight() - bounds.getHeight()) / (duration / 2f);

            this.finished = false;
        }
    }

    public static final class AgeComparator implements Comparator {
        @Override
        public final int compare(Object o1, Object o2) {
            TokenData data1 = (TokenData) o1;
            TokenData data2 = (TokenData) o2;
            // Sorts by ascending age using subtraction.
            return data1.age - data2.age;
        }
    }
}
