/*
 * Handle for a loaded ad: readiness check, display on an Activity, and release.
 */
package app.ad;

import android.app.Activity;

public interface AdHandle {
    boolean isReady();
    boolean show(Activity activity);
    void destroy();
}
