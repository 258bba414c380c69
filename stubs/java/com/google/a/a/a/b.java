package com.google.a.a.a;

/**
 * Part of the sign-in helper stand-in: names activity result codes for the log.
 */
public final class b {
    public static String a(int responseCode) {
        switch (responseCode) {
            case -1:
                return "RESULT_OK";
            case 0:
                return "RESULT_CANCELED";
            case 10001:
                return "RESULT_RECONNECT_REQUIRED";
            case 10002:
                return "SIGN_IN_FAILED";
            case 10004:
                return "APP_MISCONFIGURED";
            case 10005:
                return "LEFT_ROOM";
            default:
                return String.valueOf(responseCode);
        }
    }
}
