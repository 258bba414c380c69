package com.norvofen.ludo;

import com.badlogic.gdx.math.Vector2;

import java.io.Serializable;

/**
 * One touch on the game screen in world units: where it went down (start) and up (end).
 */
public final class InputEvent implements Serializable {
    public Vector2 start;
    public Vector2 end;

    public InputEvent(Vector2 start, Vector2 end) {
        this.start = start;
        this.end = end;
    }

    @Override
    public String toString() {
        return "InputEvent " + start + " -> " + end;
    }
}
