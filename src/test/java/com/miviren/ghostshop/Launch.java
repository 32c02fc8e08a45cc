/*
 * Drives one full start of SplashActivity under Robolectric and prints the outcome. awaitAnswer
 * moves the looper past the splash delay and then polls until a screen starts or a dialog shows.
 * launch then takes one of three paths: it builds the started screen from that same intent and
 * prints its visible texts, or it prints the dialog's title, message and button labels, or it
 * reports that nothing happened. SplashActivityTest reuses awaitAnswer for its own waits.
 */
package com.miviren.ghostshop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

/**
 * Starts the app as Android would, against the settings server that api_url names (the stand-in
 * in stubs/settings), and prints what it did. Its name keeps it out of the default test run:
 * mvn test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The dialog is looked up even when a screen opened, but it is only used when next is
        // null.
        Intent next = awaitAnswer(splash, 5000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (next != null) {
            // isFinishing tells whether the splash called finish() after starting the screen. The
            // tests expect that for the maintenance and current-version answers, but not for
            // hashtags or updates.
            System.out.println("Opened " + next.getComponent().getShortClassName() + " with extras " + next.getExtras()
                    + "; the splash " + (splash.isFinishing() ? "closed" : "stays behind, spinner "
                    + (splash.progressBar.getVisibility() == View.VISIBLE ? "shown" : "hidden")));
            // The class is found by name from the intent's component, so any screen the splash
            // starts can be built with the same intent and its extras.
            Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            printTexts(Robolectric.buildActivity(screen, next).setup().get().findViewById(android.R.id.content));
        } else if (dialog != null) {
            System.out.println("Dialog \"" + shadowOf(dialog).getTitle() + "\": " + shadowOf(dialog).getMessage()
                    + " [" + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText()
                    + "] [" + dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText() + "]");
        } else {
            System.out.println("Nothing opened; the spinner is "
                    + (splash.progressBar.getVisibility() == View.VISIBLE ? "shown" : "hidden"));
        }
    }

    /**
     * Lets the splash's 2 s delay pass, then runs the main looper until a screen or a dialog opens,
     * for at most the given time. Returns the started screen's intent, or null.
     */
    static Intent awaitAnswer(SplashActivity splash, long millis) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // idleFor advances the looper's clock 2 s at once, running whatever the splash scheduled
        // within that time without waiting 2 s of real time.
        looper.idleFor(Duration.ofSeconds(2));
        // The update clause sleeps 20 ms between passes, giving the server and any work off the
        // main thread real time. The loop ends after millis of wall-clock time.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
            // idle runs only what is due now, such as a result posted back to the main thread.
            looper.idle();
            Intent next = shadowOf(splash).getNextStartedActivity();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // A dialog counts only while it is showing, so one already dismissed doesn't end the
            // wait. On a dialog the method still returns null, and callers fetch the dialog
            // themselves.
            if (next != null || (dialog != null && dialog.isShowing())) return next;
        }
        return null;
    }

    /**
     * Walks the tree depth first and prints the text of each visible TextView, buttons included,
     * since Button extends TextView. A hidden group is skipped with all its children.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
