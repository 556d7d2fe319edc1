/*
 * Hosts the app's four-tab screen with a shared playback bar, and puts interstitial ads from three
 * ad SDKs in front of navigation. Clicks that open another screen go through execAdsAction. It
 * stores the pending intent, counts the click, and either shows an ad that is already loaded or
 * starts the intent at once. When an ad is shown, closing it starts the intent through
 * adsComAndContinueAction. A failed AdMob load falls back to InMobi, and a failed InMobi load
 * falls back to Millennial Media; the ad objects, the pending intent and the context set in
 * onCreate are kept in static fields. A broadcast receiver keeps the play button, buffering
 * spinner, scrolling station text and ongoing notification in step with the player, and a stack of
 * tab indices drives back navigation.
 */
package worldwide.news.gate.radiobbc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.inmobi.commons.InMobi;
import com.inmobi.monetization.IMErrorCode;
import com.inmobi.monetization.IMInterstitial;
import com.inmobi.monetization.IMInterstitialListener;
import com.millennialmedia.android.MMAd;
import com.millennialmedia.android.MMException;
import com.millennialmedia.android.MMInterstitial;
import com.millennialmedia.android.MMRequest;
import com.millennialmedia.android.RequestListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Stack;

import worldwide.news.gate.radiobbc.view.AutoScrollTextView;
import worldwide.news.gate.radiobbc.xml.Config;

@SuppressLint("NewApi")
public class BBCRadioTab extends TabActivity implements View.OnClickListener{
	static TabHost tabHost;
	static TextView back, cont, share;
	static ImageView icon,playIcon;
	static TextView add;
	static ProgressBar pb;
	public static TextView timer;
	public static AutoScrollTextView CurrentRadio;
	static LinearLayout playBar;
	static int recLen = -1;
	static Context context;
	static Boolean isSleep = false;
	public static String PathMp3 = "wav",iconPath = "icon";
	public static String stationIdString = "";
	public static int tabPostion = -1;

	/**
	 * Holds the activity itself, set in onCreate before any ad object is built; the ad SDK
	 * constructors and the continuation's startActivity all use it.
	 */
	private static Context mC_Context;
	/**
	 * The intent waiting to be started once the ad step finishes; every execAdsAction call
	 * replaces it.
	 */
	private static Intent mC_Intent;
	private static boolean mC_execStartActForResult = false;
	private static int mC_requestCode = 0;

	private static int mInmobDebug = 0;
	private static MMInterstitial mmMyInterstitial;
	/**
	 * Return codes of adsLoadedIndex, one per ad source, with IS_NULL meaning no source has an ad
	 * ready.
	 */
	static final int IS_NULL = 0;
	static final int IS_ADMOB = 1;
	static final int IS_INMOBI = 2;
	static final int IS_MM = 3;
	public static int mShowInterstitialAd = 1;

	/**
	 * Must run before any InMobi interstitial is built; setting mInmobDebug to 1 turns on debug
	 * logging.
	 */
	protected static void initImMobG() {
		InMobi.initialize(mC_Context, BBCRadioLog.mmMyInMobPorID);
		if (mInmobDebug == 1)
			InMobi.setLogLevel(InMobi.LOG_LEVEL.DEBUG);
	}

	private static IMInterstitial inMobInterstitial;

	/**
	 * The cast requires mC_Context to be an Activity, which holds because onCreate assigns this.
	 */
	protected static void initImMobInterstitial() {
		inMobInterstitial = new IMInterstitial((Activity) mC_Context,
				BBCRadioLog.mmMyInMobPorID);
	}

	/**
	 * A failed InMobi load falls through to a Millennial Media fetch, and dismissal continues with
	 * the pending intent; the other callbacks do nothing.
	 */
	protected static void initInMobAdListener() {
		if (inMobInterstitial == null) {
			initImMobInterstitial();
		}
		inMobInterstitial.setIMInterstitialListener(new IMInterstitialListener() {

					@Override
					public void onShowInterstitialScreen(
							IMInterstitial imInterstitial) {
					}

					@Override
					public void onLeaveApplication(
							IMInterstitial imInterstitial) {
					}

					@Override
					public void onInterstitialFailed(
							IMInterstitial imInterstitial,
							IMErrorCode imErrorCode) {  
						// Last step of the fallback chain that the AdMob listener starts.
						requestMMAds();
					}

					@Override
					public void onDismissInterstitialScreen(
							IMInterstitial imInterstitial) {  
						// Resetting the count means the next click inside the window again falls
						// under the under-2 rule of showInterstitialAds and shows no ad.
						BBCRadioLog.mClickNum = 0L;
						adsComAndContinueAction();
					}

					@Override
					public void onInterstitialLoaded(
							IMInterstitial imInterstitial) {
					}

					@Override
					public void onInterstitialInteraction(
							IMInterstitial imInterstitial, Map<String, String> map) {

					}

				});

	}

