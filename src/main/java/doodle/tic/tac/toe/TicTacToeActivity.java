/*
 * Runs a tic-tac-toe game as an HTML page in a WebView, choosing the page and toast offset from
 * the screen's pixel height in onCreate. The page calls into the activity through two JavaScript
 * bridges, "myfunctiomarket" for opening links and "Android" for the rest. Through "Android" it
 * saves and loads a caret-separated status string in private preferences, asks for connectivity,
 * shows toasts and closes the activity. Results go back to the page by loading "javascript:" URLs
 * on the UI thread. The appnext bubble appears two seconds after start and after every third
 * toast. Back either hides the bubble or starts GetJson's exit dialog.
 */
package doodle.tic.tac.toe;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.appnext.appnextsdk.Appnext;

import java.util.ArrayList;
import java.util.List;

public class TicTacToeActivity extends Activity {
    public Animation anim;
    Context context;
    Dialog dialog;
    WebView webview;
    int InterstitialAdShow = 0;
    /**
     * Vertical offset in pixels for bridge toasts, set in onCreate to match the layout chosen for
     * the screen height.
     */
    int Poz = 0;
    /**
     * Starts at 1 and is raised before the check in androidToastJS, so the 2nd, 5th, 8th and later
     * every-third toasts trigger the ad.
     */
    int counter = 1;
    final Context myApp = this;
    /**
     * Holds the status string last read from preferences, with "^on" or "^off" appended before it
     * is handed to the page.
     */
    String myMem = "";
    String net = "";
    String network = "";
    /**
     * Stays 1 until the first status load reaches the page, so that load calls loadsharedpref and
     * every later one calls loadsharedprefnew.
     */
    int welcomepopo = 1;
    Appnext appnext = null;
    /**
     * Static so GetJson can fill it and its click handlers can read it; each exit-dialog fetch
     * replaces it.
     */
    static List<ExitPropsBean> apps = new ArrayList<ExitPropsBean>();
    boolean adshown = false;

    /**
     * Reached through displayInterstitial; it shows the appnext bubble, the same call onCreate
     * makes after its two-second delay.
     */
    void crazyads(){

        appnext.showBubble();
    }


    public class MyJavaScriptInterface2 {

