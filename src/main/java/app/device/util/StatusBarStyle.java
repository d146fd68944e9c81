/*
 * Colors the status and navigation bars and switches their icons between light and dark, choosing
 * an API by platform version. setStatusBarColor and setNavigationBarColor set the bar color and
 * then derive the icon shade from isDarkColor. Below API 23 the status-icon setting falls back to
 * hooks reached by reflection, picked by the lazily created RomChecker. The two deprecated clear
 * methods make the bars transparent or translucent instead.
 */
package app.device.util;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarStyle {

    /**
     * Created on first use by getRomDetector and reused afterwards.
     */
    private RomChecker romDetector;

    private RomChecker getRomDetector() {
        if(romDetector == null) {
            romDetector = new RomChecker();
        }
        return romDetector;
    }

    /**
     * Reads a static bit constant and an instance flags field from the window's layout params by
     * reflection, sets or clears that bit, and reapplies the params. A null window or any
     * reflection failure returns false.
     */
    private boolean setFlymeStatusBarDark(Window window, boolean dark) {
        if(window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class
                        .getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (dark) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                window.setAttributes(lp);
                return true;
            } catch (Exception e) {
            }
        }
        return false;
    }

    /**
     * Calls the window's setExtraFlags(value, mask) by reflection: passing the flag as both value
     * and mask sets it, and passing 0 with the flag as mask clears it. A null window or a missing
     * class, field or method ends in the catch and returns false.
     */
    private boolean setMiuiStatusBarDark(Window window, boolean dark) {
        try {
            Class<? extends Window> clazz = window.getClass();
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            int darkModeFlag = field.getInt(layoutParams);
            Method extraFlagField = clazz.getDeclaredMethod("setExtraFlags", int.class, int.class);
            extraFlagField.setAccessible(true);
            if (dark) {
                extraFlagField.invoke(window, darkModeFlag, darkModeFlag);//状态栏黑色字体
            } else {
                extraFlagField.invoke(window, 0, darkModeFlag);//清除黑色字体
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * 通过decorView的systemUiVisibility设置或清除0x10标志，5.0以上有效
     * @param window
     * @return 是否执行成功
     */
    private boolean setLightStatusBarFlag(Window window, boolean dark) {
        // Returns false below API 21 or if updating the decor view throws.
        if (Build.VERSION.SDK_INT >= 21) {
            try {
                int systemUiVisibility = window.getDecorView().getSystemUiVisibility();
                if (dark) {
                    systemUiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                } else {
                    systemUiVisibility &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                }
                window.getDecorView().setSystemUiVisibility(systemUiVisibility);
                return true;
            } catch (Exception e) {
            }
        }
        return  false;
    }

    /**
     * 获取状态栏高度
     * @param context
     * @return
     */
    public int getStatusBarHeight(Context context) {
        int result = 0;
        if (Build.VERSION.SDK_INT >= 19) {
            // Looks up the framework's status bar height dimension; the result is 0 when it is
            // missing or the version is below API 19.
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0){
                result = context.getResources().getDimensionPixelSize(resourceId);
            }
        }
        return result;
    }

    /**
     * 判断色值是否为暗色
     * @param color
     * @return
     */
    public boolean isDarkColor(int color) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        // Weighted luminance of the RGB channels, from 0 to 255, with alpha ignored. Example:
        // mid-gray 128,128,128 gives 128, which is under 180, so it counts as dark; white gives
        // 255, so it counts as light.
        float lightness = 0.299F * red + 0.587F * green + 0.114F * blue;
        if (lightness < 180) {
            return true;
        }
        return false;
    }

    /**
     * 设置导航栏颜色，并根据颜色的亮色|暗色，自动设置导航的深色图标
     * @param window
     * @param color
     */
    public boolean setNavigationBarColor(Window window, int color) {
        if (window == null) return false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        window.setNavigationBarColor(color);
        // Icons turn dark on a light background: for white, isDarkColor is false, so dark is
        // passed as true.
        setNavigationBarDarkIcon(window, !isDarkColor(color));
        return true;
    }

    /**
     * 设置导航栏深色图标
     * @param window
     * @param dark
     */
    public boolean setNavigationBarDarkIcon(Window window, boolean dark) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
            try {
                WindowInsetsController controller = window.getDecorView().getWindowInsetsController();
                // With the light-bars bit as the mask, only that bit changes: dark sets it, 0
                // clears it, and other appearance bits are left as they were.
                int newAppearance = dark ? WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS : 0;
                //以APPEARANCE_LIGHT_NAVIGATION_BARS为掩码，会重置上次的设置
                controller.setSystemBarsAppearance(newAppearance, WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
            } catch (Exception e) {
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // android 8.0
            View rootView = window.getDecorView();
            // On API 26 to 29 the flag is toggled in the decor view's visibility bits; below API
            // 26 nothing changes, yet true is still returned.
            if (rootView != null) {
                int oldVisibility = rootView.getSystemUiVisibility();
                int newVisibility = dark ? oldVisibility | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR : oldVisibility & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                if (rootView.getSystemUiVisibility() != newVisibility) {
                    rootView.setSystemUiVisibility(newVisibility);
                }
            }
        }
        // Every path that returns yields true, so the result does not say whether the icons
        // actually changed.
        return true;
    }


    /**
     * 清除导航栏颜色；
     * 5.0+设置为透明色；4.4设置半透明导航栏
     * @param window
     * @return 是否执行成功
     */
    @Deprecated
    public boolean clearNavigationBarColor(Window window) {
        if (window == null) {
            return false;
        }
        // From API 21 the bar becomes fully transparent; on API 19 and 20 a translucent flag is
        // set instead; older versions return false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //将导航栏设置为完全透明
            window.getDecorView();
            window.setNavigationBarColor(Color.TRANSPARENT);
            return true;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams winParams = window.getAttributes();
            winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
            window.setAttributes(winParams);
            return true;
        }
        return false;
    }

    /**
     * 设置状态栏颜色，并根据颜色的亮色|暗色，自动设置状态的亮色|暗色图标
     * @param window
     * @param color
     */
    public boolean setStatusBarColor(Window window, int color) {
        if (window == null) return false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        window.setStatusBarColor(color);
        setStatusBarDarkIcon(window, !isDarkColor(color));
        return true;
    }

    /**
     * 设置状态栏深色图标
     * @param window
     * @param dark
     */
    public boolean setStatusBarDarkIcon(Window window, boolean dark) {
        // On API 30 and above, both this controller call and the visibility-flag block below run,
        // because the M check also holds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
            try {
                WindowInsetsController controller = window.getDecorView().getWindowInsetsController();
                int newAppearance = dark ? WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS : 0;
                //以APPEARANCE_LIGHT_STATUS_BARS为掩码，会重置上次的设置
                controller.setSystemBarsAppearance(newAppearance, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
            } catch (Exception e) {
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                View rootView = window.getDecorView();
                if (rootView != null) {
                    int lastVisibility = rootView.getSystemUiVisibility();
                    int newVisibility = dark ? lastVisibility | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : lastVisibility & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                    if (rootView.getSystemUiVisibility() != newVisibility) {
                        rootView.setSystemUiVisibility(newVisibility);
                    }
                }
            } catch (Exception e) {
            }
        } else {
            // 无单独设置api
            if (getRomDetector().isMiui()) {
                // Below API 23 the hooks are tried in this order and the first applicable one's
                // result is returned; if none applies, true is returned anyway.
                return setMiuiStatusBarDark(window, dark);
            } else if (getRomDetector().isFlyme()) {
                return setFlymeStatusBarDark(window, dark);
            } else if (getRomDetector().supportsLightBarFlag()) {
                return setLightStatusBarFlag(window, dark);
            }
        }
        return true;
    }

    /**
     * 这方法弃用
     * @param window
     * @return
     */
    @Deprecated
    public boolean clearStatusBarColor(Window window) {
        if (window == null) {
            return false;
        }
        // Assigns systemUiVisibility outright instead of OR-ing it in, so bits set earlier, such
        // as the light status bar flag, are cleared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //布局延伸到状态栏下
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            //将状态栏设置为完全透明
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // The status bar color only takes effect once FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is
            // set, which is why that flag is added first.
            window.setStatusBarColor(Color.TRANSPARENT);
            return true;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams winParams = window.getAttributes();
            winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            window.setAttributes(winParams);
            return true;
        }
        return false;
    }

}
