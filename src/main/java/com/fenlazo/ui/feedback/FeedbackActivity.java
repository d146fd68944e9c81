/*
 * Hosts an embedded web support page inside a web activity and switches it between the page's main
 * view and its new-post form. start packs the choice into the "feedback" extra, and
 * onRestoreFailed reads it back to call loadFeedbackPage. loadFeedbackPage sets the done button's
 * visibility and loads the URL. shouldOverrideUrl keeps that button hidden whenever navigation
 * reaches a /new-post address, and tapping done opens the form.
 */
package com.fenlazo.ui.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import cn.quavatro.core.component.web.ui.CustomWebActivity;

import com.fenlazo.R;

import app.cache.CacheStore;
import app.core.AppContext;
import app.device.util.ClickFilter;
import app.widget.view.ViewContainer;
import app.ui.status.StatusPage;

public class FeedbackActivity extends CustomWebActivity {

    // hide this button, while the path is /new-post
    private View doneButton;

    /**
     * When showPost is true, "/new-post" is appended to the base URL and the done button is
     * hidden; when false, the base page loads with the button visible. The button is null until
     * initViews runs, hence the check.
     */
    private void loadFeedbackPage(boolean showPost){
        if(doneButton != null){
            doneButton.setVisibility(showPost?View.GONE:View.VISIBLE);
        }
        String path = "https://support.qq.com/embed/phone/PRODUCT_ID";
        if(showPost){
            path += "/new-post";
        }
        webController.loadUrl(path);
    }

    /**
     * A null context falls back to the application context. Non-Activity contexts get
     * FLAG_ACTIVITY_NEW_TASK because they have no task to start into. The slide animation is only
     * applied when an Activity did the launching.
     */
    public static void start(Context context,boolean showPost){
        if(context == null){
            context = AppContext.getContext();
        }
        Intent intent = new Intent(context,FeedbackActivity.class);
        intent.putExtra("feedback",showPost);
        boolean isActivity = context instanceof Activity;
        if (!isActivity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        if (isActivity) {
            ((Activity) context).overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
        }
    }


    @Override
    public boolean canInit(Bundle savedInstanceState) {
        return true;
    }

    @Override
    public void onRestoreFailed() {
        // Nothing is loaded while webController is still null. A missing intent or extra opens the
        // main page rather than the form.
        if(webController != null){
            Intent intent = getIntent();
            loadFeedbackPage(intent != null && intent.getBooleanExtra("feedback",false));
        }
    }

    @Override
    public boolean shouldOverrideUrl(WebView webView, String url) {
        if(doneButton != null){
            doneButton.setVisibility(url != null && url.contains("/new-post")?View.GONE:View.VISIBLE);
        }
        // Returning false lets the WebView load the URL itself; this hook only keeps the button in
        // step with the current address.
        return false;
    }

    @Override
    public void onClick(View v) {
        // Clicks on any other view, and fast repeated clicks on back or done, go to the superclass
        // handler; only a normal-speed tap on back or done is handled here.
        if((v.getId() != R.id.back && v.getId() != R.id.done) || CacheStore.getByClass(ClickFilter.class).isFastClick()){
            super.onClick(v);
        }else{
            if(v.getId() == R.id.back){
                finish();
            }else if(v.getId() == R.id.done){
                loadFeedbackPage(true);
            }

        }
    }

    @Override
    public void initViews() {
        super.initViews();
        // The title is set once from a string resource, and the empty onTitleReceived override
        // below stops web page titles from replacing it.
        super.onTitleReceived(null,getString(R.string.string_app_help_feedback));
        doneButton = findViewById(R.id.done);
        doneButton.setOnClickListener(this);
    }

    @Override
    public void onTitleReceived(WebView webView, String title) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    public void setupErrorStatus(ViewContainer container, int state) {
        container.addPage("error", StatusPage.createPage(R.layout.status_common_view_page,
                getResources().getColor(R.color.colorNavigation),
                R.mipmap.ic_status_error,
                R.string.string_status_title_load_web_error,
                R.string.string_status_text_load_web_error,
                R.string.string_reload,
                "reload"
        ));
    }

}
