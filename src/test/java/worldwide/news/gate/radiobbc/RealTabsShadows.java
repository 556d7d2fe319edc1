/*
 * Gives the tab screens real behaviour under Robolectric. Each class marked @Implements but
 * holding no @Implementation method changes nothing, so calls fall through to the framework's own
 * code. The one method that does exist answers every intent as not a sandbox activity.
 */
package worldwide.news.gate.radiobbc;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host shadows (robolectric.properties): Robolectric's own TabActivity, TabHost, TabSpec and
 * ActivityGroup are fakes with no tabs; these empty ones let the real framework code run.
 */
public class RealTabsShadows {
	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ShadowActivity {
	}

	/**
	 * Extends the group shadow, so a TabActivity behaves as an ActivityGroup with real code, just
	 * as it does on a device.
	 */
	@Implements(TabActivity.class)
	public static class RealTabActivity extends RealActivityGroup {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/** LocalActivityManager's launch otherwise reaches a null system context. */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSdkSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			// Answering false sends every launch down the ordinary activity path.
			return false;
		}
	}
}
