/*
 * Share callback that shows the payload as a toast when a share reports status -1 and ignores
 * every other status.
 */
package app.share2;

import android.app.Activity;

import app.share.ShareManager;
import app.util.AlertHelper;

import java.lang.ref.WeakReference;
import java.util.Map;

public class ShareErrorLogger implements ShareManager.ShareCallback {
	public final WeakReference<Activity> activityRef = null;

	public ShareErrorLogger() { this(null); }

	@Override
	public void onResult(int status, String payload, Map<String, String> defArgs) {
		// -1 marks a failed share
		if (status == -1) {
			// Joining with an empty string turns a null payload into the text "null" instead of
			// throwing.
			AlertHelper.showToastText("" + payload);
		}
	}

	public ShareErrorLogger(Activity activity) {}
}
