/*
 * Builds tab views from TabViewBean data by inflating layouts with the LayoutInflater given to the
 * constructor. createTab is the entry point: createTabView parses the icon string, picks one of
 * three builders and fills the label. An optional badge is then added from the subscibe string and
 * put into the caller's hooks map under its key, so the caller can show and update it later. Each
 * builder chooses the image-tab layout when the bean type is "image" and tags the root view with
 * the icon kind.
 */
package app.ui.tab;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quavatro.core.bean.tab.TabViewBean;
import cn.quavatro.ui.R;
import cn.quavatro.ui.widget.TabImageView;
import cn.quavatro.ui.widget.TabLottieView;

import app.file.DeviceUtils;

import java.util.Map;

public class TabViewFactory {

    private final LayoutInflater inflater;

    public TabViewFactory(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    /**
     * A number badge is a wrap-content TextView with 8sp white text and a 15dp minimum width; any
     * other badge is a 12dp square dot. Both start GONE, so callers must make them visible.
     * Placement depends on the tab root. A RelativeLayout gets the badge wrapped in a horizontally
     * centered FrameLayout, offset 20dp left and 1.5dp down. A FrameLayout gets it centered with
     * 15dp left and 13.8dp bottom margins. Any other root gets no badge, and null is returned.
     */
    private View createBadge(ViewGroup group, String subscibe, boolean isNumber){
        Context context = group.getContext();
        View badge;
        int size;
        if(isNumber){
            TextView textView = new TextView(context);
            textView.setTextSize(8);
            textView.setTextColor(Color.WHITE);
            textView.setMinimumWidth(DeviceUtils.dpToPx(15));
            badge = textView;
            size = ViewGroup.LayoutParams.WRAP_CONTENT;
        }else {
            badge = new View(context);
            size = DeviceUtils.dpToPx(12);
        }
        badge.setVisibility(View.GONE);
        badge.setBackgroundResource(R.drawable.tab_hot_bg);
        if(group instanceof RelativeLayout){
            FrameLayout frameLayout = new FrameLayout(context);
            FrameLayout.MarginLayoutParams bl = new FrameLayout.MarginLayoutParams(size, size);
            bl.topMargin = DeviceUtils.dpToPx(1.5f);
            bl.leftMargin = DeviceUtils.dpToPx(20);
            frameLayout.addView(badge, bl);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            ((ViewGroup)group).addView(frameLayout, lp);
            return badge;
        }
        if(group instanceof FrameLayout){
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size);
            lp.gravity = Gravity.CENTER;
            lp.leftMargin = DeviceUtils.dpToPx(15);
            lp.bottomMargin = DeviceUtils.dpToPx(13.8f);
            ((ViewGroup)group).addView(badge, lp);
            return badge;
        }
        return null;
    }

    @SuppressWarnings("all")
    private int getDrawableId(String name){
        int id = 0;
        Context context = inflater.getContext();
        try {
            // getIdentifier returns 0 when no drawable with this name exists in the app package. 0
            // is also returned if the lookup throws.
            id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        }catch (Exception e){
            e.printStackTrace();
        }
        return id;
    }

    private View createTabView(ViewGroup group, TabViewBean tabViewBean) {
        View result = null;
        // The icon string is comma separated into kind, resource and an optional third part. For
        // example, "fresco,a.png,b.png" gives a fresco tab with a selected-state image. Fewer than
        // two parts, or an unknown kind, yields null.
        String[] icon = tabViewBean.getIcon() == null
                ? null
                : tabViewBean.getIcon().split(",");
        if(icon == null || icon.length < 2){
            return null;
        }else {
            if("image".equals(icon[0])){
                result = createImageTab(group, tabViewBean.getType(), icon[1]);
            }else if("fresco".equals(icon[0])){
                result = createFrescoTab(group, tabViewBean.getType(), icon[1], icon.length > 2 ? icon[2] : null);
            }else if("lottie".equals(icon[0])){
                result = createLottieTab(group, tabViewBean.getType(), icon[1]);
            }
            if(result != null){
                // Only layouts that contain a view with id text get a label. A null name shows as
                // empty.
                TextView textView = result.findViewById(R.id.text);
                if(textView != null){
                    textView.setText(tabViewBean.getName() == null ? "" : tabViewBean.getName());
                }
            }
        }
        return result;
    }

    private View createFrescoTab(final ViewGroup group, String type, String icon, String select) {
        boolean isImageTab = "image".equals(type);
        int layoutId = isImageTab ? R.layout.menu_image_tab_fresco_view : R.layout.menu_tab_fresco_view;
        final View result = inflater.inflate(layoutId, group, false);
        result.setTag(R.id.type, "fresco");
        TabImageView imageView = result.findViewById(R.id.icon);
        // icon and select are passed to the view as its normal and selected image sources. select
        // is null when the icon string has only two parts.
        imageView.setSelectStatusUri(icon, select);
        return result;
    }

    private View createImageTab(final ViewGroup group, String type, String icon){
        boolean isImageTab = "image".equals(type);
        int layoutId = isImageTab ? R.layout.menu_image_tab_common_view : R.layout.menu_tab_common_view;
        final View result = inflater.inflate(layoutId, group, false);
        result.setTag(R.id.type, "image");
        ImageView imageView = result.findViewById(R.id.icon);
        imageView.setImageResource(getDrawableId(icon));
        return result;
    }

    private View createLottieTab(final ViewGroup group, String type, String icon){
        // An empty animation name yields no tab. Names that start with http go to
        // setAnimationFromUrl with the URL as both arguments; other names go to setAnimation.
        if(TextUtils.isEmpty(icon)){
            return null;
        }
        boolean isImageTab = "image".equals(type);
        int layoutId = isImageTab ? R.layout.menu_image_tab_lottie_view : R.layout.menu_tab_lottie_view;
        View view = inflater.inflate(layoutId, group, false);
        view.setTag(R.id.type, "lottie");
        TabLottieView lottieView = view.findViewById(R.id.icon);
        if(icon.startsWith("http")){
            lottieView.setAnimationFromUrl(icon, icon);
        }else {
            lottieView.setAnimation(icon);
        }
        return view;
    }

    /**
     * 生成tab页
     * @param group - 父容器
     * @param tabViewBean - tab显示数据
     * @param hooks - 数据装载
     * @return 生成的view
     */
    public View createTab(ViewGroup group,
                          TabViewBean tabViewBean,
                          Map<String, View> hooks){
        if(inflater == null || group == null || tabViewBean == null)
            return null;
        View view = createTabView(group, tabViewBean);
        // A badge needs a ViewGroup root to attach to. The subscibe string has the form key[,num]:
        // "msg,num" adds a number badge stored under msg, and "msg" alone adds a dot.
        if(view != null && view instanceof ViewGroup && !TextUtils.isEmpty(tabViewBean.getSubscibe())){
            String[] subscibe = tabViewBean.getSubscibe().split(",");
            if(subscibe != null && subscibe.length > 0){
                View badge = createBadge((ViewGroup) view,subscibe[0], subscibe.length > 1 && "num".equals(subscibe[1]));
                // A later badge with the same key replaces the earlier one in hooks.
                if(badge != null && hooks != null){
                    hooks.put(subscibe[0], badge);
                }
            }
        }
        return view;
    }

}
