package com.google.android.gms.common.api;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for a Play services API descriptor under the short name the launcher calls: the scopes
 * its client asks for (a.b()).
 */
public final class a {
    public final Scopes a;
    public a(String... scopes) {
        this.a = new Scopes(Arrays.asList(scopes));
    }

    public static final class Scopes {
        private final List<String> scopes;

        Scopes(List<String> scopes) {
            this.scopes = scopes;
        }

        public List<String> b() {
            return scopes;
        }
    }
}
