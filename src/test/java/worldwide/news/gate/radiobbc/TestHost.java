/*
 * Holds helpers the tests call around each case. resetApp sets the app's statics back to starting
 * values by reflection. idleUntil polls a condition while advancing the main looper. startServer,
 * followed by serve, gives HTTP URLs the player can stream from.
 */
package worldwide.news.gate.radiobbc;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * What the tests share: the app's static state cleared between tests (one process runs them
 * all), a wait that runs the main looper, its clock keeping pace, while background threads work,
 * and a local HTTP server.
 */
class TestHost {
	/**
	 * Call before each test, as statics survive from the last one. Empty ad ids make every
	 * interstitial load fail in the ad SDKs used here, and the media info provider gives each
	 * source a duration of 86400000 ms (24 hours) and no preparation delay.
	 */
	static void resetApp() throws Exception {
		set(PlayerStatic.class, "instance", null);
		set(PlayerStatic.class, "playerHandler", null);
		set(PlayerStatic.class, "mTMediaPlayAudio", null);
		set(PlayerStatic.class, "mCurrentIndex", 3);
		set(BBCRadioTab.class, "interstitialAd", null);
		BBCRadioLog.myAdmobInterstitialid = BBCRadioLog.mmMyInMobPorID = BBCRadioLog.mmMyApid = "";
		BBCRadioLog.mClickNum = BBCRadioLog.mShowAds = 0L;
		Tab_PlayingActivity.sleepTimer = null;
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(86400000, 0));
	}

	/**
	 * Static fields only, since the target passed is null; getDeclaredField finds private fields
	 * of c itself but not inherited ones.
	 */
	private static void set(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** The stations tab's list, the first view of its history. */
	static ListView stationList() {
		return (ListView) ((ViewGroup) Root_Tab_Activity.group.findViewById(android.R.id.content)).getChildAt(0);
	}

	/**
	 * At most 1000 rounds: each advances the looper clock 10 ms and runs what falls due, checks
	 * done, then sleeps 10 ms of real time so background threads progress; about 10 s of each
	 * before failing.
	 */
	static void idleUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("timed out");
	}

	static HttpServer startServer() throws Exception {
		// Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.start();
		return server;
	}

	/** Serves path with this type and body, and gives its URL; an audio/mpeg answer says icy-metaint: 16. */
	static String serve(HttpServer server, String path, String type, String body) throws Exception {
		// ISO-8859-1 turns each char below 256 into one byte, so the length sent matches the body
		// byte for byte.
		final byte[] bytes = body.getBytes("ISO-8859-1");
		server.createContext(path, exchange -> {
			exchange.getResponseHeaders().set("Content-Type", type);
			if (type.equals("audio/mpeg")) {
				exchange.getResponseHeaders().set("icy-metaint", "16");
			}
			// A positive length sends a fixed Content-Length; an empty body gives 0, which the
			// server sends as chunked instead.
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		// Reads the port actually bound, since it was chosen by the system at creation.
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}
}
