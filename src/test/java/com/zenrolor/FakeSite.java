/*
 * Serves canned HTTP replies as a JUnit rule. before starts a JDK HttpServer on localhost at
 * BASEURL's port, and after stops it, so every test starts with empty maps. answer and slow fill
 * maps keyed by raw path and query, and the handler looks up each request by the same key. The
 * class also holds static helpers shared by the tests: JSON builders for e-paper posts, choosing a
 * toolbar menu item, and polling the main looper.
 */
package com.zenrolor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;

/** The site at BuildConfig.BASEURL, served during each test: each URL answers what the test put there, any other 404. */
public class FakeSite extends ExternalResource {

    /**
     * ConcurrentHashMap is used because server threads read these maps while the test thread may
     * be writing to them mid-test.
     */
    private final Map<String, byte[]> bodies = new ConcurrentHashMap<>();
    private final Map<String, Long> delays = new ConcurrentHashMap<>();
    private HttpServer server;

    @Override
    protected void before() throws IOException {
        // Only the port is taken from BASEURL, and the host is always localhost. A backlog of 0
        // leaves the queue length to the system default.
        server = HttpServer.create(new InetSocketAddress("localhost", URI.create(BuildConfig.BASEURL).getPort()), 0);
        server.createContext("/", exchange -> {
            String key = exchange.getRequestURI().toString();
            try {
                // The delay runs before the lookup, so a slowed URL also delays its 404.
                Thread.sleep(delays.getOrDefault(key, 0L));
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            byte[] body = bodies.get(key);
            // A length of -1 tells HttpServer that no body follows.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        // With a cached pool, exchanges can run on separate threads, so a slowed image does not
        // hold back the page's JSON.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** Answers url with body; single quotes in body stand for double quotes. */
    public FakeSite answer(String url, String body) {
        // Every apostrophe is swapped, so a body passed here cannot contain a literal single
        // quote. The result is sent as UTF-8.
        return answer(url, body.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
    }

    /** Answers url with body, or with 404 where body is null. */
    public FakeSite answer(String url, byte[] body) {
        if (body == null) {
            // Removing the entry turns the URL back to a 404 mid-test, which is how EpaperTest
            // makes a refresh fail.
            bodies.remove(key(url));
        } else {
            bodies.put(key(url), body);
        }
        return this;
    }

    /** Holds each answer for url back by millis. */
    public FakeSite slow(String url, long millis) {
        delays.put(key(url), millis);
        return this;
    }

    private static String key(String url) {
        URI uri = URI.create(url);
        // The scheme, host and port are dropped, so any URL with the same path and query maps to
        // the same answer.
        return uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
    }

    public static String imagePost(String id, String date) {
        // A single attachment string is repeated four times. Its full image is p<id>.png and the
        // post's pdf field is empty.
        String page = "{'url':'" + BuildConfig.BASEURL + "p.png','child':'','mime_type':'image/png','images':{'full':{'url':'"
                + BuildConfig.BASEURL + "p" + id + ".png'}}}";
        return "{'id':'" + id + "','title':'t" + id + "','url':'share/" + id + "','custom_fields':{'date':['" + date
                + "'],'pdf':['']},'attachments':[" + page + "," + page + "," + page + "," + page + "]}";
    }

    public static String pdfPost(String id, String date) {
        // The pdf field is set to 1, with a single PDF attachment whose child is a thumbnail URL
        // and whose images object is empty.
        return "{'id':'" + id + "','title':'t" + id + "','url':'share/" + id + "','custom_fields':{'date':['" + date
                + "'],'pdf':['1']},'attachments':[{'url':'" + BuildConfig.BASEURL + id + ".pdf','child':'"
                + BuildConfig.BASEURL + "thumb.png','mime_type':'application/pdf','images':{}}]}";
    }

    /** Chooses the item of the activity's toolbar menu that has this title. */
    public static void choose(Activity activity, String title) {
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(title)) {
                // The first matching title wins, and onOptionsItemSelected is called directly
                // without opening the menu.
                activity.onOptionsItemSelected(menu.getItem(i));
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /** Runs the main looper until condition holds, failing after ten seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            // The looper is idled before each check, so results posted by background threads run
            // first. The condition is checked at least once, even after the deadline has passed.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // The sleep between polls gives the server and loading threads time to progress.
            Thread.sleep(20);
        }
    }

    @Override
    protected void after() {
        // A delay of 0 stops the server without waiting for open exchanges to finish.
        server.stop(0);
    }
}
