package com.google.android.gms.plus;

import com.google.android.gms.common.api.a;

/**
 * Stand-in for the Plus entry point under the short name the launcher calls: its APIs and the
 * account service g, whose a(client) clears the default account.
 */
public final class c {
    public static final a c_3 = new a("https://www.googleapis.com/auth/plus.login");
    public static final a d = new a("https://www.googleapis.com/auth/plus.me");
    public static final Account g = new Account();

    public static final class Account {
        public void a(com.google.android.gms.common.api.c client) {
        }
    }
}
