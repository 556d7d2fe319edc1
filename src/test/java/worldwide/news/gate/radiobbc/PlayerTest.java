/*
 * Robolectric tests of PlayerStatic alone against a local HTTP server. Every MediaPlayer it
 * creates is collected in players, and every BROADCAST_PLAYER_ broadcast is recorded in broadcasts
 * as its suffix, plus the ICY extra when present. ShadowMediaPlayer's media info and exceptions
 * decide which stream succeeds, and failCurrentStream makes the device report an error. The tests
 * cover M3U failover, refused streams, PLS and ASX lists with mms rewriting, several joined URLs,
 * giving up, pause and resume, ICY titles, audio focus, calls and volume.
 */
package worldwide.news.gate.radiobbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.util.DataSource.toDataSource;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final List<String> broadcasts = new ArrayList<>();
	private final List<ShadowMediaPlayer> players = new ArrayList<>();
	private HttpServer server;
	private PlayerStatic player;

	@Before
	public void setUp() throws Exception {
		TestHost.resetApp();
		// The create listener sees each MediaPlayer the player builds, so tests can count attempts
		// and reach the newest one.
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(shadow));
		server = TestHost.startServer();
		IntentFilter filter = new IntentFilter();
		for (String action : new String[] {"BUFFERING_START", "BUFFERING_END", "PLAYING", "PAUSED", "STOPPED", "ICY_UPDATED"}) {
			filter.addAction("BROADCAST_PLAYER_" + action);
		}
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String icy = intent.getStringExtra("BROADCAST_ICY_URL");
				// Records "PLAYING" for BROADCAST_PLAYER_PLAYING, or "ICY_UPDATED World -- Song,
				// Band" when an ICY extra comes along.
				broadcasts.add(intent.getAction().substring("BROADCAST_PLAYER_".length()) + (icy == null ? "" : " " + icy));
			}
		}, filter);
		player = PlayerStatic.getInstance(app);
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private PlayerType station(String accessurl) {
		// Every station here is titled World, which then appears in the ICY broadcast text.
		return new PlayerType("World", accessurl, "world.png", "");
	}

	private ShadowMediaPlayer last() {
		return players.get(players.size() - 1);
	}

	/** The device reports the stream that is preparing as failed. */
	private void failCurrentStream() throws Exception {
		int n = players.size();
		// Waits for a new player or for STOPPED; the error is fired on the newest player only
		// while the player has not given up.
		TestHost.idleUntil(() -> players.size() > n || broadcasts.contains("STOPPED"));
		if (!broadcasts.contains("STOPPED")) {
			last().invokeErrorListener(1, 0);
		}
	}

	@Test
	public void m3uFailingStreamThenGoodOnePlays() throws Exception {
		String bad = TestHost.serve(server, "/bad", "audio/aac", "");
		String good = TestHost.serve(server, "/good", "audio/aac", "");
		// Every medium lasts a day; the bad stream's preparation delay of -1 keeps it from ever
		// preparing, so it fails only when the test fires its error listener, while good prepares
		// at once.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(86400000, ds.equals(toDataSource(bad)) ? -1 : 0));
		// The list names bad, then good, behind an #EXTINF line that the parser drops.
		player.play(station(TestHost.serve(server, "/list.m3u", "audio/x-mpegurl", "#EXTM3U\n#EXTINF:-1,x\n" + bad + "\n" + good + "\n")), 0, 0);

		TestHost.idleUntil(() -> players.size() == 1);
		// The device fails the first stream, and the player moves on to good with a second
		// MediaPlayer.
		last().invokeErrorListener(1, 0);
		TestHost.idleUntil(() -> broadcasts.contains("PLAYING"));

		assertEquals(toDataSource(good), last().getDataSource());
		assertTrue(last().isReallyPlaying());
		// BUFFERING_START is the first broadcast of a play.
		assertEquals("BUFFERING_START", broadcasts.get(0));
		assertTrue(player.isPlaylingTarget());
		assertEquals(2, players.size());
	}

	@Test
	public void m3uStreamWhoseAddressIsRefusedIsSkipped() throws Exception {
		String refused = TestHost.serve(server, "/refused", "audio/aac", "");
		String good = TestHost.serve(server, "/good", "audio/aac", "");
		// setDataSource throws for refused, so that stream is skipped with no error callback.
		ShadowMediaPlayer.addException(toDataSource(refused), new IOException("unsupported"));
		player.play(station(TestHost.serve(server, "/list.m3u", "audio/x-mpegurl", refused + "\n" + good + "\n")), 0, 0);
		TestHost.idleUntil(() -> broadcasts.contains("PLAYING"));
		assertEquals(toDataSource(good), last().getDataSource());
	}

	@Test
	public void plsAndAsxListsAreReadAndMmsBecomesMmsh() throws Exception {
		player.play(station(TestHost.serve(server, "/s.pls", "audio/x-scpls", "[playlist]\nNumberOfEntries=1\nFile1=mms://radio.test/live\nTitle1=x\n")), 0, 0);
		TestHost.idleUntil(() -> broadcasts.contains("PLAYING"));
		assertEquals(toDataSource("mmsh://radio.test/live"), last().getDataSource());

		String good = TestHost.serve(server, "/good", "audio/aac", "");
		// Served as video/x-ms-asf, which is not audio, so the body is read, and <ASX matches in
		// any case.
		player.play(station(TestHost.serve(server, "/s.asx", "video/x-ms-asf", "<ASX version=\"3.0\"><Entry><Ref href=\"" + good + "\"/></Entry></ASX>")), 0, 0);
		// Waits for the second player, since PLAYING was already broadcast for the first station.
		TestHost.idleUntil(() -> players.size() == 2 && last().isReallyPlaying());
		assertEquals(toDataSource(good), last().getDataSource());
	}

	@Test
	public void nextUrlAfterAnEmptyListAndStopOnceAllFail() throws Exception {
		String good = TestHost.serve(server, "/good", "audio/aac", "");
		// Two URLs joined by $$$$$$: the first list holds nothing once #EXTM3U is dropped, so the
		// player goes on to the second.
		player.play(station(TestHost.serve(server, "/empty.m3u", "audio/x-mpegurl", "#EXTM3U\n")
				+ "$$$$$$" + TestHost.serve(server, "/second.m3u", "audio/x-mpegurl", good + "\n")), 0, 0);
		TestHost.idleUntil(() -> broadcasts.contains("PLAYING"));
		assertEquals(toDataSource(good), last().getDataSource());

		String bad = TestHost.serve(server, "/bad", "audio/aac", "");
		// From here on no stream ever finishes preparing, so every attempt has to be failed by
		// hand.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(86400000, -1));
		players.clear();
		broadcasts.clear();
		player.play(station(bad), 0, 0);
		while (!broadcasts.contains("STOPPED")) {
			failCurrentStream();
		}
		List<Object> tried = new ArrayList<>();
		for (ShadowMediaPlayer p : players) {
			tried.add(p.getDataSource());
		}
		Object mmsh = toDataSource(bad.replace("http://", "mmsh://"));
		assertEquals(List.of(toDataSource(bad), toDataSource(bad), toDataSource(bad), mmsh, mmsh, mmsh), tried);
		assertTrue(player.isStoppedtarget());
	}

	@Test
	public void pauseResumeAndPlayingThePausedStationAgain() throws Exception {
		PlayerType station = station(TestHost.serve(server, "/good", "audio/aac", ""));
		player.play(station, 0, 0);
		TestHost.idleUntil(() -> broadcasts.contains("PLAYING"));

		// On a playing player doPauseResume pauses and broadcasts PAUSED.
		player.doPauseResume();
		TestHost.idleUntil(() -> broadcasts.contains("PAUSED"));
		assertTrue(player.isPausedTarget());
		assertFalse(last().isReallyPlaying());

		// Playing the paused station again resumes the same MediaPlayer and creates no new one.
		player.play(station, 0, 0);
		assertTrue(player.isPlaylingTarget());
		assertTrue(last().isReallyPlaying());
		assertEquals(1, players.size());
	}

	@Test
	public void icyTitleIsBroadcastWhilePlaying() throws Exception {
		String meta = "StreamTitle='Band - Song';";
		// After 16 characters, the length byte 2 announces 2 × 16 = 32 bytes: the 26-character
		// StreamTitle and six NULs.
		String body = "0123456789abcdef" + (char) 2 + meta + "\0\0\0\0\0\0";
		player.play(station(TestHost.serve(server, "/live", "audio/mpeg", body)), 0, 0);
		TestHost.idleUntil(() -> broadcasts.contains("PLAYING"));

		// Titles pass 3.5 s of real time after playing starts (a java.util.Timer); the first poll is at 4 s.
		Thread.sleep(4000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		// The broadcast reads station -- title, artist: "Band - Song" on station World becomes
		// "World -- Song, Band".
		TestHost.idleUntil(() -> broadcasts.contains("ICY_UPDATED World -- Song, Band"));
	}

	@Test
	public void focusLossAndCallsMuteAndVolumeCalls() {
		AudioManager am = app.getSystemService(AudioManager.class);
		am.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		player.initPhoneListener();
		// initPhoneListener must have requested audio focus; its listener is then driven by hand.
		AudioManager.OnAudioFocusChangeListener focus = shadowOf(am).getLastAudioFocusRequest().listener;
		// A transient loss mutes the music stream, and regaining focus restores the volume 5 that
		// was set before.
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		assertEquals(0, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertEquals(5, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		// A ringing call mutes the stream again.
		shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertEquals(0, am.getStreamVolume(AudioManager.STREAM_MUSIC));

		am.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
		// initAudioManager reads the current and maximum music volume, and setCurrentVolume writes
		// the music stream volume.
		player.initAudioManager();
		assertEquals(4, player.getCurrentVolume());
		assertEquals(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), player.getMaxVolume());
		player.setCurrentVolume(2);
		assertEquals(2, am.getStreamVolume(AudioManager.STREAM_MUSIC));
	}
}
