/*
 * Keeps a launch counter and a stop flag in the private preferences file "apprater", and
 * app_launched, called once per launch, adds one to the counter and opens a three-button dialog
 * once the count reaches the threshold. Rate opens the store page and sets the flag, and No thanks
 * only sets the flag. Later sets nothing, so the dialog comes back on every later launch.
 */
package doodle.tic.tac.toe;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Asks the player to rate the game, from the third launch on, until the player has rated it or
 * declined.
 */
public class AppRater {
    private static final int LAUNCHES_UNTIL_PROMPT = 3;

    public static void app_launched(final Context mContext) {
        final SharedPreferences prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        // Once the flag is set, the counter is never read or written again.
        if (prefs.getBoolean("dontshowagain", false)) {
            return;
        }
        long launchCount = prefs.getLong("launch_count", 0) + 1;
        // The count is written before the threshold check, so launches 1 and 2 store 1 and 2 and
        // return, and launch 3 stores 3 and shows the dialog. commit writes synchronously.
        prefs.edit().putLong("launch_count", launchCount).commit();
        if (launchCount < LAUNCHES_UNTIL_PROMPT) {
            return;
        }
        new AlertDialog.Builder(mContext)
                .setTitle("Rate Tic Tac Toe")
                .setMessage("If you enjoy the game, please take a moment to rate it. Thanks for your support!")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The store page is addressed by this app's own package name.
                        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mContext.getPackageName())));
                        prefs.edit().putBoolean("dontshowagain", true).commit();
                    }
                })
                .setNeutralButton("Later", null)
                .setNegativeButton("No thanks", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean("dontshowagain", true).commit();
                    }
                })
                .show();
    }
}
