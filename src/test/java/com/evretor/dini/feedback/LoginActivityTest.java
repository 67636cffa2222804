/*
 * Tests the login screen against the local server. The launcher activity is LoginActivity with the
 * shared semibold font. Empty fields get field errors and start nothing. Right credentials store
 * the server's details and open TableCountInitialization. A wrong password gives the failure toast
 * and stores nothing.
 */
package com.evretor.dini.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.evretor.dini.feedback.SuperClass.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends FeedbackTestSupport {

    /**
     * Returns as soon as the button is clicked, while the request is still pending, so callers
     * must wait for its effect.
     */
    private LoginActivity typeAndLogin(String username, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_username_edit_text)).setText(username);
        ((EditText) login.findViewById(R.id.login_password_edit_text)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        return login;
    }

    @Test
    public void launcherOpensLoginAndRefusesEmptyFields() throws Exception {
        Activity start = launch();
        assertEquals(LoginActivity.class, start.getClass());
        EditText username = start.findViewById(R.id.login_username_edit_text);
        EditText password = start.findViewById(R.id.login_password_edit_text);
        // Checks identity, not equality, against the static font shared through BaseActivity.
        assertSame(BaseActivity.fontSemibold, username.getTypeface());

        start.findViewById(R.id.login_button).performClick();
        // Both fields are empty, yet only the username gets an error, since the password check
        // sits behind it in an else-if.
        assertNotNull(username.getError());
        assertNull(password.getError());

        username.setText(USERNAME);
        start.findViewById(R.id.login_button).performClick();
        assertNotNull(password.getError());
        // With the password still empty, no request is sent and nothing is started.
        assertNull(shadowOf(start).getNextStartedActivity());
    }

    @Test
    public void loginStoresTheRestaurantAndOpensTableCount() throws Exception {
        // The intent appears only after the server replies with success, so waiting for it also
        // waits for the preference writes.
        opened(typeAndLogin(USERNAME, PASSWORD), TableCountInitialization.class);

        assertEquals(USERNAME, prefs.getUsername());
        assertEquals(PASSWORD, prefs.getPassword());
        // The stored device id depends on what the server returns, so only its presence is
        // checked.
        assertFalse(prefs.getDeviceId().isEmpty());
        assertEquals(RESTAURANT, prefs.getRestaurantName());
        assertEquals("12 Harbour Road, Springfield", prefs.getRestaurantAddress());
        assertEquals(3, prefs.getCurrentDbVersion());
    }

    @Test
    public void wrongPasswordIsRefusedWithAToast() throws Exception {
        LoginActivity login = typeAndLogin(USERNAME, "wrong");

        // A wrong password opens no activity, so the test waits for the toast from the error path
        // instead.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Login failed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        // Nothing was ever stored, so the username reads as the empty default.
        assertEquals("", prefs.getUsername());
    }
}