	/**
	 * Builds the interstitial and its listener if initInMob has not run, then starts an
	 * asynchronous load; adsLoadedIndex later checks readiness through getState.
	 */
	protected static void requestInMobAds() {
		if (inMobInterstitial == null) {
			initImMobInterstitial();
			initInMobAdListener();
		}
		inMobInterstitial.loadInterstitial();
	}

	protected static void initInMob() {
		initImMobG();
		initImMobInterstitial();
		initInMobAdListener();
	}

	/**
	 * Builds the Millennial Media interstitial with a fixed request and the unit id from
	 * BBCRadioLog; nothing is fetched here, and loading starts only in requestMMAds.
	 */
	protected static void initMMInterstitial() {
		mmMyInterstitial = new MMInterstitial(mC_Context);
		final MMRequest request = new MMRequest();
		request.setIncome("65000");
		mmMyInterstitial.setMMRequest(request);
		mmMyInterstitial.setApid(BBCRadioLog.mmMyApid);
	}

	protected static void initMMAdListener() {
		if (mmMyInterstitial == null) {
			initMMInterstitial();
		}
		// Only the overlay-closed callback acts; a failed request ends the fallback chain with no
		// ad, and adsComAndContinueAction reloads AdMob later when no source is ready.
		mmMyInterstitial.setListener(new RequestListener.RequestListenerImpl() {
			@Override
			public void onSingleTap(MMAd ad) {
			}
			@Override
			public void requestCompleted(MMAd ad) {
			}
			@Override
			public void requestFailed(MMAd ad, MMException exception) {
			}
			@Override
			public void MMAdRequestIsCaching(MMAd ad) {
			}
			@Override
			public void MMAdOverlayLaunched(MMAd ad) {
			}
			@Override
			public void MMAdOverlayClosed(MMAd ad) {
				BBCRadioLog.mClickNum = 0L;
				adsComAndContinueAction();
			}
		});
	}

	protected static void requestMMAds() {
		if (mmMyInterstitial == null) {
			initMMInterstitial();
			initMMAdListener();
		}
		mmMyInterstitial.fetch();
	}

	protected static void initMM() {
		initMMInterstitial();
		initMMAdListener();
	}

	/**
	 * The switch has only a default branch, so a load failure of any kind starts an InMobi load.
	 * Opening stamps mShowAds, so the four-minute window runs from the moment the ad appears, and
	 * closing continues the pending action.
	 */
	protected static class radioAdmobAdLister extends AdListener {
		private Context mContext;

		public radioAdmobAdLister(Context context) {
			mContext = context;
		}

		@Override
		public void onAdClosed() {
			BBCRadioLog.mClickNum = 0L;
			adsComAndContinueAction();
		}

		@Override
		public void onAdFailedToLoad(int errorCode) {
			switch (errorCode) {
			default:
				requestInMobAds();
				break;
			}
		}

		@Override
		public void onAdLeftApplication() {
		}

		@Override
		public void onAdOpened() {
			BBCRadioLog.mShowAds = System.currentTimeMillis();
		}

		@Override
		public void onAdLoaded() {
		}
	}

	private static InterstitialAd interstitialAd;

	protected static void addAdmobInterstitialAd() {
		interstitialAd = new InterstitialAd(mC_Context);
		interstitialAd.setAdUnitId(BBCRadioLog.myAdmobInterstitialid);
	}

	/**
	 * Attaches a fresh listener and requests a new ad on each call, reusing the existing
	 * InterstitialAd object; onCreate calls it once, and adsComAndContinueAction calls it again
	 * whenever no source has an ad ready.
	 */
	protected static void createAdmobInterstitialAd() {

		if (interstitialAd == null) {
			addAdmobInterstitialAd();
		}
		interstitialAd.setAdListener(new radioAdmobAdLister(mC_Context));
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
	}

