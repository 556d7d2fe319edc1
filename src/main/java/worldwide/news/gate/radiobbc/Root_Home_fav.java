package worldwide.news.gate.radiobbc;

import android.app.Activity;

/**
 * A tab of the main screen; nothing asks more of it than to be an activity.
 */
public class Root_Home_fav extends Activity {
}
