/*
 * Serves a promoted-apps page from a local HTTP server and points the app at it through the
 * serverapi.endpoint system property. The tests check that MainActivity shows one row per app and
 * caches the page in Config, that cached rows remain while the reply is held back or the server is
 * down, and that updateAction reshapes the rows to a new list. The latch lets a test delay the
 * server's reply to tell cached rows from fetched ones.
 */
package com.ixdalor.waterfallvideolivewall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanotra.baselivewallpaper.Config;
import com.quanotra.baselivewallpaper.api.ServerApi;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The promoted apps, fetched from the stand-in page served on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class PromotedAppsTest {

	private HttpServer server;
	/**
	 * Volatile, since the server's handler thread reads page and hold while the test thread
	 * replaces them.
	 */
	private volatile String page;
	/**
	 * A count of zero lets replies through at once; a test swaps in a latch of one to hold each
	 * reply until countDown.
	 */
	private volatile CountDownLatch hold = new CountDownLatch(0);
	private String endpoint;

	@Before
	public void serve() throws Exception {
		page = new String(Files.readAllBytes(Paths.get("stubs/server/~appuser/urlapp.html")), StandardCharsets.UTF_8);
		// Port 0 takes any free port, and the one actually bound is read back to build the
		// endpoint.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/~appuser/urlapp.html", exchange -> {
			try {
				hold.await();
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			byte[] body = page.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		// The old value is kept so stop can put it back for later tests.
		endpoint = System.getProperty("serverapi.endpoint");
		System.setProperty("serverapi.endpoint",
				"http://127.0.0.1:" + server.getAddress().getPort() + "/~appuser/urlapp.html");
	}

	@After
	public void stop() {
		server.stop(0);
		System.setProperty("serverapi.endpoint", endpoint);
	}

	/**
	 * Polls up to 100 times, 50 ms apart, idling the main looper so posted results land, and fails
	 * if the condition is still false after about five seconds.
	 */
	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private static String titles(ViewGroup rows) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < rows.getChildCount(); i++) {
			View row = rows.getChildAt(i);
			TextView subtitle = row.findViewById(R.id.txt_subtitle);
			s.append(((TextView) row.findViewById(R.id.txt_title)).getText())
					.append(subtitle.getVisibility() == View.VISIBLE ? "/" + subtitle.getText() : "").append(';');
		}
		return s.toString();
	}

	/**
	 * Builds one JSON entry whose package name is "p." plus the title; an empty subtitle is
	 * expected to hide the subtitle view, as "B;" shows below.
	 */
	private static String item(String title, String subtitle) {
		return "{\"title\":\"" + title + "\",\"subtitle\":\"" + subtitle + "\",\"packagename\":\"p." + title + "\"}";
	}

	private static ViewGroup rows(MainActivity a) {
		return a.findViewById(R.id.content_wrapper);
	}

	@Test
	public void rowsComeFromTheServerAreCachedAndRefilledOnTheNextLaunch() throws Exception {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewGroup rows = rows(a);
		await(() -> rows.getChildCount() == 3);
		assertEquals("Ocean Live Wallpaper/Waves and fish on your home screen;Snow Live Wallpaper;"
				+ "Clock Widget/A big clock for the home screen;", titles(rows));
		assertEquals(page, Config.getListAction(a));
		rows.getChildAt(1).findViewById(R.id.btn_customaction).performClick();
		assertEquals("market://details?id=com.example.snowlive", shadowOf(a).getNextStartedActivity().getDataString());

		// With the reply held, the second launch must still show the three cached rows until the
		// new two-item page is released.
		hold = new CountDownLatch(1);
		page = "{\"urlapp\":[" + item("A", "a") + "," + item("B", "") + "]}";
		MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(3, rows(next).getChildCount());
		hold.countDown();
		await(() -> rows(next).getChildCount() == 2);
		assertEquals("A/a;B;", titles(rows(next)));

		// With the server down, the launch still shows the two rows cached from the last
		// successful fetch.
		server.stop(0);
		MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, rows(offline).getChildCount());
	}

	@Test
	public void updateActionRefillsRowsAndAddsOrRemovesTheDifference() {
		Config.setListAction(RuntimeEnvironment.getApplication(),
				"{\"urlapp\":[" + item("A", "a") + "," + item("B", "b") + "]}");
		// The reply stays held for the whole test, so only updateAction changes the rows;
		// releasing it at the end leaves no server thread blocked.
		hold = new CountDownLatch(1);
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewGroup rows = rows(a);
		assertEquals("A/a;B/b;", titles(rows));

		// Lists of equal, larger and smaller size check that rows are refilled in place and that
		// extra rows are added or removed.
		a.updateAction(ServerApi.parseJsonToActions("{\"urlapp\":[" + item("C", "c") + "," + item("D", "d") + "]}"));
		assertEquals("C/c;D/d;", titles(rows));

		a.updateAction(ServerApi.parseJsonToActions(
				"{\"urlapp\":[" + item("E", "e") + "," + item("F", "f") + "," + item("G", "g") + "]}"));
		assertEquals("E/e;F/f;G/g;", titles(rows));

		a.updateAction(ServerApi.parseJsonToActions("{\"urlapp\":[" + item("H", "h") + "]}"));
		assertEquals("H/h;", titles(rows));
		hold.countDown();
	}
}