	/**
	 * Checks the sources in the fixed order AdMob, InMobi, Millennial Media and reports the first
	 * one that is ready. All three objects must exist; onCreate builds them with initMM, initInMob
	 * and createAdmobInterstitialAd before any click can reach here.
	 */
	static int adsLoadedIndex() {
		if (interstitialAd.isLoaded()) {
			return IS_ADMOB;
		} else if (inMobInterstitial.getState() == IMInterstitial.State.READY) {
			return IS_INMOBI;
		} else if (mmMyInterstitial.isAdAvailable() == true) {
			return IS_MM;
		} else {
			return IS_NULL;
		}
	}

	static boolean showInterstitialAds() {
		boolean retStatus = false;
		// Read before the draw, so only an ad that is already loaded can be shown; nothing is
		// loaded here.
		int tmpIndex = adsLoadedIndex();
		int randomDraw = 0;

		// The result depends on how long it has been since the last ad. If more than 240000 ms (4
		// minutes) have passed, randomDraw stays 0 and an ad shows whenever mRadomSon is above 0.
		// Inside the window, fewer than 2 clicks block the ad, because randomDraw equals mRadomSon.
		// From 2 clicks on, the chance is mRadomSon / mRadomSum; for example, 1 and 4 give 25%.
		if (System.currentTimeMillis() - BBCRadioLog.mShowAds <= 240000L) {
			if (BBCRadioLog.mClickNum < 2L) {
				randomDraw = BBCRadioLog.mRadomSon;
			} else {
				randomDraw = (int) (Math.random() * BBCRadioLog.mRadomSum);
			}
		}
		// tmpIndex holds a single value, so at most one branch shows an ad, and each branch resets
		// mShowAds, which starts a new four-minute window. With IS_NULL nothing is shown and the
		// result is false, even when the draw passed.
		if (randomDraw < BBCRadioLog.mRadomSon) {
			if (tmpIndex == IS_ADMOB) {
				interstitialAd.show();
				BBCRadioLog.mShowAds = System.currentTimeMillis();
				retStatus = true;
			}
			if (tmpIndex == IS_INMOBI) {
				inMobInterstitial.show();
				BBCRadioLog.mShowAds = System.currentTimeMillis();
				retStatus = true;
			}
			if (tmpIndex == IS_MM) {
				mmMyInterstitial.display();// display interestitial
				BBCRadioLog.mShowAds = System.currentTimeMillis();
				retStatus = true;
			}
		}
		return retStatus;
	}
	/**
	 * Runs after an ad closes, or at once when none was shown. The pending intent starts only for
	 * plain start requests, which is the only kind execAdsAction sets up. AdMob is reloaded only
	 * when no source has a ready ad, so a loaded InMobi or Millennial Media ad is kept for a later
	 * click.
	 */
	private static void adsComAndContinueAction() {
		if (mC_Intent != null && mC_execStartActForResult == false) {
			mC_Context.startActivity(mC_Intent);
		}
		int tmpIndex = adsLoadedIndex();
		if (tmpIndex == IS_NULL) {
			createAdmobInterstitialAd();
		}
	}

	public static void addClick() {
		BBCRadioLog.mClickNum += 1;
	}

	/**
	 * Entry point for ad-gated navigation. The click is counted before the draw, so the first call
	 * in a window makes mClickNum 1 and still shows no ad; when an ad does show, starting the
	 * intent waits for that ad's close callback.
	 */
	public static void execAdsAction(Intent intent) {
		mC_Intent = intent;
		mC_execStartActForResult = false;
		mC_requestCode = 0;
		addClick();
		if (showInterstitialAds() == false) {
			adsComAndContinueAction();
		}
	}

	public static boolean exit = false;
	/**
	 * Tab indices in visit order with the most recent on top; pushTab never leaves the root tab 0
	 * in it.
	 */
	static Stack<Integer> stack;
	private PlayerStatic mPlayerStatic;
	private long mPauseMs = 0;
	private long mTmpMs = 0;
	private View mBufferingIndicator;

