package com.google.a.a.a;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.c;
import com.google.android.gms.games.multiplayer.Invitation;

/**
 * Stand-in for the Play Games sign-in helper under the short name the launcher calls. It keeps the
 * sign-in flags the launcher reads and writes, drives the API client, and tells its listener when
 * sign-in succeeds. A failed connection has no resolution here, so the helper gives up quietly.
 */
public class a implements c.b, c.c_2 {

    /** Sign-in listener: k() is called once sign-in succeeds. */
    public interface a_2 {
        void k();
    }

    /** Why sign-in failed: service error code c, activity result code d (-100 for none). */
    public static class b {
        public final int c;
        public final int d;

        public b(int serviceErrorCode, int activityResultCode) {
            c = serviceErrorCode;
            d = activityResultCode;
        }
    }

    /** Setup done. */
    public boolean a;
    /** Connecting. */
    public boolean b_3;
    /** Expecting a resolution result. */
    public boolean c_3;
    /** Sign-in cancelled by the user. */
    public boolean d;
    public Activity e;
    public Context f;
    /** Client builder, consumed by setup. */
    public c.a g;
    public com.google.android.gms.games.b.c h = new com.google.android.gms.games.b.c();
    /** The API client. */
    public c j;
    /** Requested clients, a bit set: 1 games, 2 plus, 8 drive. */
    public int k = 1;
    /** Connect on start. */
    public boolean l = true;
    /** Sign-in started by the user. */
    public boolean m;
    /** Last failed connection, kept for a later resolution. */
    public b n;
    /** Reason of the last failure. */
    public b o;
    /** Show error dialogs. */
    public boolean q = true;
    public Handler r = new Handler(Looper.getMainLooper());
    /** Invitation the player connected with. */
    public Invitation s;
    public a_2 v;
    /** Most automatic sign-in attempts. */
    public int w = 3;

    public a(Activity activity) {
        e = activity;
        f = activity.getApplicationContext();
    }

    /** The API client. */
    public final c a() {
        return j;
    }

    /** Debug log. */
    public final void b(String message) {
        Log.d("GameHelper", "GameHelper: " + message);
    }

    public final void a(String operation) {
        if (!a) {
            d("GameHelper error: Operation attempted without setup: " + operation);
            throw new IllegalStateException("GameHelper error: Operation attempted without setup: " + operation);
        }
    }

    public static void c(String message) {
        Log.w("GameHelper", "!!! GameHelper WARNING: " + message);
    }

    public static void d(String message) {
        Log.e("GameHelper", "*** GameHelper ERROR: " + message);
    }

    /** Sign-in cancellations stored so far. */
    public final int c() {
        return f.getSharedPreferences("GAMEHELPER_SHARED_PREFS", 0).getInt("KEY_SIGN_IN_CANCELLATIONS", 0);
    }

    /** Connects the client. */
    public final void b() {
        if (j.d()) {
            b("Already connected.");
            return;
        }
        b("Starting connection.");
        b_3 = true;
        s = null;
        j.b();
    }

    /**
     * Resolves the last failed connection. The stand-in has no resolution screen: a sign-in the
     * user started connects again, any other gives up.
     */
    public final void d() {
        if (c_3) {
            b("We're already expecting the result of a previous resolution.");
            return;
        }
        if (m) {
            b("resolveConnectionResult: connecting again.");
            n = null;
            b();
            return;
        }
        b("resolveConnectionResult: result has no resolution. Giving up.");
        a(new b(n.c, -100));
    }

    /** Tells the listener how sign-in ended. */
    public final void a(boolean success) {
        b("Notifying LISTENER of sign-in " + (success ? "SUCCESS" : o != null ? "FAILURE (error " + o.c + ")" : "FAILURE (no error)"));
        if (success && v != null) {
            v.k();
        }
    }

    /** Gives up signing in for the given reason. */
    public final void a(b reason) {
        l = false;
        j.c();
        o = reason;
        b_3 = false;
        a(false);
    }

    @Override
    public final void a(Bundle connectionHint) {
        b("onConnected: connected!");
        if (connectionHint != null) {
            Invitation invitation = connectionHint.getParcelable("invitation");
            if (invitation != null) {
                s = invitation;
            }
        }
        o = null;
        l = true;
        m = false;
        b_3 = false;
        a(true);
    }

    @Override
    public final void a(int cause) {
        b("onConnectionSuspended, cause=" + cause);
        j.c();
        o = null;
        b_3 = false;
        a(false);
    }

    @Override
    public final void b(int errorCode) {
        b("onConnectionFailed: error " + errorCode);
        n = new b(errorCode, -100);
        if (m || c() < w) {
            d();
        } else {
            b("onConnectionFailed: Not resolving, giving up.");
            a(new b(errorCode, -100));
        }
    }
}
