/*
 * Opens settings pages inside CommonActivity and also serves as the FragmentProvider that builds
 * them. The static open helpers pass SettingNavigator.class, a fragment key (a page class's full
 * name or "web"), a source and a title to CommonActivity.start, and createFragment maps the same
 * key back to a new fragment instance.
 */
package setting.nav;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;

import cn.quavatro.core.app.base.BaseFragment;
import cn.quavatro.ui.FragmentHandlerActivity;

import com.fenlazo.ui.common.CommonActivity;
import com.fenlazo.ui.setting.page.AboutPageFragment;
import com.fenlazo.ui.setting.page.CommonWebFragment;
import com.fenlazo.ui.setting.page.DrawingConfigPageFragment;
import com.fenlazo.ui.setting.page.HeartySettingPageFragment;
import com.fenlazo.ui.setting.page.PushPageFragment;
import com.fenlazo.ui.setting.page.SettingPageFragment;

public class SettingNavigator implements FragmentHandlerActivity.FragmentProvider {
    //打开关于
    public static void openAbout(Context context, View sharedView) {
        open(context,
                AboutPageFragment.class.getName(),
                null,
                null,
                sharedView
        );
    }

    //打开绘制设置
    public static void openDrawingConfig(Context context, View sharedView) {
        open(context,
                DrawingConfigPageFragment.class.getName(),
                null,
                null,
                sharedView
        );
    }

    //打开HeartySetting设置页
    public static void openHearty(Context context, View sharedView) {
        open(context,
                HeartySettingPageFragment.class.getName(),
                null,
                null,
                sharedView
        );
    }

    //打开设置
    public static void openSetting(Context context, View sharedView) {
        open(context,
                SettingPageFragment.class.getName(),
                null,
                null,
                sharedView
        );
    }

    /**
     * Shared entry point; the fragment string must match one of the keys createFragment
     * recognises, or the provider returns null.
     */
    public static void open(Context context, String fragment, String source, String title, View sharedView) {
        CommonActivity.start(context, SettingNavigator.class, fragment, source, title, sharedView);
    }

    public static void openWeb(Context context, String path, String title, View sharedView) {
        // A null or empty path opens nothing.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // Web pages use the fixed key "web" and carry the page path as source, which
        // createFragment stores under the "data" argument.
        open(context,
                "web",
                path,
                title,
                sharedView
        );
    }


    @Override
    public Fragment createFragment(String fragment, String source, String title) {
        BaseFragment baseFragment = null;
        // Keys are full class names from getName(), so the static helpers and this lookup stay
        // consistent when a page class is renamed or moved.
        if (AboutPageFragment.class.getName().equals(fragment)) {
            // Named pages receive an empty arguments Bundle; only the web page gets data.
            baseFragment = new AboutPageFragment();
            Bundle arguments = new Bundle();
            baseFragment.setArguments(arguments);
        } else if (PushPageFragment.class.getName().equals(fragment)) {
            baseFragment = new PushPageFragment();
            Bundle arguments = new Bundle();
            baseFragment.setArguments(arguments);
        } else if (DrawingConfigPageFragment.class.getName().equals(fragment)) {
            baseFragment = new DrawingConfigPageFragment();
            Bundle arguments = new Bundle();
            baseFragment.setArguments(arguments);
        } else if (SettingPageFragment.class.getName().equals(fragment)) {
            baseFragment = new SettingPageFragment();
            Bundle arguments = new Bundle();
            baseFragment.setArguments(arguments);
        } else if (HeartySettingPageFragment.class.getName().equals(fragment)) {
            baseFragment = new HeartySettingPageFragment();
            Bundle arguments = new Bundle();
            baseFragment.setArguments(arguments);
        } else if ("web".equals(fragment)) {
            Bundle arguments = new Bundle();
            arguments.putString("data", source);
            baseFragment = new CommonWebFragment();
            baseFragment.setArguments(arguments);
        }

        // A null title leaves the fragment's own title untouched, and an unrecognised key skips
        // this and returns null.
        if (baseFragment != null && title != null) {
            baseFragment.setTitle2(title);
        }
        return baseFragment;
    }
}
