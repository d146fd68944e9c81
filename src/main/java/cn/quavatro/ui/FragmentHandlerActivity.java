/*
 * Hosts a single fragment chosen at run time by a FragmentProvider class that travels in the
 * launching intent. launch and createIntent pack the provider class, action, data and title as
 * extras. handleIntent runs from onRestoreFailed and onNewIntent: it instantiates the provider
 * when the requested type changed and asks it for a fragment, which showFragment places in
 * R.id.frame. Fragments inside call back through HandlerFragment to swap content, and the
 * back-stack listener keeps the activity title in step with the fragment on top.
 */
package cn.quavatro.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.quavatro.core.app.base.BaseActivity;
import cn.quavatro.core.app.base.BaseFragment;

import java.io.Serializable;
import java.util.HashMap;

public class FragmentHandlerActivity extends BaseActivity implements FragmentManager.OnBackStackChangedListener {

    /**
     * Reused across new intents as long as it is an instance of the requested provider class.
     */
    private FragmentProvider provider;

    public static void launch(Context context, Class<? extends FragmentProvider> cls, String action, String data, String title, Class<? extends FragmentHandlerActivity> activity){

        if(context == null || cls == null) return;
        Intent intent = createIntent(context, cls, action, data, title, activity);
        boolean isActivity = context instanceof Activity;
        // A non-Activity context needs NEW_TASK to start an activity, and the slide transition
        // below can only be set on an Activity caller.
        if(!isActivity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

        if(isActivity) ((Activity)context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

    }

    public static Intent createIntent(Context context, Class<? extends FragmentProvider> cls, String action, String data, String title, Class<? extends FragmentHandlerActivity> activity){

        Intent intent = new Intent(context, activity);
        // The provider class goes in as a Serializable extra under "hander"; handleIntent reads
        // the same key, so both must change together.
        intent.putExtra("hander", cls);
        intent.putExtra("action", action);
        intent.putExtra("title", title);
        // Empty data is left out, so the provider then receives null for data.
        if(!TextUtils.isEmpty(data))
            intent.putExtra("data", data);

        return intent;
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    private void updateTitle(Fragment fragment){
        String title = null;
        if(fragment != null && fragment instanceof BaseFragment){
            title = ((BaseFragment)fragment).getTitle();
        }
        // Null, empty and any title containing "Fragment" all show as an empty title; for example
        // "LoginFragment" gives "".
        setTitle(TextUtils.isEmpty(title) || title.contains("Fragment")? "" : title);
    }

    public void showFragment(Fragment fragment, boolean anim){
        if(fragment == null) return;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Only animated replacements are put on the back stack, named by the fragment class, so
        // back can undo them; a non-animated call replaces the content without a back-stack entry.
        if (anim) transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
        transaction.replace(R.id.frame, fragment);
        if(anim) transaction.addToBackStack(fragment.getClass().getName());
        transaction.commit();
        // The title is set now although commit runs later; pops refresh it through
        // onBackStackChanged.
        updateTitle(fragment);
    }

    public void showHandlerFragment(String action, String data, String title, boolean anim){
        if(provider != null)
            showFragment(provider.createFragment(action, data, title), anim);
    }

    @Override
    public void onRestoreFailed() {
        handleIntent(getIntent());
    }

    @Override
    public boolean collectState(Bundle out, HashMap<String, Serializable> states) {
        return true;
    }

    @Override
    public boolean applyState(Bundle in, HashMap<String, Serializable> states) {
        return true;
    }

    @Override
    public void initViews() {

    }

    @Override
    public void onBackStackChanged() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame);
        updateTitle(fragment);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removed again in onDestroy so the activity stops receiving back-stack changes once
        // destroyed.
        getSupportFragmentManager().addOnBackStackChangedListener(this);
    }

    @Override
    public void onDestroy() {
        getSupportFragmentManager().removeOnBackStackChangedListener(this);
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    public void handleIntent(Intent intent){
        Class<FragmentProvider> cls = null;
        if(intent != null)
            cls = (Class<FragmentProvider>)intent.getSerializableExtra("hander");
        // 仅在提供器类型变化时重新创建
        if(provider == null || !cls.isInstance(provider)){
            // isInstance also accepts a provider whose class extends the requested one, so such a
            // provider is kept. newInstance needs a public no-argument constructor; if creation
            // fails the method returns without showing anything.
            try{ provider = cls.newInstance(); }catch (Exception e){ e.printStackTrace(); return; }
        }

        if(provider == null) return;
        // Intent-driven content is shown without animation, so it replaces the frame without a
        // back-stack entry.
        showHandlerFragment(
                intent.getStringExtra("action"),
                intent.getStringExtra("data"),
                intent.getStringExtra("title"),
                false
        );

    }


    /**
     * Base for fragments shown in this activity; its helpers act only while the fragment is
     * attached to a FragmentHandlerActivity and do nothing otherwise, including when getActivity
     * returns null.
     */
    public abstract static class HandlerFragment extends BaseFragment{

        public void showFragment(Fragment fragment, boolean anim){
            if(getActivity() instanceof FragmentHandlerActivity)
                ((FragmentHandlerActivity)getActivity()).showFragment(fragment, anim);
        }

        public void showHandlerAction(String action, String data, String title, boolean anim){
            if(getActivity() instanceof FragmentHandlerActivity)
                ((FragmentHandlerActivity)getActivity()).showHandlerFragment(action, data, title, anim);
        }

        public void showHandlerActionNoTitle(String action, String data, boolean anim){
            // The provider then receives a null title, which updateTitle shows as an empty title.
            showHandlerAction(action, data, null, anim);
        }
    }

    /**
     * 外部定义的fragment 提供器处理类
     * <br>
     * 使用 {@link FragmentHandlerActivity#launch(Context, Class, String, String, String, Class)}  方法启动
     * 后面的参数:
     * <br>
     * String action 动作指令
     * <br>
     * String data   Fragment 数据
     * <br>
     * String title  标题
     * <br>
     * Class activity 提供Fragment化的Activity类名
     */
    public interface FragmentProvider{

        /**
         * 创建需要出现在 {@link FragmentHandlerActivity#launch(Context, Class, String, String, String, Class)}启动的Activity 中的 Fragment
         */
        Fragment createFragment(String action, String data, String title);
    }
}
