/*
 * Opens the app's entry activity against the local server, then walks the visible view tree
 * depth-first and prints each text view it finds.
 */
package com.evretor.dini.feedback;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command (mvn -B test -Dtest=StartApp): with the stand-in feedback server on a
 * free loopback port and the app pointed at it, opens the manifest's launcher activity under
 * Robolectric and prints what its first screen shows. Not part of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends FeedbackTestSupport {

    @Test
    public void start() throws Exception {
        Activity activity = launch();
        System.out.println("Feedback server: " + server.url());
        System.out.println("Started " + activity.getClass().getName() + "; the screen shows:");
        // Starts from the decor view, so views outside the content layout are printed too.
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A view that is invisible or gone hides its whole subtree, so none of its children are
        // printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // TextView is tested first, so subclasses such as EditText and Button print as text and
        // are not descended into.
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field shows its hint in brackets; an empty field with hint "Username"
            // prints as "[Username]".
            System.out.println("  " + view.getClass().getSimpleName() + ": "
                    + (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
