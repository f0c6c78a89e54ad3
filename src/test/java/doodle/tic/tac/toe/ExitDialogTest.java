/*
 * Tests the back key on TicTacToeActivity. The first press hides a visible ad bubble. Otherwise
 * the press fetches an app list from the URL in the system property exitapps.url and shows an exit
 * dialog with four apps and cancel and exit buttons. A local HttpServer serves the JSON and icon
 * files from stubs/exitapps, and AsyncTasks are forced to run inline so downloads finish within
 * the key press. Further tests check that an unreachable server, an empty list and a non-JSON
 * reply all leave the game running.
 */
package doodle.tic.tac.toe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExitDialogTest {
    private static final Path EXIT_APPS = Path.of("stubs/exitapps");
    private HttpServer server;

    @Before
    public void runTasksToTheEnd() {
        // InlineExecutorService runs each AsyncTask's background work on the calling thread, so
        // the list and icon downloads are done before pressBack idles the looper.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
    }

    @After
    public void stopServer() {
        // Clearing the property after each test keeps a later test from pointing at a stopped
        // server.
        System.clearProperty("exitapps.url");
        if (server != null) {
            server.stop(0);
        }
    }

    private void serve(int port, HttpHandler handler) throws IOException {
        // With port 0 the system picks a free port, and getAddress then reports the real port,
        // which goes into exitapps.url.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", handler);
        server.start();
        System.setProperty("exitapps.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/apps.json");
    }

    private static TicTacToeActivity pressBack(TicTacToeActivity activity) {
        // onKeyDown is called directly, and the idle runs the work it posted, such as
        // onPostExecute callbacks and dialog shows.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void backHidesTheBubbleElseOpensTheExitDialogWithTheServedApps() throws Exception {
        List<ExitPropsBean> apps;
        try (Reader json = Files.newBufferedReader(EXIT_APPS.resolve("apps.json"))) {
            apps = new Gson().fromJson(json, new TypeToken<List<ExitPropsBean>>() { }.getType());
        }
        // The server must listen on the port written into the icon URLs of apps.json, so it takes
        // that port from the first entry. Each request path, minus its leading slash, names a file
        // under stubs/exitapps.
        serve(new URL(apps.get(0).getImage()).getPort(), exchange -> {
            byte[] body = Files.readAllBytes(EXIT_APPS.resolve(exchange.getRequestURI().getPath().substring(1)));
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        TicTacToeActivity activity = Robolectric.buildActivity(TicTacToeActivity.class).setup().get();

        activity.appnext.showBubble();
        pressBack(activity);
        // With the bubble showing, the first back press only hides it and opens no dialog.
        assertFalse(activity.appnext.isBubbleVisible());
        assertNull(ShadowDialog.getLatestDialog());

        pressBack(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The slots are filled in list order: entry i gives slot i its name and icon, and a
        // non-null drawable shows that the icon download finished.
        int[] icons = {R.id.app1, R.id.app2, R.id.app3, R.id.app4};
        int[] names = {R.id.app1name, R.id.app2name, R.id.app3name, R.id.app4name};
        for (int i = 0; i < 4; i++) {
            assertEquals(apps.get(i).getName(), ((TextView) dialog.findViewById(names[i])).getText().toString());
            assertNotNull(((ImageView) dialog.findViewById(icons[i])).getDrawable());
        }
        // Tapping the third icon opens the url of entry 2.
        dialog.findViewById(R.id.app3).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(apps.get(2).getUrl(), intent.getDataString());

        dialog.findViewById(R.id.cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // Cancel only dismisses the dialog. A fresh back press then opens another dialog, whose
        // exit button finishes the activity.
        assertFalse(activity.isFinishing());

        pressBack(activity);
        ShadowDialog.getLatestDialog().findViewById(R.id.exit).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backWithNoServerLeavesTheGameRunning() throws Exception {
        int freePort;
        // Binding port 0 and then closing the socket leaves a port with nothing listening, so the
        // list fetch fails with a refused connection.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            freePort = socket.getLocalPort();
        }
        System.setProperty("exitapps.url", "http://127.0.0.1:" + freePort + "/apps.json");
        TicTacToeActivity activity = pressBack(Robolectric.buildActivity(TicTacToeActivity.class).setup().get());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aShortOrBrokenListLeavesTheGameUsable() throws Exception {
        // The one-element array lets the handler's reply change between presses.
        String[] served = {"[]"};
        serve(0, exchange -> {
            byte[] body = served[0].getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        TicTacToeActivity activity = pressBack(Robolectric.buildActivity(TicTacToeActivity.class).setup().get());
        // Even an empty list opens the dialog, and its cancel button still works.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        served[0] = "<html>Server error</html>";
        pressBack(activity);
        // The non-JSON reply opens no new dialog, so the latest one is still the cancelled first
        // one, and the activity does not finish.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertFalse(activity.isFinishing());
    }
}
