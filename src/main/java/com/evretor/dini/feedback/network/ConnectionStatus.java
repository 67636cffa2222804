package com.evretor.dini.feedback.network;

public class ConnectionStatus {
    /**
     * The screen's size in pixels, set by BaseActivity.onCreate before the init hooks.
     */
    public static int screenWidth;
    public static int screenHeight;
}
