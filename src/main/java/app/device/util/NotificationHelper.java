/*
 * Wraps notification setup: creating channels, building a notification with optional title, text,
 * icon and tap action, and building a PendingIntent that opens a Uri in a viewer. It also checks
 * whether notifications are allowed and opens the app's notification settings. On O and later, a
 * channel must exist before posting, because buildNotification only names its id.
 */
package app.device.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

public class NotificationHelper {

    public static final String CHANNEL_ID = "app_sys_notification";
    private static final String CHANNEL_NAME = "应用系统通知";

    public void createDefaultChannel(NotificationManager manager) {
        this.createChannel(manager, CHANNEL_ID, CHANNEL_NAME);
    }

    public void createChannel(NotificationManager manager, String id, String name) {

        // An existing channel is left unchanged, so a different name passed later has no effect.
        // Below O there are no channels.
        if (manager == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.O || manager.getNotificationChannel(id) != null) {
            return;
        }
        NotificationChannel channel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT);
        if (manager != null) {
            manager.createNotificationChannel(channel);
        }
    }

    public PendingIntent createViewIntent(Context context, Uri uri, String mimeType) {

        Intent intent = new Intent();
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // Request code 0 is used with FLAG_UPDATE_CURRENT. Intents with the same action, data and
        // type share one PendingIntent, updated in place, while different Uris get separate ones.
        return PendingIntent.getActivity(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public Notification buildNotification(Context context, String channelId, String title, String message, PendingIntent pendingIntent, int smallRes,Bitmap largeImage) {

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setAutoCancel(true);
        if (!TextUtils.isEmpty(title)) {
            builder.setContentTitle(title).setTicker(title);
        }
        if (!TextUtils.isEmpty(message)) {
            builder.setContentText(message);
        }
        // A smallRes of zero or below falls back to the platform chat icon, since every
        // notification needs a small icon.
        builder.setSmallIcon(smallRes <= 0 ? android.R.drawable.stat_notify_chat : smallRes);
        if (largeImage != null) {
            builder.setLargeIcon(largeImage);
        }
        if (pendingIntent != null) {
            builder.setContentIntent(pendingIntent);
        }
        return builder.build();
    }

    /**
     * Notifications are on for the app and, when a channel id is given, that channel (if it
     * exists yet) has an importance above none.
     */
    public boolean isNotificationEnabled(Context context, String channelId) {
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        if (!manager.areNotificationsEnabled()) return false;
        if (TextUtils.isEmpty(channelId) || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return true;
        NotificationChannel channel = manager.getNotificationChannel(channelId);
        return channel == null || channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
    }

    public void openNotificationSettings(Context context) {
        // The package is passed both as the platform extra and under app_package and app_uid.
        // NEW_TASK lets a non-activity context start the screen.
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        intent.putExtra("app_package", context.getPackageName());
        intent.putExtra("app_uid", context.getApplicationInfo().uid);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
