/*
 * Drives AppRater through repeated launches of TicTacToeActivity, each of which counts as one app
 * launch, and reads the dialogs back through ShadowAlertDialog. The preferences persist between
 * launches within one test. One test follows the Rate path, and the other follows Later and then
 * No thanks. Each test checks that a stopped prompt creates no dialog by finding the latest dialog
 * unchanged.
 */
package doodle.tic.tac.toe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {

    private static TicTacToeActivity launch() {
        return Robolectric.buildActivity(TicTacToeActivity.class).setup().get();
    }

    /**
     * performClick runs the dialog's handler, and idling the main looper then runs whatever the
     * click posted before the test goes on.
     */
    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void thirdLaunchAsksAndRateOpensTheStoreOnce() {
        launch();
        launch();
        // Two launches leave the count at 2, below the threshold of 3, so no dialog exists yet.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        TicTacToeActivity activity = launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The URI carries the app's package name after details?id=.
        assertEquals(Uri.parse("market://details?id=doodle.tic.tac.toe"), intent.getData());

        launch();
        // The latest dialog is the same instance, so the fourth launch created none, because Rate
        // set the stop flag.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void laterAsksAgainAndNoThanksStopsAsking() {
        launch();
        launch();
        launch();
        AlertDialog later = ShadowAlertDialog.getLatestAlertDialog();
        click(later, AlertDialog.BUTTON_NEUTRAL);

        TicTacToeActivity activity = launch();
        AlertDialog noThanks = ShadowAlertDialog.getLatestAlertDialog();
        // Later stored nothing, so the fourth launch builds a fresh dialog.
        assertNotSame(later, noThanks);
        click(noThanks, AlertDialog.BUTTON_NEGATIVE);
        // No thanks only stops the prompt and starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        launch();
        assertSame(noThanks, ShadowAlertDialog.getLatestAlertDialog());
    }
}
