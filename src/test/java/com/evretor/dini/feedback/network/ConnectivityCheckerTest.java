/*
 * Checks ConnectivityChecker's status codes: 2 when a network is active but its checked host
 * cannot be reached, as in the Robolectric sandbox, and 3 when no network is active.
 */
package com.evretor.dini.feedback.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityCheckerTest {

    @Test
    public void statusIsTwoWhenTheCheckedHostIsUnreachableAndThreeWithoutNetwork() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityChecker checker = new ConnectivityChecker(context);
        // The sandbox has an active network but no reachable host, which gives status 2.
        assertEquals(2, checker.getConnectionStatus());

        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The same checker now gives 3, so the status is worked out on each call, not fixed when
        // the checker is built.
        assertEquals(3, checker.getConnectionStatus());
    }
}
