/*
 * Starts a share on whichever activity is on top, through the ShareManager singleton. With no
 * activity it shows an error message and does nothing else. The plain variant reports failures
 * with ShareErrorLogger.
 */
package app.share2;

import android.app.Activity;

import com.fenlazo.App;
import com.fenlazo.R;

import app.share.ShareHandler;
import app.share.ShareManager;
import app.share.content.ShareContent;
import app.util.AlertHelper;

public class ShareLauncher {
	public static void show(Class<? extends ShareHandler> handlerClass, String subject, ShareContent x) {
		showWithCallback(handlerClass, subject, x, new ShareErrorLogger());
	}

	public static void showWithCallback(Class<? extends ShareHandler> handlerClass, String subject, ShareContent x, ShareManager.ShareCallback callback) {
		final Activity activity = App.getInstance2().getTopActivity();
		// The share UI needs an activity, so without one it shows the error resource and returns
		// before ShareManager is called.
		if (null == activity) {
			AlertHelper.showErrorRes(null, R.string.string_msg_share_ui_page_error, 0);
			return;
		}

		ShareManager.getInstance().shareContent(activity, handlerClass, subject, x, callback);
	}
}
