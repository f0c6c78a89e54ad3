/*
 * Tests TicTacToeActivity's WebView page and the Java objects it exposes to the page's script as
 * Android and myfunctiomarket. The helpers read the last URL the WebView loaded, which shows both
 * page loads and javascript: calls into the page. They also fetch the registered bridge objects so
 * the tests can call them as the page would. The tests cover the page chosen per screen, saved
 * game status, toast and bubble timing, the menu key, network state, exit and store links, and the
 * annotation every public bridge method needs.
 */
package doodle.tic.tac.toe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TicTacToeActivityTest {

    private static TicTacToeActivity start() {
        return Robolectric.buildActivity(TicTacToeActivity.class).setup().get();
    }

    private static String lastUrl(TicTacToeActivity activity) {
        return shadowOf(activity.webview).getLastLoadedUrl();
    }

    private static TicTacToeActivity.JavaScriptInterface android(TicTacToeActivity activity) {
        return (TicTacToeActivity.JavaScriptInterface) shadowOf(activity.webview).getJavascriptInterface("Android");
    }

    @Test
    public void launchLoadsThePageForTheScreenAndShowsTheBubbleAfterTwoSeconds() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The launcher intent must resolve to this activity, which proves it is the app's entry
        // point.
        assertEquals(TicTacToeActivity.class.getName(), app.getPackageManager().resolveActivity(launcher, 0).activityInfo.name);

        // Each row pairs Robolectric qualifiers for screen width, height and, optionally, density
        // with the asset page the activity must load on that screen.
        String[][] screens = {
                {"w320dp-h320dp", "index_QVGA.html"},
                {"w320dp-h470dp", "index_HVGA.html"},
                {"w480dp-h800dp", "index.html"},
                {"w360dp-h640dp-xhdpi", "indexx.html"},
                {"w800dp-h1280dp", "indexxs.html"}};
        TicTacToeActivity activity = null;
        for (String[] screen : screens) {
            RuntimeEnvironment.setQualifiers(screen[0]);
            activity = start();
            assertEquals("file:///android_asset/www/" + screen[1], lastUrl(activity));
            // Opening the asset proves the chosen page exists, because open throws IOException
            // otherwise.
            activity.getAssets().open("www/" + screen[1]).close();
        }

        // The activity from the last loop shows the bubble only after two seconds of main looper
        // time.
        assertFalse(activity.appnext.isBubbleVisible());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(activity.appnext.isBubbleVisible());
    }

    @Test
    public void statusIsSentToThePageAndSaved() {
        TicTacToeActivity activity = start();
        SharedPreferences saved = activity.getPreferences(Context.MODE_PRIVATE);
        TicTacToeActivity.JavaScriptInterface android = android(activity);

        android.FromHtmlLoad();
        // With nothing saved, loadsharedpref receives fifteen zero fields followed by show, on and
        // xx, and every status sent here carries one more trailing field.
        assertEquals("javascript:loadsharedpref('0^0^0^0^0^0^0^0^0^0^0^0^0^0^0^show^on^xx^on')", lastUrl(activity));

        android.androidSavePrefX1("1^2^3");
        // androidSavePrefX1 stores the string as given and sends nothing new to the page.
        assertEquals("1^2^3", saved.getString("status", null));
        assertEquals("javascript:loadsharedpref('0^0^0^0^0^0^0^0^0^0^0^0^0^0^0^show^on^xx^on')", lastUrl(activity));

        // Saved data from before the markers gets them appended, and later loads use loadsharedprefnew.
        android.FromHtmlLoad();
        // Here 1^2^3 gains ^show^on^xx in storage, and the page gets that value with a further
        // ^on.
        assertEquals("1^2^3^show^on^xx", saved.getString("status", null));
        assertEquals("javascript:loadsharedprefnew('1^2^3^show^on^xx^on')", lastUrl(activity));

        // androidSavePrefX both stores the new status and sends it straight back to the page.
        android.androidSavePrefX("0^0^0^show^hide^yy");
        assertEquals("0^0^0^show^hide^yy", saved.getString("status", null));
        assertEquals("javascript:loadsharedprefnew('0^0^0^show^hide^yy^on')", lastUrl(activity));
    }

    @Test
    public void theBubbleFollowsTheSecondToastAndEveryThirdOneFromThere() {
        TicTacToeActivity activity = start();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        looper.idleFor(Duration.ofSeconds(2));
        // The launch bubble is hidden first so that only bubbles triggered by toasts are counted.
        activity.appnext.hideBubble();

        for (int toast = 1; toast <= 8; toast++) {
            android(activity).androidToastJS("Draw " + toast);
            assertEquals("Draw " + toast, ShadowToast.getTextOfLatestToast());
            looper.idleFor(Duration.ofMillis(1500));
            // toast % 3 == 2 holds for toasts 2, 5 and 8, so the bubble must show 1.5 seconds
            // after exactly those toasts and stay hidden after the rest.
            assertEquals("after toast " + toast, toast % 3 == 2, activity.appnext.isBubbleVisible());
            activity.appnext.hideBubble();
        }
    }

    @Test
    public void menuKeyRunsShowPopupThroughThePage() {
        TicTacToeActivity activity = start();
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        // The menu key does not call showPopup directly. It routes the call through the bridge's
        // runTheScript, which then loads it as a javascript: URL.
        assertEquals("javascript:Android.runTheScript('showPopup()')", lastUrl(activity));

        android(activity).runTheScript("showPopup()");
        assertEquals("javascript:showPopup()", lastUrl(activity));
    }

    @Test
    public void networkStateGoesToEachCallback() {
        TicTacToeActivity activity = start();
        TicTacToeActivity.JavaScriptInterface android = android(activity);
        for (String state : new String[] {"on", "off"}) {
            // Each of the three loaders reports on while a network is active. Clearing the active
            // network info makes the next round report off.
            android.FromHtmlLoadNetH();
            assertEquals("javascript:loadNetStatH('" + state + "')", lastUrl(activity));
            android.FromHtmlLoadNetM();
            assertEquals("javascript:loadNetStatM('" + state + "')", lastUrl(activity));
            android.FromHtmlLoadNetX();
            assertEquals("javascript:loadNetStatX('" + state + "')", lastUrl(activity));
            shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        }
    }

    @Test
    public void exitCallsFinishAndMoreGamesOpensTheStore() {
        TicTacToeActivity activity = start();
        TicTacToeActivity.MyJavaScriptInterface2 market =
                (TicTacToeActivity.MyJavaScriptInterface2) shadowOf(activity.webview).getJavascriptInterface("myfunctiomarket");
        // openAndroidDialog opens its argument with a view intent, here a store search.
        market.openAndroidDialog("market://search?q=games");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("market://search?q=games"), intent.getData());

        android(activity).exitTTGame();
        assertTrue(activity.isFinishing());
        // A second activity is needed because the first is already finishing.
        TicTacToeActivity other = start();
        android(other).exitTTGameInterstital();
        assertTrue(other.isFinishing());
    }

    @Test
    public void everyPublicBridgeMethodIsExposedToThePage() {
        // From API 17 on, Android exposes only methods annotated with @JavascriptInterface to the
        // page. Only methods declared on the two bridge classes are checked, and a public one
        // without the annotation fails with its name as the message.
        for (Class<?> bridge : new Class<?>[] {TicTacToeActivity.JavaScriptInterface.class, TicTacToeActivity.MyJavaScriptInterface2.class}) {
            for (Method method : bridge.getDeclaredMethods()) {
                if (Modifier.isPublic(method.getModifiers())) {
                    assertNotNull(method.getName(), method.getAnnotation(JavascriptInterface.class));
                }
            }
        }
    }
}
