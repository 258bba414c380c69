package com.google.android.gms.games;

/**
 * Stand-in for the Play Games status codes under the short name the launcher calls.
 */
public final class d {
    public static String b(int statusCode) {
        switch (statusCode) {
            case 0:
                return "STATUS_OK";
            case 1:
                return "STATUS_INTERNAL_ERROR";
            case 2:
                return "STATUS_CLIENT_RECONNECT_REQUIRED";
            case 6003:
                return "STATUS_MULTIPLAYER_DISABLED";
            case 7000:
                return "STATUS_REAL_TIME_CONNECTION_FAILED";
            case 7001:
                return "STATUS_REAL_TIME_MESSAGE_SEND_FAILED";
            case 7004:
                return "STATUS_REAL_TIME_ROOM_NOT_JOINED";
            // Other codes fall here, though the real Play Games list names many more.
            default:
                return "unknown status: " + statusCode;
        }
    }
}
