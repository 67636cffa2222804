/*
 * Base for the Robolectric tests. Before each test it starts a FeedbackServer on a free loopback
 * port, writes that server's URL into the app's shared preferences, and wraps the preferences in
 * AppPreferences for checks. After each test it stops the app's Volley queue, then the server.
 * Helpers set up states: logged-in preferences, the manager app installed, or the network removed
 * and restored. Other helpers drive the app: opening the launcher activity, running the main
 * looper until a condition holds, and following an activity's started intent into the next
 * activity.
 */
package com.evretor.dini.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.evretor.dini.feedback.SuperClass.AppController;
import com.evretor.dini.feedback.storage.AppPreferences;

import feedbackserver.FeedbackServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Runs each test against the stand-in feedback server, with the app's server URL pointed at it. */
public abstract class FeedbackTestSupport {
    protected static final String USERNAME = "manager";
    protected static final String PASSWORD = "table-service";
    protected static final String RESTAURANT = "Green Olive Bistro";

    protected FeedbackServer server;
    protected Application app;
    protected AppPreferences prefs;
    private NetworkInfo network;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port; url() then reports the port actually bound,
        // so concurrent runs do not collide.
        server = new FeedbackServer(0);
        app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the URL is in place before any activity built by the
        // test reads it.
        app.getSharedPreferences("DiniFeedback", Context.MODE_PRIVATE).edit()
                .putString("ServerUrl", server.url()).commit();
        prefs = new AppPreferences(app);
    }

    @After
    public void stopServer() {
        // Stops the queue's dispatcher threads first, so no request of this test is still running
        // when the server closes.
        AppController.getInstance().getRequestQueue().stop();
        server.stop();
    }

    /** The preferences that logging in leaves. */
    protected void loggedIn() {
        prefs.setUsername(USERNAME);
        prefs.setPassword(PASSWORD);
        // A fixed device id, so server calls made with it share state, and submissions can be
        // checked for this exact value.
        prefs.setDeviceId("device-7");
        prefs.setRestaurantName(RESTAURANT);
        prefs.setRestaurantAddress("12 Harbour Road, Springfield");
        // Version 3; tests later expect this value to be saved once data has been stored locally.
        prefs.setCurrentDbVersion(3);
    }

    protected void installManagerApp() {
        PackageInfo manager = new PackageInfo();
        // The package whose presence TableCountInitialization tests use to skip the Play Store
        // dialog; the store intent they check names the same id.
        manager.packageName = "com.evretor.dini.feedbackmgr";
        shadowOf(app.getPackageManager()).installPackage(manager);
    }

    /** Takes the network away, or gives back the one the test started with. */
    protected void setNetwork(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The starting network is captured only once, on the first call. If it were not, after
        // going offline getActiveNetworkInfo would give null and setNetwork(true) could not
        // restore anything.
        if (network == null) {
            network = cm.getActiveNetworkInfo();
        }
        shadowOf(cm).setActiveNetworkInfo(connected ? network : null);
    }

    /** Opens the manifest's launcher activity, as the launcher does. */
    protected Activity launch() throws ClassNotFoundException {
        // Limiting the intent to this package means only the app's own launcher activity resolves;
        // the tests rely on the manifest declaring one.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
        // The class comes from the manifest entry rather than being named here. setup() drives the
        // activity through create, start, resume and visible.
        return Robolectric.buildActivity(
                Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main).setup().get();
    }

    /** Runs the main looper, where Volley answers, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 10 seconds of real time. Each round advances the main looper by 20 ms of
        // simulated time, running due tasks such as Volley replies. It then sleeps 20 ms of real
        // time so Volley's network threads and the server can progress. A condition that already
        // holds returns at once.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** Opens the activity that {@code from} started, which must be of the expected class. */
    protected static <T extends Activity> T opened(Activity from, Class<T> expected) throws InterruptedException {
        // Peeking waits without consuming; getNextStartedActivity then removes the intent, so a
        // later call on the same activity sees the next one.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Only intents with an explicit component pass; an implicit intent fails here.
        assertNotNull(intent.getComponent());
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // The next activity is built with the started intent, so it sees that intent's extras.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }
}
