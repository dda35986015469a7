/*
 * Stands in for the app's server in tests: MockWebServer is registered as the JVM's HTTP proxy and
 * answers each request by its path from the answers map. Before each test, startProxy installs the
 * dispatcher, starts the server and sets the proxy properties. Afterwards, stopProxy clears them
 * and shuts the server down. Tests fill answers before the app sends anything, then read what was
 * sent with request() and drive Robolectric screens with the static helpers.
 */
package com.example.administrator.identity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The app's server played by MockWebServer as the JVM's http proxy, answering by path; and screen helpers. */
public abstract class ServerTest {

    protected final MockWebServer server = new MockWebServer();
    /** Path of a request -> body of its answer; other paths get a 404. */
    protected final Map<String, String> answers = new HashMap<>();

    @Before
    public void startProxy() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String body = answers.get(path(request));
                return body == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(body);
            }
        });
        server.start();
        // Clients that follow the JVM's default proxy selector now send plain http requests to
        // this server, whatever host their URL names.
        System.setProperty("http.proxyHost", server.getHostName());
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    @After
    public void stopProxy() throws Exception {
        // Cleared before shutdown so that no later code in this JVM is routed to a closed port.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.shutdown();
    }

    private static String path(RecordedRequest request) {
        return URI.create(request.getRequestLine().split(" ")[1]).getPath();
    }

    /** The form body of the next request to this path. */
    protected String request(String path) throws InterruptedException {
        // Requests to other paths are taken and dropped, so a later call cannot see them. Each
        // wait lasts up to 5 seconds, and the assertion fails if nothing arrives.
        while (true) {
            RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
            assertNotNull("no request to " + path, request);
            if (path(request).equals(path)) {
                return request.getBody().readUtf8();
            }
        }
    }

    /** Runs the main looper, then again until the condition holds. */
    protected static void until(BooleanSupplier condition) throws InterruptedException {
        // The check allows up to 250 rounds with a 20 ms sleep, about 5 seconds, before failing.
        // idle() runs tasks posted to the main thread, such as callbacks posted from network
        // threads.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met");
    }

    /** Starts a screen with extras given as key, value, ... */
    protected static <T extends Activity> ActivityController<T> open(Class<T> type, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        // Extras are read in pairs, so open(X.class, "id", "7") puts "id"="7". An odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        // setup() takes the screen through create, start and resume, and makes it visible.
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The next screen that this one started, which must be of the given type. */
    protected static Intent opens(Activity activity, Class<?> type) {
        // The intent is removed from the shadow's queue, so a second call returns the one after
        // it. If no activity was started, this is null and the next line throws.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    protected static String text(Activity activity, int id) {
        // The view must be a TextView or a subclass of it, such as EditText or Button, or the cast
        // throws.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }
}
