package com.google.android.gms.drive;

/**
 * Stand-in for the Drive entry point under the short name the launcher calls: its API (c) and app
 * folder scope (f).
 */
public final class a {
    public static final com.google.android.gms.common.api.a c = new com.google.android.gms.common.api.a("https://www.googleapis.com/auth/drive.file");
    public static final Object f = new com.google.android.gms.common.api.a("https://www.googleapis.com/auth/drive.appdata");
}
