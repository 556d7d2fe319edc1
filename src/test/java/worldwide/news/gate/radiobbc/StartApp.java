/*
 * Boots the app as a launcher would and prints its first screen. It resolves the launcher activity
 * from the manifest and drives it through setup(). It then reads the tab titles, the station list
 * held by the stations tab's group, and whether the play bar is visible.
 */
package worldwide.news.gate.radiobbc;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (README): the host, Robolectric, starts the manifest's launcher activity and prints
 * what its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
		// asSubclass throws if the launcher activity is not a BBCRadioTab; setup() runs the
		// lifecycle through resume, so the tabs and their lists exist before they are read.
		BBCRadioTab screen = (BBCRadioTab) Robolectric.buildActivity(
				Class.forName(launcher.activityInfo.name).asSubclass(BBCRadioTab.class), launch).setup().get();

		System.out.println("== " + screen.getString(R.string.app_name) + " (" + launcher.activityInfo.name + ")");
		TabWidget tabs = screen.getTabWidget();
		for (int i = 0; i < tabs.getTabCount(); i++) {
			System.out.println("tab " + (i + 1) + ": " + ((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.title)).getText());
		}
		// The list comes from the stations tab's activity group, not from screen.
		ListView stations = TestHost.stationList();
		System.out.println("stations:");
		for (int i = 0; i < stations.getCount(); i++) {
			System.out.println("  " + stations.getItemAtPosition(i));
		}
		System.out.println("play bar: " + (screen.findViewById(R.id.ggLayout1).getVisibility() == View.VISIBLE ? "shown" : "hidden"));
	}
}
