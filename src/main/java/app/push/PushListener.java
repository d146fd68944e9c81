/*
 * Callbacks through which PushManager reports start-up, received messages and notification taps to
 * the app.
 */
package app.push;

import android.content.Context;

import java.util.Map;

public interface PushListener {

    void onStarted();

    void onNotify(Context context, Map<String, String> extra);

    void onNotificationClick(Context context, String title, String content, Map<String, String> extra);
}