        @JavascriptInterface
        public void openAndroidDialog(String url) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse(url));
            startActivity(browserIntent);
        }


    }


    /**
     * The bridge the page sees as "Android". Its methods are called off the UI thread, so anything
     * that touches the WebView is posted with runOnUiThread.
     */
    public class JavaScriptInterface {
        Context mContext;

        JavaScriptInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void FromHtmlLoad() {
            LoadPreferences();
        }

        @JavascriptInterface
        public void FromHtmlLoadNetH() {
            LoadNetStatH();
        }

        @JavascriptInterface
        public void FromHtmlLoadNetM() {
            LoadNetStatM();
        }

        @JavascriptInterface
        public void FromHtmlLoadNetX() {
            LoadNetStatX();
        }

        /**
         * Saves and then reloads at once, so the page receives the new string through
         * loadsharedprefnew; androidSavePrefX1 saves without notifying the page.
         */
        @JavascriptInterface
        public void androidSavePrefX(String data){
            SavePreferences("status", data);
            LoadPreferences();
        }

        @JavascriptInterface
        public void androidSavePrefX1(String data){
            SavePreferences("status", data);
        }


        @JavascriptInterface
        public void androidToastJS(final String str) {

            Toast toast = Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT);

            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, Poz);
            toast.show();
            counter++;
            // every third toast shows an ad shortly afterwards
            if (counter % 3 == 0) {
                // Waits 1500 ms after the toast, then runs displayInterstitial on the UI thread.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                displayInterstitial();
                            }
                        });
                    }
                }, 1500);
            }

        }


        @JavascriptInterface
        public void exitTTGame() {
            TicTacToeActivity.this.finish();
        }

        @JavascriptInterface
        public void exitTTGameInterstital() {
            InterstitialAdShow = 1;
            TicTacToeActivity.this.finish();
        }
        /**
         * Evaluates the given text as script in the page. onKeyDown uses this round trip for the
         * menu key, so the page calls back here and showPopup() is then loaded.
         */
        @JavascriptInterface
        public void runTheScript(final String data) {
            runOnUiThread(new Runnable() {
                public void run() {
                    webview.loadUrl("javascript:" + data);
                }
            });
        }
    }


    /**
     * The three LoadNetStat methods differ only in the page function they call, loadNetStatH,
     * loadNetStatM or loadNetStatX, each passing "on" or "off".
     */
    private void LoadNetStatH() {
        net = String.valueOf(isNetworkAvailable());
        if (net == "true") {
            network = "on";
        } else {
            network = "off";
        }
        runOnUiThread(new Runnable() {
            public void run() {

                webview.loadUrl("javascript:loadNetStatH('" + network + "')");
            }
        });
    }

    private void LoadNetStatM() {
        net = String.valueOf(isNetworkAvailable());
        if (net == "true") {
            network = "on";
        } else {
            network = "off";
        }
        runOnUiThread(new Runnable() {
            public void run() {

                webview.loadUrl("javascript:loadNetStatM('" + network + "')");
            }
        });
    }

    private void LoadNetStatX() {
        net = String.valueOf(isNetworkAvailable());
        if (net == "true") {
            network = "on";
        } else {
            network = "off";
        }
        runOnUiThread(new Runnable() {
            public void run() {

                webview.loadUrl("javascript:loadNetStatX('" + network + "')");
            }
        });
    }

    /**
     * Reads the "status" entry and uses the fixed default string when nothing is stored. Always
     * finishes in LoadShPref, which hands the string to the page.
     */
    private void LoadPreferences() {

        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        myMem = settings.getString("status", "");

        if (myMem == "") {
            myMem = "0^0^0^0^0^0^0^0^0^0^0^0^0^0^0^show^on^xx";
        }

        int posit = myMem.indexOf("xx");
        int posity = myMem.indexOf("yy");

        // older saved data lacks the trailing markers
        if (posit == -1 && posity == -1) {
            // For example, a stored "1^2" becomes "1^2^show^on^xx" and is saved, so this upgrade
            // runs only once for that data.
            myMem = myMem + "^show^on^xx";
            SavePreferences("status", myMem);
            LoadShPref();
        } else {
            LoadShPref();

        }


    }


    private void LoadShPref() {
        net = String.valueOf(isNetworkAvailable());
        if (net == "true") {
            network = "on";
        } else {
            network = "off";
        }
        // The network suffix is only appended in memory and never saved, so the page gets, for
        // example, "...^on^xx^off" when offline.
        myMem = myMem + "^" + network;
        if (welcomepopo == 1) {
            runOnUiThread(new Runnable() {
                public void run() {
                    webview.loadUrl("javascript:loadsharedpref('" + myMem + "')");
                    welcomepopo = 2;
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                public void run() {
                    webview.loadUrl("javascript:loadsharedprefnew('" + myMem + "')");
                }
            });
        }

    }


    private void SavePreferences(String key, String value) {
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Gives the initial WebView scale in percent that fits a design width to the screen width. For
     * a 1080-pixel width and 360, 1080 / 360 = 3.0 gives 300, so the 360-unit page fills the
     * screen.
     */
    private int getScale(Double num) {
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        Double val = display.getWidth() / num;
        val = val * 100d;
        return val.intValue();
    }

    /**
     * Counts the device as online whenever any active network info exists; the connected state is
     * not checked.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }


    public void displayInterstitial() {
       crazyads();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Display display = getWindowManager().getDefaultDisplay();
        int height = display.getHeight();
        int width = display.getWidth();
        appnext = new Appnext(this);
        appnext.setAppID("YOUR_APPNEXT_APP_ID");


        new Handler().postDelayed(new Runnable() {
            public void run() {
                appnext.showBubble();
            }
        }, 2000);


        // The pulse used by the exit-dialog tiles: scale down to 90% around the view's centre over
        // 300 ms, then back again, forever.
        anim = new ScaleAnimation(1f, 0.9f, 1f, 0.9f, //Start and end values for the X and Y axis scaling
                Animation.RELATIVE_TO_SELF, 0.5f, //Pivot point of X scaling
                Animation.RELATIVE_TO_SELF, 0.5f); //Pivot point of Y scaling
        anim.setDuration(300);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE); //Repeat animation indefinitely
        anim.setRepeatMode(Animation.REVERSE); //Reverse animation at the end so the view scales back


        webview = findViewById(R.id.webview);
        webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webview.setVerticalScrollBarEnabled(false); // disable vertical scroll bar
        webview.setHorizontalScrollBarEnabled(false); // disable horizontal scroll bar


        // Clearing cache, history and form data on each start makes the bundled pages load fresh.
        webview.clearCache(true);
        webview.clearHistory();
        webview.clearFormData();

        /**
         * Rate Us
         */
        AppRater.app_launched(TicTacToeActivity.this);

        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        // Branches are taken by pixel height: up to 320, 321 to 480, and 481 to 854 pick fixed
        // pages. Taller screens choose by width/height ratio, for example 1080x1920 gives 0.5625
        // and indexx.html, while 1200x1920 gives 0.625 and indexxs.html.
        if (height <= 320) {
            //QVGA
            webview.loadUrl("file:///android_asset/www/index_QVGA.html");
            Poz = 120;
        } else if (height > 320 && height <= 480) {
            //HVGA
            webview.loadUrl("file:///android_asset/www/index_HVGA.html");
            Poz = 150;
        } else if (height >= 480 && height <= 854) {
            //VGA
            webview.loadUrl("file:///android_asset/www/index.html");
            Poz = 270;

        } else {
            //360 is the design width
            float aspectRatio = (float) width / height;
            if (aspectRatio <= 0.62) {
                webview.setPadding(0, 0, 0, 0); // in pixels left, top, right, bottom
                webview.setInitialScale(getScale(360.0d));
                webview.loadUrl("file:///android_asset/www/indexx.html");
                Poz = 350;
            } else {
                webview.setPadding(0, 0, 0, 0); // in pixels left, top, right, bottom
                webview.setInitialScale(getScale(360.0d));
                webview.loadUrl("file:///android_asset/www/indexxs.html");
                Poz = 300;
            }

        }

        // These names are the objects the page's scripts call, myfunctiomarket.openAndroidDialog
        // and Android.*.
        webview.addJavascriptInterface(new MyJavaScriptInterface2(), "myfunctiomarket");
        webview.addJavascriptInterface(new JavaScriptInterface(this), "Android");


    }


    @Override
    protected void onDestroy() {
        // The WebView's child views are removed and it is destroyed before the superclass
        // teardown, which releases its resources with the activity.
        webview.removeAllViews();
        webview.destroy();
        super.onDestroy();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true for menu and back consumes them, so back never finishes the activity by
        // default; only the exit dialog or the bridge's exit methods do.
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            runOnUiThread(new Runnable() {
                public void run() {
                    webview.loadUrl("javascript:Android.runTheScript('showPopup()')");
                }
            });
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            runOnUiThread(new Runnable() {
                public void run() {
                    // A visible bubble takes the first back press; only when it is hidden does
                    // back fetch the app list and open the exit dialog.
                    if (appnext.isBubbleVisible()) {
                        appnext.hideBubble();
                    } else {
                        new GetJson(TicTacToeActivity.this).execute(apps);
                    }
                }
            });
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }


    @Override
    public void onResume() {
        super.onResume();
    }
}
