/*
 * Reports whether the device has network access, using the platform ConnectivityManager obtained
 * from the stored Context. isNetworkConnected only inspects the active network's state.
 * getConnectionStatus also opens a TCP connection on port 80, which tells a reachable server apart
 * from a network that is up but cannot reach it.
 */
package com.evretor.dini.feedback.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class ConnectivityChecker{
    private Context context;

    public ConnectivityChecker(Context context) {
        this.context = context;
    }

    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo ni = cm.getActiveNetworkInfo();
            // A network that is still connecting counts as connected here, whereas
            // getConnectionStatus requires isConnected.
            return ni != null && ni.isConnectedOrConnecting();
        } else {
            return false;
        }
    }

    // Returns 1 if the server is reachable, 2 if connected but the server is unreachable, 3 if there is no network.
    @SuppressLint("NewApi")
    public int getConnectionStatus() {
        int connectionStatus;

        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {

                    try (Socket socket = new Socket()) {
                        // Blocks the calling thread for up to 10000 ms, and try-with-resources
                        // closes the socket whether or not the connect succeeds.
                        socket.connect(new InetSocketAddress("reachability-check.example", 80), 10000);
                        connectionStatus = 1;
                    } catch (IOException e) {
                        connectionStatus = 2;
                    }
        } else {
            connectionStatus = 3;
        }
        return connectionStatus;
    }
}
