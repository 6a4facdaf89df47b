/*
 * Gives every test a local HTTP server of its own on a free port and points the app at it through
 * the "xiot.server" property that Connection.server reads. Each posted form is decoded and added
 * to posts, and the answer is looked up in replies by the form's "funcion". Subclasses store a
 * user with user, start screens with start, and then use waitFor and the helpers built on it,
 * posted, toastAfter and started, to run the main looper until the app's background requests have
 * come back.
 */
package proyecto.xiot;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import org.robolectric.RuntimeEnvironment;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Runs the app against a small local HTTP server of the tests' own that records every form posted. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Added to from the server's handler thread while tests read it, so it is a synchronized list
     * and every iteration over it holds its lock.
     */
    protected final List<Map<String, String>> posts = Collections.synchronizedList(new ArrayList<>());
    /** The JSON answered to each "funcion"; any other call gets state "false". */
    protected final Map<String, String> replies = new ConcurrentHashMap<>();
    protected final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, read back when the property is set below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/services", exchange -> {
            Map<String, String> form = new HashMap<>();
            // The body is split into pairs at '&' and each pair at its first '='; e.g.
            // "funcion=login&password=1234" becomes {funcion=login, password=1234}, and a pair
            // without '=' maps to "".
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            posts.add(form);
            byte[] body = replies.getOrDefault(form.get("funcion"), "{\"state\":\"false\",\"message\":\"No\"}").getBytes(StandardCharsets.UTF_8);
            // Every answer is status 200 with its exact length; to make a request fail, tests call
            // stopServer instead.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // Set only after start so the real port is known, and before any screen is started, as
        // each screen builds its URL from the property when it posts.
        System.setProperty("xiot.server", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    protected void user(int id, String rol) {
        app.getSharedPreferences("MiUsuario", Context.MODE_PRIVATE).edit().putInt("ID_USER", id).commit();
        app.getSharedPreferences("MiRol", Context.MODE_PRIVATE).edit().putString("ROL", rol).commit();
    }

    protected <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup takes the activity through creation up to resumed and visible, so its onCreate
        // requests are already on their way when it returns.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(app, screen));
    }

    /** Runs the main looper until the condition holds, while the app's background tasks answer. */
    protected void waitFor(BooleanSupplier condition) {
        // Each round runs the main-thread tasks posted so far, then sleeps so background threads
        // can answer; after 10 seconds without the condition, the test fails.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    /** The latest form posted with this funcion, waiting for it. */
    protected Map<String, String> posted(String funcion) {
        waitFor(() -> count(funcion) > 0);
        synchronized (posts) {
            // The loop has no end test because waitFor has ensured at least one match; searching
            // from the end returns the latest one.
            for (int i = posts.size() - 1; ; i--) if (funcion.equals(posts.get(i).get("funcion"))) return posts.get(i);
        }
    }

    protected int count(String funcion) {
        synchronized (posts) {
            return (int) posts.stream().filter(p -> funcion.equals(p.get("funcion"))).count();
        }
    }

    protected String toastAfter(Runnable action) {
        // Clearing first stops a toast from an earlier step from being taken as the answer to this
        // action.
        ShadowToast.reset();
        action.run();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    protected Intent started(Activity from) {
        // peekNextStartedActivity only looks, while getNextStartedActivity consumes the intent, so
        // the next call sees the activity started after it.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    protected void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    /** The drawable resource a view's background was made from, 0 for none. */
    protected int background(Activity screen, int id) {
        android.graphics.drawable.Drawable drawable = screen.findViewById(id).getBackground();
        // getCreatedFromResId gives the drawable resource id, compared by the tests against
        // R.drawable values.
        return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
    }

    protected boolean shown(Activity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