	/**
	 * Player actions are compared as literal strings, while the two notification actions come from
	 * string resources; all eight must match what registerBroadcastReceiver4Player adds to the
	 * filter.
	 */
	BroadcastReceiver processInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			System.out.println("action:" + action);
			if ("BROADCAST_PLAYER_BUFFERING_START".equals(action)) {
				displayBufferingFlag();
				setPlayBtnState();
			} else if ("BROADCAST_PLAYER_BUFFERING_END"
					.equals(action)) {
				hideBufferingFlag();
			} else if ("BROADCAST_PLAYER_PLAYING".equals(action)) {
				setPlayBtnState();
				System.out.println("FinalVarConst.BROADCAST_PLAYER_PLAYING == >  BROADCAST_PLAYER_PLAYING");
			} else if ("BROADCAST_PLAYER_PAUSED".equals(action)) {
				setPlayBtnState();
				System.out.println("FinalVarConst.BROADCAST_PLAYER_PAUSED == >  BROADCAST_PLAYER_PAUSED");
				hideBufferingFlag();
			} else if ("BROADCAST_PLAYER_STOPPED".equals(action)) {
				System.out.println("FinalVarConst.BROADCAST_PLAYER_STOPPED == >  BROADCAST_PLAYER_STOPPED");
				hideBufferingFlag();
				setPlayBtnState();
			} else if ("BROADCAST_PLAYER_ICY_UPDATED".equals(action)) {
				try {
					// The ICY text replaces the station name, and init runs again so the scrolling
					// view works from the new text; any exception in this branch is swallowed and
					// the receiver carries on.
					String tmpICYURL = intent.getStringExtra("BROADCAST_ICY_URL");
					if (CurrentRadio != null) {
						CurrentRadio.setText(tmpICYURL);
						CurrentRadio.init(getWindowManager());
					}
					System.out.println("tmpICYURL == >  " + tmpICYURL);
				} catch (Exception e) {
				}
			} else if (getResources().getString(R.string.Not_show).equals(action)) {
				showNotification();
			} else if (getResources().getString(R.string.Not_cancel).equals(action)) {
				cancelNotification();
			}
		}
	};

	/**
	 * Registered in onCreate and unregistered in onDestroy; the receiver sees only these eight
	 * actions.
	 */
	void registerBroadcastReceiver4Player() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("BROADCAST_PLAYER_BUFFERING_START");
		myIntentFilter.addAction("BROADCAST_PLAYER_BUFFERING_END");
		myIntentFilter.addAction("BROADCAST_PLAYER_PAUSED");
		myIntentFilter.addAction("BROADCAST_PLAYER_PLAYING");
		myIntentFilter.addAction("BROADCAST_PLAYER_STOPPED");
		myIntentFilter.addAction("BROADCAST_PLAYER_ICY_UPDATED");
		myIntentFilter.addAction(getResources().getString(R.string.Not_show));
		myIntentFilter.addAction(getResources().getString(R.string.Not_cancel));
		registerReceiver(processInfoReceiver, myIntentFilter);
	}

	/**
	 * The spinner appears only when the player reports isShow_Buffering; until onCreate assigns
	 * mBufferingIndicator the call does nothing.
	 */
	void displayBufferingFlag() {
		if (mBufferingIndicator != null && mPlayerStatic != null) {
			if (mPlayerStatic.isShow_Buffering()) {
				mBufferingIndicator.setVisibility(View.VISIBLE);
			}
		}
	}

	void hideBufferingFlag() {
		if (mBufferingIndicator != null) {
			mBufferingIndicator.setVisibility(View.GONE);
		}
	}

	/**
	 * Each switch first pushes the new index onto the stack, then sets the header. The add button
	 * is visible only on the fourth tab (index 3), and the content text is cleared on every tab
	 * except the first.
	 */
	private class TabChangeLinsting implements TabHost.OnTabChangeListener {
		@Override
		public void onTabChanged(String tabId) {
			pushTab(tabHost.getCurrentTab());
			switch (tabHost.getCurrentTab() + 1) {
			case 1:
				add.setVisibility(View.INVISIBLE);
				break;
			case 2:
				add.setVisibility(View.INVISIBLE);
				cont.setText("");
				break;
			case 3:
				add.setVisibility(View.INVISIBLE);
				cont.setText("");
				break;
			case 4:
				add.setVisibility(View.VISIBLE);
				cont.setText("");
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate; Android throws IllegalArgumentException when a
		// receiver that is not registered is unregistered.
		unregisterReceiver(processInfoReceiver);
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		mPlayerStatic = PlayerStatic.getInstance(getApplicationContext());
		mPlayerStatic.initPhoneListener();
		registerBroadcastReceiver4Player();
		// Must be set before the three ad initialisations below, which all build their SDK objects
		// from it.
		mC_Context = this;
		mPauseMs = System.currentTimeMillis();
		initMM();
		initInMob();
		createAdmobInterstitialAd();
		String rootPath;
		// Prefers the app's external files directory and falls back to internal storage when it is
		// unavailable; the cached icons and PathMp3 both live under this root.
		if (getExternalFilesDir(null) == null) {
			rootPath = this.getFilesDir().getPath();
		} else {
			rootPath = this.getExternalFilesDir(null).getPath();
		}
		PathMp3 = rootPath+ "/wav";
		iconPath = rootPath + "/icon";
		// A missing or unreadable config.xml is only logged, and startup continues.
		try {
			Config.readConfig(getAssets().open("config.xml"));
		} catch (IOException e) {
			e.printStackTrace();
		}
        ACManager.getInstance().addActivity(this);
		context = getApplicationContext();
		playBar = (LinearLayout) findViewById(R.id.ggLayout1);
		playBar.setVisibility(View.GONE);
		playBar.setOnClickListener(this);
		
		timer = (TextView) findViewById(R.id.timerText);
		CurrentRadio = (AutoScrollTextView) findViewById(R.id.CurrentRadio);
		CurrentRadio.init(getWindowManager());
		CurrentRadio.startScroll();
		back = (TextView) findViewById(R.id.back);
		back.setOnClickListener(this);
		cont = (TextView) findViewById(R.id.content);
	    add = (TextView) findViewById(R.id.add);
	    add.setOnClickListener(this);
	    share = (TextView) findViewById(R.id.share);
	    share.setOnClickListener(this);
		icon = (ImageView) findViewById(R.id.icon);
		icon.setOnClickListener(this);
		icon.setScaleType(ImageView.ScaleType.FIT_XY);
		playIcon = (ImageView) findViewById(R.id.play_parse);
		playIcon.setOnClickListener(this);
		
		setTabs();
		// Copies the bundled station logos to iconPath/app_logo off the main thread. onResume
		// looks for logos in that same folder and may run before the copy ends.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				copyAssetsDir(BBCRadioTab.this, "app_logo", iconPath);
			}
		});
		t.start();
		// pb is created in setTabs, so this assignment has to come after setTabs().
		mBufferingIndicator = pb;
	}

	/**
	 * Unlike showDialog, pressing OK here closes the activity, and the dialog cannot be cancelled
	 * with Back.
	 */
	private void finishMsg(final String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg).setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						BBCRadioTab.this.finish();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	public void DisplayDialog(String msg) {
		showDialog(msg);

	}

	private void showDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg).setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {

					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * The order of the addTab calls fixes the indices used everywhere else: 0 Root_Tab_Activity, 1
	 * Root_RentActivity, 2 Root_Home_fav, 3 Root_Home_add. A fresh stack is created before the
	 * listener that fills it is attached.
	 */
	private void setTabs() {
		stack = new Stack<Integer>();
		addTab(getString(R.string.tab1), R.drawable.tab_root, Root_Tab_Activity.class);
		addTab(getString(R.string.tab4), R.drawable.tab_rec, Root_RentActivity.class);
		addTab(getString(R.string.tab2), R.drawable.tab_fav, Root_Home_fav.class);
		addTab(getString(R.string.tab3), R.drawable.tab_user, Root_Home_add.class);

		tabHost.setOnTabChangedListener(new TabChangeLinsting());
		// A single progress spinner, centred over the whole tab host and hidden until buffering
		// starts.
		pb = new ProgressBar(this);
		pb.setVisibility(View.INVISIBLE);
		// setScaleX and setScaleY exist only from API 11, the first level above GINGERBREAD_MR1.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1){pb.setScaleX(1.5f);pb.setScaleY(1.5f);}
		FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		p.gravity = Gravity.CENTER;
		tabHost.addView(pb, p);
	}

	/**
	 * tabHost is reassigned from getTabHost on every call, so the static field is already set when
	 * setTabs uses it afterwards; each tab's content is its own activity, started from the intent.
	 */
	private void addTab(String labelId, int drawableId, Class<?> activityClass) {
		tabHost = getTabHost();
		Intent intent = new Intent(this, activityClass);
		TabHost.TabSpec spec = tabHost.newTabSpec("tab" + labelId);
		LayoutInflater inflater = LayoutInflater.from(this);
		View tabIndicator = inflater.inflate(R.layout.tab_indicator,getTabWidget(), false);
		TextView title = (TextView) tabIndicator.findViewById(R.id.title);
		title.setText(labelId);
		ImageView icon = (ImageView) tabIndicator.findViewById(R.id.icon);
		icon.setImageResource(drawableId);
		spec.setIndicator(tabIndicator);
		spec.setContent(intent);
		tabHost.addTab(spec);
	}

	/**
	 * Switching fires TabChangeLinsting, which pushes the new index onto the stack.
	 */
	static void changeTab(int toTab) {
		tabHost.setCurrentTab(toTab);
	}

	/**
	 * Returns the popped index, or -1 when nothing could be popped. For example, stack [1, 3] pops
	 * 3 and switches to 1, and the listener then moves 1 to the top again. With one entry the
	 * stack is cleared and tab 0 is shown, so the pop meets an empty stack, the
	 * EmptyStackException is swallowed and -1 is returned.
	 */
	static int popTab() {
		int end = -1;
		if (stack.size() == 1) {
			stack.removeAllElements();
			changeTab(0);
		}
		try {
			end = stack.pop();
			changeTab(stack.get(stack.size() - 1));
			System.out.println("" + stack.size() + ", popTab" + "  :" + end);
		} catch (Exception e) {
		}
		return end;
	}

	/**
	 * Each index is kept at most once, because any earlier copy is removed before the push, and
	 * pushing 0 clears the whole stack, so returning to the root forgets the history. Example: [1,
	 * 2] with a push of 1 gives [2, 1]. Returns true unless an exception was caught.
	 */
	private Boolean pushTab(int tabIndex) {
		int end = -1;
		try {
			stack.remove(Integer.valueOf(tabIndex));
			end = stack.push(tabIndex);
			if (end == 0)
				stack.removeAllElements();
			System.out.println("" + stack.size() + ",push" + "  :" + tabIndex);
			System.out.println(stack);
		} catch (Exception e) {
		}
		return end != -1;
	}

	/**
	 * Goes through execAdsAction, so the share chooser counts as a click and an interstitial may
	 * come before it.
	 */
	private void share() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		String subject = "One of my favorite Android App:"
				+ getString(R.string.app_name);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		String mString = "This is one of my favorite app download recently, I highly recommend it to you. Be aware of world news, local news, important events and weather, please check out at:"+ "https://play.google.com/store/apps/details?id="+ getPackageName();
		intent.putExtra(Intent.EXTRA_TEXT, mString);
		execAdsAction(Intent.createChooser(intent, getTitle()));
	}

	/**
	 * Opens a fixed web address with ACTION_VIEW and bypasses the ad gate.
	 */
	private void more() {
		String target = "https://play.google.com/store/apps/developer?id=ExampleStudio";
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(target)));
	}

	/**
	 * The static exit flag is set before playback stops. Clearing Tab_PlayingActivity.sleepTimer
	 * drops the reference after stopping it.
	 */
	public void exit() {
		exit = true;
		if(Tab_PlayingActivity.sleepTimer != null)
		{
			Tab_PlayingActivity.sleepTimer.stopFlag();
			Tab_PlayingActivity.sleepTimer = null;
		}
		mPlayerStatic.stop();
		isSleep = false;
		finish();
	}

	/**
	 * On the first tab the back key pops the activity group and exits once it is
	 * empty; on the other tabs it returns to the previous tab. Other keys go to the system.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK)
			return super.onKeyDown(keyCode, event);
		if (tabHost.getCurrentTab() == 0) {
			Root_Tab_Activity.group.pop();
			if(Root_Tab_Activity.group.getLength() == 0)
			{
				exit();
			}
		}
		else {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				popTab();
			}
		}
		// Returning true consumes Back, so the system never handles it itself.
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Records when the screen left the foreground.
		mPauseMs = System.currentTimeMillis();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Runs after every stop, including when another screen of the app covers this one; the
		// isAppOnForeground check inside decides whether a notification is requested.
		showNotificationIfLeft(this);
	}

	/**
	 * Asks for the playing notification when a screen stops while a station plays and the app is
	 * no longer in front.
	 */
	static void showNotificationIfLeft(Context c) {
		PlayerStatic player = PlayerStatic.getInstance(c);
		if (player.isPlaylingTarget() && !player.isAppOnForeground()) {
			// Goes through a broadcast, so the receiver registered by this activity builds the
			// notification.
			c.sendBroadcast(new Intent(c.getString(R.string.Not_show)));
		}
	}

	@Override
	protected void onResume() {
		mTmpMs = System.currentTimeMillis();
		// Any playing notification is removed as soon as the screen comes back.
		sendBroadcast(new Intent(getString(R.string.Not_cancel)));
		// The play bar is shown only once the player has a station; while it is playing, the live
		// ICY text replaces the station title.
		if (mPlayerStatic != null && mPlayerStatic.getPlayerNoder() != null) {
			playBar.setVisibility(View.VISIBLE);
			String logPath = iconPath + "/app_logo/"+ mPlayerStatic.getPlayerNoder().getIcon();
			if(mPlayerStatic.getPlayerNoder().getTitle() != null)
			{
				String tmpStr = mPlayerStatic.getPlayerNoder().getTitle();
				if (mPlayerStatic.isPlaylingTarget()) {
					tmpStr  = mPlayerStatic.getICY();
				}

				if (CurrentRadio != null) {
					CurrentRadio.setText(tmpStr );
					CurrentRadio.init(getWindowManager());
				}
			}
			// A cached logo file is used first. Otherwise, when the station has an icon URL,
			// ItemGetIcon gets the cache path, the URL and the view, and any exception from it is
			// ignored.
			if (new File(logPath).exists()) {
				Bitmap imageBitmap = BitmapFactory.decodeFile(logPath);
				Drawable drawable = new BitmapDrawable(getResources(),imageBitmap);
				// setBackground exists only from API 16 (JELLY_BEAN); older devices use
				// setBackgroundDrawable.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
			        icon.setBackgroundDrawable(drawable); 
			    else
			        icon.setBackground(drawable);				
			} else if(mPlayerStatic.getPlayerNoder().getIconurl() != null && !mPlayerStatic.getPlayerNoder().getIconurl().isEmpty()){
				try{
					new ItemGetIcon(logPath,mPlayerStatic.getPlayerNoder().getIconurl(),icon,getApplicationContext());
				}catch(Exception ee){}
			}
		}
		setPlayBtnState();
		super.onResume();
	}

	/**
	 * Needs mPlayerStatic, playIcon and CurrentRadio to be set. While the player's target state is
	 * playing it uses play80 and the play title colour, otherwise pause80 and the stop colour.
	 */
	private void setPlayBtnState() {
		int bgRes = R.drawable.pause80;
		int color = R.color.title_color_stop;
		if (mPlayerStatic.isPlaylingTarget()) {
			bgRes = R.drawable.play80;
			color = R.color.title_color_play;
		}
		playIcon.setBackgroundResource(bgRes);
		CurrentRadio.setTextColor(getResources().getColor(color));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 1 is the id matched in onOptionsItemSelected.
		menu.add(0, 1, 1, "more");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			more();
			break;
		}
		return true;
	}

	/**
	 * Cancels id 0, the same id showNotification posts under.
	 */
	public void cancelNotification() {
		NotificationManager mNM = (NotificationManager) context
				.getSystemService(NOTIFICATION_SERVICE);
		mNM.cancel(0);
	}

	public void showNotification() {

		NotificationManager mNM = (NotificationManager) context
				.getSystemService(NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.icon,
				getResources().getString(R.string.app_name),
				System.currentTimeMillis());
		// The ongoing flag keeps the notification from being swiped away, auto-cancel removes it
		// when tapped, and the LED blinks blue.
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		notification.defaults = Notification.DEFAULT_LIGHTS;
		notification.ledARGB = Color.BLUE;
		notification.ledOnMS = 800; // 闪光时间，毫秒

		CharSequence contentTitle = getResources().getString(R.string.app_name);
		CharSequence contentText = "";
		if (mPlayerStatic.getPlayerNoder() != null) {

			contentText = mPlayerStatic.getPlayerNoder().getTitle();
		}

		// Missing titles and titles shorter than 3 characters, including the empty default, are
		// replaced by a generic prompt.
		if (contentText == null || contentText.toString().length() < 3)
			contentText = "Click here to open...";
		// Tapping reopens this activity with a MAIN launcher intent; FLAG_UPDATE_CURRENT with
		// request code 0 updates an existing pending intent in place.
		Intent notificationIntent = new Intent(this, this.getClass());
		notificationIntent.setAction("android.intent.action.MAIN");
		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		notification.setLatestEventInfo(context, contentTitle, contentText,
				contentIntent);
		mNM.notify(0, notification);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// Both the play bar and the logo open the playing screen through the ad gate.
		case R.id.ggLayout1:
		case R.id.icon:
			 intent = new Intent(this, Tab_PlayingActivity.class);
			 execAdsAction(intent);
			break;
		case R.id.play_parse:
			if (mPlayerStatic.isPlaylingTarget()) {
				mPlayerStatic.doPauseResume();
			} else {
				mPlayerStatic.play(mPlayerStatic.getPlayerNoder(), 0, 0);
			}
			// The icon is picked from the player state after the toggle call returns, using the
			// same drawables as setPlayBtnState, which the player's broadcasts also trigger.
			if(mPlayerStatic.isPausedTarget() || mPlayerStatic.isStoppedtarget())
			{
				v.setBackgroundResource(R.drawable.pause80);
			}
			else {
				v.setBackgroundResource(R.drawable.play80);
			} 

			break;
		// add and back behave the same way: on a non-root tab they return to the previous tab, and
		// on the root tab they pop the activity group one level.
		case R.id.add:
			if(tabHost.getCurrentTab() != 0)
			{
			     popTab();
			}
			else {
			    Root_Tab_Activity.group.pop();
			}
			break;
		case R.id.back:
			if(tabHost.getCurrentTab() != 0)
			{
			     popTab();
			}
			else {
			    Root_Tab_Activity.group.pop();
			}
			break;
		case R.id.share:
			share();
			break;
		default:
			break;
		}
	}

	/**
	 * Copies one asset to targetPath plus the asset's own relative path, so the parent folder must
	 * already exist. Both streams close automatically, and true is returned only after the whole
	 * copy succeeds.
	 */
	public static boolean copyAssetData(Context context, String assetsFileName,
			String targetPath) {
		boolean ret = false;
		try (InputStream is = context.getAssets().open(assetsFileName);
			FileOutputStream fs = new FileOutputStream(targetPath
					+ File.separator + assetsFileName)) {
			byte[] buffer = new byte[1024 * 10];
			int count = 0;
			// read returns -1 at end of stream, which ends the loop.
			while ((count = is.read(buffer)) > 0) {
				fs.write(buffer, 0, count);
			}
			ret = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Mirrors an asset folder under targetPath, creating each level's folder first and recursing
	 * into sub-folders. Files whose path already exists under iconPath are skipped; onCreate
	 * passes iconPath as targetPath, so later launches copy only the missing logos.
	 */
	public static void copyAssetsDir(Context ctx, String assetsDir,
			String targetPath) {
		try {
			File f = new File(targetPath + File.separator + assetsDir);
			if (!f.exists() && !f.isDirectory()) {
				f.mkdirs();
			}
			for (String file : ctx.getAssets().list(assetsDir)) {
				String temp = assetsDir + File.separator + file;
				try {
					// Entries that cannot be opened as files are sub-directories.
					InputStream in = ctx.getAssets().open(temp);
					in.close();
					if(new File(iconPath + "/" + temp).exists() == false)
						copyAssetData(ctx, temp, targetPath);
				} catch (Exception e) {
					copyAssetsDir(ctx, temp, targetPath);
				}

			}
		} catch (IOException e1) {
			// A listing failure stops only this level; files already copied stay in place.
			e1.printStackTrace();
		}
	}

}
