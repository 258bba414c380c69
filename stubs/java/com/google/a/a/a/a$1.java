package com.google.a.a.a;

/**
 * Part of the sign-in helper stand-in: posted when the helper does not connect on start, it
 * reports a sign-in failure.
 */
public final class a$1 implements Runnable {
    private final a helper;

    public a$1(a helper) {
        this.helper = helper;
    }

    @Override
    public final void run() {
        helper.a(false);
    }
}
