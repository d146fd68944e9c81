/*
 * Builds ACTION_SEND share intents that can be aimed at one activity and started without throwing.
 * createTextIntent fills a plain-text intent, setTargetComponent narrows it to a package and
 * class, and tryStart reports the launch outcome as a boolean.
 */
package cn.quavatro.social.common;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

public class ShareIntent extends Intent {

    public ShareIntent(@NonNull String type) {
        super(ACTION_SEND);
        this.setType(type);
        // NEW_TASK lets tryStart launch from a non-Activity context such as the application
        // context.
        this.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    public static ShareIntent createTextIntent(@NonNull String text){
        ShareIntent intent = new ShareIntent("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    public ShareIntent setTargetComponent(@NonNull String pkg, @NonNull String cls){
        this.setComponent(new ComponentName(pkg, cls));
        return this;
    }

    public boolean tryStart(Context context){
        if(context == null) return false;
        try {
            context.startActivity(this);
            return true;
        }catch (Exception e){
            return false;
        }
    }
}
