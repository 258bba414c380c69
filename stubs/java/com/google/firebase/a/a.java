package com.google.firebase.a;

/**
 * Stand-in for Firebase Analytics under the short name the launcher holds. The app logs no events.
 */
public final class a {
}
