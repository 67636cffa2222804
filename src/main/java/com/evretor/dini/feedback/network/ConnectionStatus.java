package com.evretor.dini.feedback.network;

public class ConnectionStatus {
    /**
     * Neither field is final or initialised here, so both default to 0.
     */
    public static int ONLINE;
    public static int CONNECTED_NO_INTERNET;
}
