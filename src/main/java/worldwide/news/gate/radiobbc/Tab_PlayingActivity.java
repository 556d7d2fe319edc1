/*
 * Shows the current station's title from PlayerStatic when created. A tap on the sleep list turns
 * the tapped item into seconds in BBCRadioTab.recLen, cancels any earlier SleepTimer and starts a
 * new one. Because sleepTimer is static, one countdown runs across all instances of this screen.
 */
package worldwide.news.gate.radiobbc;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The now-playing screen: the current station and the sleep timer. Choosing a time (minutes)
 * starts sleepTimer, which counts BBCRadioTab.recLen down each second into the main screen's
 * timer and stops the player at zero.
 */
public class Tab_PlayingActivity extends Activity {
	public static SleepTimer sleepTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playing);
		PlayerType station = PlayerStatic.getInstance(getApplicationContext()).getPlayerNoder();
		if (station != null) {
			((TextView) findViewById(R.id.title)).setText(station.getTitle());
		}
		ListView sleep = (ListView) findViewById(R.id.sleep);
		sleep.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Items must be whole-number minute strings: "15" gives 900 seconds; any other
				// text throws here.
				BBCRadioTab.recLen = Integer.parseInt((String) parent.getItemAtPosition(position)) * 60;
				BBCRadioTab.isSleep = true;
				if (sleepTimer != null) {
					// Stopping the old timer first keeps two runnables from both counting recLen
					// down.
					sleepTimer.stopFlag();
				}
				sleepTimer = new SleepTimer(getApplicationContext());
			}
		});
	}

	@Override
	protected void onStop() {
		super.onStop();
		BBCRadioTab.showNotificationIfLeft(this);
	}

	public static class SleepTimer implements Runnable {
		private final Handler handler = new Handler(Looper.getMainLooper());
		private final Context context;

		SleepTimer(Context context) {
			this.context = context;
			// The first tick comes one second after the choice.
			handler.postDelayed(this, 1000);
		}

		@Override
		public void run() {
			// Counts down before testing: from 900, ticks 1 to 899 show 14:59 down to 00:01, and
			// tick 900 stops the player.
			BBCRadioTab.recLen--;
			if (BBCRadioTab.recLen > 0) {
				BBCRadioTab.timer.setText(String.format("%02d:%02d", BBCRadioTab.recLen / 60, BBCRadioTab.recLen % 60));
				handler.postDelayed(this, 1000);
				return;
			}
			// Clears the static field so the next choice finds no timer to stop.
			sleepTimer = null;
			BBCRadioTab.isSleep = false;
			BBCRadioTab.timer.setText("");
			PlayerStatic.getInstance(context).stop();
		}

		public void stopFlag() {
			// Only removes pending ticks; recLen, isSleep and the timer text stay as they were.
			handler.removeCallbacks(this);
		}
	}
}
