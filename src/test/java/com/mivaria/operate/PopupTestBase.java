/*
 * A Robolectric base that plays the game host. Each test gets a fresh loopback HTTP server, a real
 * Activity, and DLLImplApk initialised with the test itself as the Provider. The server records
 * every decoded form body and replies with the current status and answer, which tests set before
 * calling login(). login() then waits until the network reply is posted to the paused main looper.
 * stopHost logs out so no popup outlives its test.
 */
package com.mivaria.operate;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.mivaria.operate.dll.DLLImplApk;
import com.mivaria.operate.impl.provider.ImplApiProvider;
import com.mivaria.operate.impl.provider.ImplUserModel;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays the host as the game does: a loopback server answers ad-layerPopup with {@link #answer},
 * and the test is the provider that DLLImplApk is started with.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PopupTestBase implements DLLImplApk.Provider {

    /**
     * The server thread adds to this list while the test reads it, hence a concurrent list; status
     * and answer are volatile for the same reason.
     */
    protected final List<Map<String, String>> requests = new CopyOnWriteArrayList<>();
    protected final List<String> events = new ArrayList<>();
    protected volatile int status = 200;
    protected volatile String answer;
    protected Activity activity;
    protected boolean activityGone;
    protected String uid = "42";
    private HttpServer server;

    @Before
    public void startHost() throws Exception {
        // Port 0 lets the system choose a free port.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/ad-layerPopup", exchange -> {
            Map<String, String> form = new HashMap<>();
            // Splits on '&', then on the first '='; only values are URL-decoded.
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                form.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
            }
            requests.add(form);
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // Host, port and a trailing slash, as baseUrl requires.
        ImplApiProvider.baseUrl = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // init takes this activity's application context and starts the time machine, whose ticks
        // run only when a test advances the looper.
        DLLImplApk.singleton().init(activity, this);
    }

    @After
    public void stopHost() {
        // Discards the shown popup so its dialog does not leak into the next test.
        DLLImplApk.singleton().onLogout();
        server.stop(0);
    }

    protected static String list(String... popups) {
        return "{\"code\":0,\"data\":{\"list\":[" + String.join(",", popups) + "]}}";
    }

    /**
     * Logs the account in on uid 42 and waits until the server's answer has been handled.
     */
    protected void login(String account) throws InterruptedException {
        ImplUserModel user = new ImplUserModel();
        user.uid = "42";
        user.account = account;
        user.token = "token-" + account;
        // Flushes leftover main-thread work first, so the wait below ends only on this login's
        // reply.
        shadowOf(getMainLooper()).idle();
        DLLImplApk.singleton().onLogin(user);
        // Polls at most 500 × 10 ms, about five seconds, while the looper stays idle. The reply
        // posted from Request's worker makes the looper busy and ends the wait early.
        for (int i = 0; i < 500 && shadowOf(getMainLooper()).isIdle(); i++) {
            Thread.sleep(10);
        }
        // Runs that posted reply on the main thread.
        shadowOf(getMainLooper()).idle();
    }

    protected static void advance(int seconds) {
        // Moves the paused clock forward and runs every tick and delayed task that falls due
        // within that span.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Override
    public boolean isPortrait() {
        return true;
    }

    @Override
    public String getUid() {
        return uid;
    }

    @Override
    public Activity gameActivity() {
        // Tests set activityGone to simulate a host with no activity.
        return activityGone ? null : activity;
    }

    @Override
    public void reportEvent(String event, String propertiesJson) {
        events.add(event + " " + propertiesJson);
    }
}
