/*
 * Keeps one shared ACManager, built by the first getInstance call under the class lock, and
 * appends every activity passed to addActivity to its list in call order.
 */
package worldwide.news.gate.radiobbc;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the app's activities.
 */
public class ACManager {
	private static ACManager instance;
	private final List<Activity> activityList = new LinkedList<Activity>();

	public static synchronized ACManager getInstance() {
		if (instance == null) {
			instance = new ACManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}
}
