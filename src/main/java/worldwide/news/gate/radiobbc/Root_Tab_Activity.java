/*
 * Builds a single ListView of station titles from Config.stations when created, so that list must
 * already be filled. A tap plays the station at that index and passes the now-playing intent to
 * BBCRadioTab.execAdsAction rather than starting it itself. The static group points at the latest
 * instance.
 */
package worldwide.news.gate.radiobbc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import worldwide.news.gate.radiobbc.xml.Config;

/**
 * The stations tab. It keeps the history of the views it shows, the station list first; group is
 * the running instance, which the main screen's Back key and back button pop.
 */
public class Root_Tab_Activity extends Activity {
	public static Root_Tab_Activity group;
	private final ArrayList<View> history = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		group = this;
		ArrayList<String> titles = new ArrayList<String>();
		for (PlayerType station : Config.stations) {
			titles.add(station.getTitle());
		}
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Config.stations is read at tap time while the titles were copied at creation, so
				// replacing an entry afterwards plays the new station under the old title.
				PlayerStatic.getInstance(getApplicationContext()).play(Config.stations.get(position), 0, 0);
				BBCRadioTab.execAdsAction(new Intent(Root_Tab_Activity.this, Tab_PlayingActivity.class));
			}
		});
		history.add(list);
		setContentView(list);
	}

	/**
	 * Goes back one view; the one before it shows again.
	 */
	public void pop() {
		if (history.isEmpty()) {
			return;
		}
		// When this empties the history, nothing new is set, the last view stays on screen and
		// getLength reports 0.
		history.remove(history.size() - 1);
		if (!history.isEmpty()) {
			setContentView(history.get(history.size() - 1));
		}
	}

	public int getLength() {
		return history.size();
	}
}
