/*
 * Robolectric tests of the main screen BBCRadioTab against a local HTTP server, so chosen
 * stations, logos and playlists load without the network. Each test starts from TestHost.resetApp
 * and builds the activity with start(). Most then put a station whose stream and logo point at the
 * local server into Config.stations and tap it. They cover the four tabs and the station list, the
 * play bar, the Back key and back button, share and the store link, the dialog, and the ad gate
 * steered by the BBCRadioLog ids and counters.
 */
package worldwide.news.gate.radiobbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import worldwide.news.gate.radiobbc.xml.Config;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	private HttpServer server;
	private ActivityController<BBCRadioTab> controller;
	private BBCRadioTab tab;

	@Before
	public void setUp() throws Exception {
		TestHost.resetApp();
		server = TestHost.startServer();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private void start() throws Exception {
		controller = Robolectric.buildActivity(BBCRadioTab.class).setup();
		tab = controller.get();
		TestHost.idleUntil(() -> true);
	}

	/** Robolectric's own shadow of TabActivity is replaced: the tab is shadowed as an Activity. */
	private ShadowActivity screen() {
		return shadowOf((Activity) tab);
	}

	/** Puts a station on local URLs first in the list and chooses it, as a person would. */
	private PlayerType chooseLocalStation() throws Exception {
		// The stream answers audio/aac with an empty body, and the logo answers with the three
		// bytes "PNG".
		PlayerType station = new PlayerType("Local News", TestHost.serve(server, "/live", "audio/aac", ""),
				"local.png", TestHost.serve(server, "/local.png", "image/png", "PNG"));
		// Replaces entry 0 after the list was built, so the row keeps its old title while a tap
		// plays this station.
		Config.stations.set(0, station);
		// performItemClick runs the list's click listener as a tap would.
		TestHost.stationList().performItemClick(null, 0, 0);
		return station;
	}

	private int backgroundOf(int id) {
		// Reads which drawable resource the background came from, which tells the play80 and
		// pause80 states apart.
		return shadowOf(tab.findViewById(id).getBackground()).getCreatedFromResId();
	}

	private void startPlaying() throws Exception {
		chooseLocalStation();
		// Waits both for the player to play and for the button to show play80.
		TestHost.idleUntil(() -> PlayerStatic.getInstance(tab).isPlaylingTarget()
				&& backgroundOf(R.id.play_parse) == R.drawable.play80);
	}

	@Test
	public void startShowsTabsStationsAndHiddenPlayBarAndCopiesLogos() throws Exception {
		start();
		String[] labels = {"Stations", "Recent", "Favourites", "My stations"};
		// Four tabs, each label read from the title TextView of its tab view.
		assertEquals(4, tab.getTabWidget().getTabCount());
		for (int i = 0; i < 4; i++) {
			assertEquals(labels[i], ((TextView) tab.getTabWidget().getChildTabViewAt(i).findViewById(R.id.title)).getText());
		}
		// Three stations come from the bundled config, the first titled World News.
		assertEquals(3, TestHost.stationList().getCount());
		assertEquals("World News", TestHost.stationList().getItemAtPosition(0));
		// The play bar is hidden while no station has been chosen.
		assertEquals(View.GONE, tab.findViewById(R.id.ggLayout1).getVisibility());
		// Logos are copied on a background thread, so the test waits for a non-empty file instead
		// of checking at once.
		TestHost.idleUntil(() -> new File(BBCRadioTab.iconPath + "/app_logo/science_hour.png").length() > 0);
	}

	@Test
	public void choosingAStationPlaysItOpensNowPlayingAndFillsThePlayBar() throws Exception {
		start();
		PlayerType station = chooseLocalStation();
		// Same object, compared by identity, since PlayerType has no equals.
		assertEquals(station, PlayerStatic.getInstance(tab).getPlayerNoder());
		// No ad id is set here, so the intent has already been started when the tap returns.
		Intent next = screen().getNextStartedActivity();
		assertEquals(Tab_PlayingActivity.class.getName(), next.getComponent().getClassName());

		// The play bar is checked only after the screen has gone through onPause and onResume.
		controller.pause().resume();
		assertEquals(View.VISIBLE, tab.findViewById(R.id.ggLayout1).getVisibility());
		assertEquals("Local News", BBCRadioTab.CurrentRadio.getText().toString());
		TestHost.idleUntil(() -> tab.findViewById(R.id.icon).getBackground() != null);
		// No copy of local.png existed, so it was fetched from iconurl; its 3 bytes are the served
		// "PNG" body.
		assertEquals(3, new File(BBCRadioTab.iconPath + "/app_logo/local.png").length());
	}

	@Test
	public void backReturnsToThePreviousTabAndAddShowsOnTheFourthOnly() throws Exception {
		start();
		View add = tab.findViewById(R.id.add);
		tab.getTabHost().setCurrentTab(1);
		// The add button is hidden on tab 1 and shows only on the fourth tab, index 3.
		assertEquals(View.INVISIBLE, add.getVisibility());
		tab.getTabHost().setCurrentTab(2);
		tab.getTabHost().setCurrentTab(3);
		assertEquals(View.VISIBLE, add.getVisibility());

		add.performClick();
		// Add moves to tab 2 and hides itself again.
		assertEquals(2, tab.getTabHost().getCurrentTab());
		assertEquals(View.INVISIBLE, add.getVisibility());
		tab.getTabHost().setCurrentTab(3);
		// Back on any tab but the first steps back one tab, as the back button does, down to tab 0
		// without finishing.
		tab.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(2, tab.getTabHost().getCurrentTab());
		tab.findViewById(R.id.back).performClick();
		assertEquals(1, tab.getTabHost().getCurrentTab());
		tab.findViewById(R.id.back).performClick();
		assertEquals(0, tab.getTabHost().getCurrentTab());
		assertFalse(tab.isFinishing());
	}

	@Test
	public void backOnTheFirstTabPopsTheStationsAndThenExitsAndOtherKeysPass() throws Exception {
		start();
		startPlaying();
		// While playing, the stations tab holds just its list view.
		assertEquals(1, Root_Tab_Activity.group.getLength());
		// Keys other than Back are not consumed: onKeyDown returns false and nothing is popped.
		assertFalse(tab.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertEquals(1, Root_Tab_Activity.group.getLength());
		assertFalse(tab.isFinishing());
		// Back on the first tab pops the last view; with the history then empty the screen
		// finishes and the player stops.
		tab.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(0, Root_Tab_Activity.group.getLength());
		assertTrue(tab.isFinishing());
		assertTrue(PlayerStatic.getInstance(tab).isStoppedtarget());
	}

	@Test
	public void playBarPausesResumesAndPlaysAgainAfterAStop() throws Exception {
		// Every medium lasts a day (86400000 ms) and takes 1000 ms to prepare, so the spinner pb
		// can be seen both shown and hidden.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(86400000, 1000));
		start();
		chooseLocalStation();
		TestHost.idleUntil(() -> BBCRadioTab.pb.getVisibility() == View.VISIBLE);
		TestHost.idleUntil(() -> BBCRadioTab.pb.getVisibility() == View.GONE);
		assertEquals(R.drawable.play80, backgroundOf(R.id.play_parse));
		assertEquals(tab.getResources().getColor(R.color.title_color_play), BBCRadioTab.CurrentRadio.getCurrentTextColor());
		// An ICY broadcast replaces the play bar text with its BROADCAST_ICY_URL extra exactly as
		// given.
		tab.sendBroadcast(new Intent("BROADCAST_PLAYER_ICY_UPDATED").putExtra("BROADCAST_ICY_URL", "Local News -- Song, Band"));
		TestHost.idleUntil(() -> BBCRadioTab.CurrentRadio.getText().toString().equals("Local News -- Song, Band"));

		PlayerStatic player = PlayerStatic.getInstance(tab);
		View playPause = tab.findViewById(R.id.play_parse);
		// The first click pauses: the button turns to pause80 and the title to title_color_stop.
		playPause.performClick();
		assertTrue(player.isPausedTarget());
		TestHost.idleUntil(() -> BBCRadioTab.CurrentRadio.getCurrentTextColor() == tab.getResources().getColor(R.color.title_color_stop));
		assertEquals(R.drawable.pause80, backgroundOf(R.id.play_parse));
		playPause.performClick();
		assertTrue(player.isPlaylingTarget());

		player.stop();
		// After a stop the same button starts playing again instead of resuming.
		playPause.performClick();
		assertTrue(player.isPlaylingTarget());
	}

	@Test
	public void shareGoesThroughTheGateAndMoreOpensTheStorePage() throws Exception {
		start();
		tab.findViewById(R.id.share).performClick();
		Intent chooser = screen().getNextStartedActivity();
		// With no ad, share starts at once: a chooser wrapping a share intent whose subject ends
		// with the app name and whose text ends with the store query.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("World News Radio"));
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=worldwide.news.gate.radiobbc"));

		// Menu item 1 opens a view intent on the developer's store page.
		screen().clickMenuItem(1);
		Intent more = screen().getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, more.getAction());
		assertTrue(more.getData().toString().contains("/store/apps/developer"));
	}

	@Test
	public void displayDialogShowsTheMessageWithOk() throws Exception {
		start();
		tab.DisplayDialog("No connection");
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("No connection", dialog.getMessage().toString());
	}

	/** Whether an ad shows for share: the action then starts only when the ad closes. */
	private boolean adShowsForShare() throws Exception {
		tab.findViewById(R.id.share).performClick();
		// An action started within the click means no ad stood in the way; one started only after
		// idling means an ad showed and closed first.
		boolean startedAtOnce = screen().getNextStartedActivity() != null;
		TestHost.idleUntil(() -> true);
		return !startedAtOnce && screen().getNextStartedActivity() != null;
	}

	@Test
	public void anAdShowsOutsideTheWindowAndNotInsideItBeforeTwoClicks() throws Exception {
		BBCRadioLog.myAdmobInterstitialid = "admob-test";
		start();
		// With only an AdMob id, the first share shows an ad and clears mClickNum; the second,
		// inside the 4-minute window with one click counted, shows none.
		assertTrue(adShowsForShare());
		assertEquals(0L, BBCRadioLog.mClickNum);
		assertFalse(adShowsForShare());
		assertEquals(1L, BBCRadioLog.mClickNum);
		// Zeroing mShowAds puts the last ad outside the window, so the third share shows an ad
		// again.
		BBCRadioLog.mShowAds = 0L;
		assertTrue("AdMob reloaded once its ad closed", adShowsForShare());
	}

	@Test
	public void aFailedAdMobLoadFallsBackToInMobiThenMM() throws Exception {
		BBCRadioLog.mmMyInMobPorID = "inmobi-test";
		start();
		// With only the InMobi id, then only the MM id, an ad still shows, so each network is
		// tried when the one before it loads nothing.
		assertTrue(adShowsForShare());

		TestHost.resetApp();
		BBCRadioLog.mmMyApid = "mm-test";
		start();
		assertTrue(adShowsForShare());

		TestHost.resetApp();
		start();
		// With no id at all the action starts at once.
		assertFalse(adShowsForShare());
	}
}
