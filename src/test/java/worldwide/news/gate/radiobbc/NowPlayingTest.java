/*
 * Robolectric tests of the now-playing screen and what BBCRadioTab does around it: the sleep
 * countdown, exit, and the notification shown when the app is left while playing. setUp plays a
 * local station from index 0 and waits until it plays and is not buffering, so every test starts
 * from a playing player. Tab_PlayingActivity is built from the intent the tap started.
 */
package worldwide.news.gate.radiobbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import worldwide.news.gate.radiobbc.xml.Config;

@RunWith(RobolectricTestRunner.class)
public class NowPlayingTest {
	private HttpServer server;
	private ActivityController<BBCRadioTab> controller;
	private BBCRadioTab tab;
	private PlayerStatic player;

	/** The main screen, with a local station chosen and playing. */
	@Before
	public void setUp() throws Exception {
		TestHost.resetApp();
		server = TestHost.startServer();
		controller = Robolectric.buildActivity(BBCRadioTab.class).setup();
		tab = controller.get();
		Config.stations.set(0, new PlayerType("Local News", TestHost.serve(server, "/live", "audio/aac", ""), "local.png", ""));
		TestHost.stationList().performItemClick(null, 0, 0);
		player = PlayerStatic.getInstance(tab);
		TestHost.idleUntil(() -> player.isPlaylingTarget() && !player.isShow_Buffering());
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private Tab_PlayingActivity openNowPlaying() {
		// Robolectric only records started intents, so the screen is built from that recorded
		// intent.
		return (Tab_PlayingActivity) Robolectric.buildActivity(Tab_PlayingActivity.class,
				shadowOf((Activity) tab).getNextStartedActivity()).setup().get();
	}

	private void chooseSleepMinutes(Tab_PlayingActivity playing, int position) {
		((ListView) playing.findViewById(R.id.sleep)).performItemClick(null, position, position);
	}

	@Test
	public void aSleepTimeCountsDownIntoTheMainScreenAndStopsThePlayerAtZero() throws Exception {
		Tab_PlayingActivity playing = openNowPlaying();
		assertEquals("Local News", ((TextView) playing.findViewById(R.id.title)).getText().toString());
		// Choosing twice checks that the second choice replaces the first timer; position 0 is 15
		// minutes.
		chooseSleepMinutes(playing, 1);
		chooseSleepMinutes(playing, 0);
		assertTrue(BBCRadioTab.isSleep);
		// One tick: 900 - 1 = 899 seconds shows as 14:59, which a second running timer would have
		// made 14:58.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("14:59", BBCRadioTab.timer.getText().toString());

		// 898 more ticks leave 1 second, shown as 00:01, with the player still playing; the 900th
		// tick stops it and clears the text and isSleep.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(898));
		assertEquals("00:01", BBCRadioTab.timer.getText().toString());
		assertTrue(player.isPlaylingTarget());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(player.isStoppedtarget());
		assertEquals("", BBCRadioTab.timer.getText().toString());
		assertFalse(BBCRadioTab.isSleep);
	}

	@Test
	public void exitStopsARunningTimer() throws Exception {
		chooseSleepMinutes(openNowPlaying(), 0);
		// exit cancels the timer and resets sleep state: five seconds later recLen is still 900,
		// so no tick ran.
		tab.exit();
		assertNull(Tab_PlayingActivity.sleepTimer);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(900, BBCRadioTab.recLen);
		assertFalse(BBCRadioTab.isSleep);
	}

	@Test
	public void leavingTheAppWhilePlayingShowsTheNotificationAndComingBackCancelsIt() throws Exception {
		NotificationManager nm = tab.getSystemService(NotificationManager.class);
		// While the process still counts as foreground, stopping the screen posts no notification.
		controller.pause().stop();
		TestHost.idleUntil(() -> true);
		assertEquals(0, shadowOf(nm).size());

		ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo(
				tab.getPackageName(), 1, new String[] {tab.getPackageName()});
		// Reports the app's process as cached, which the screen takes as the app having been left.
		background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf(tab.getSystemService(ActivityManager.class)).setProcesses(List.of(background));
		controller.restart().resume().pause().stop();
		// Now stopping posts one notification whose text is the station title.
		TestHost.idleUntil(() -> shadowOf(nm).size() == 1);
		Notification shown = shadowOf(nm).getNotification(0);
		assertEquals("Local News", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		controller.restart().resume();
		// Returning to the screen cancels it.
		TestHost.idleUntil(() -> shadowOf(nm).size() == 0);

		// A station with a null title falls back to the text "Click here to open...".
		player.play(new PlayerType(null, TestHost.serve(server, "/untitled", "audio/aac", ""), "local.png", ""), 0, 0);
		controller.pause().stop();
		TestHost.idleUntil(() -> shadowOf(nm).size() == 1);
		assertEquals("Click here to open...", shadowOf(nm).getNotification(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}
}
