/*
 * Web page fragment that paints each loaded page's body with the app's navigation color and
 * registers an "error" status page with a reload action. The color is turned into a CSS string
 * once in initViews and injected by script after every page load.
 */
package com.fenlazo.ui.setting.page;

import android.view.View;
import android.webkit.WebView;

import app.ui.status.StatusPage;
import app.web.script.ScriptRunner;
import app.widget.view.ViewContainer;

import cn.quavatro.core.component.web.ui.SingleWebFragment;

import com.fenlazo.R;

public class CommonWebFragment extends SingleWebFragment {

    private String backgroundColor;

    // CSS hex string (#rrggbbaa) of the ARGB value
    private String toHexColor(int color){
        // For example 0xFF102030 gives "#102030ff"; every component is zero-padded to two digits.
        return String.format("#%06x%02x", color & 0xFFFFFF, (color >>> 24) & 0xFF);
    }

    @Override
    public void onPageLoaded(WebView view, String url) {
        // The superclass handling runs first, then the script sets document.body's background. The
        // string holds only '#' and hex digits, so it fits safely inside the quoted script
        // literal.
        super.onPageLoaded(view, url);
        // add color
        ScriptRunner.execute(view,"document.body.style.backgroundColor='"+ backgroundColor+"'");
    }

    @Override
    public void initViews(View v) {
        // Computed before super.initViews, so the field is filled before any page can finish
        // loading.
        backgroundColor = toHexColor(getResources().getColor(R.color.colorNavigation));
        super.initViews(v);
    }

    @Override
    public void setupStatusViews(ViewContainer statusContainer, int statusType) {
        statusContainer.addPage(
                "error",
                StatusPage.createPage(
                        R.layout.status_common_view_page,
                        getResources().getColor(R.color.colorNavigation),
                        R.mipmap.ic_status_error,
                        R.string.string_status_title_load_web_error, R.string.string_status_text_load_web_error,
                        R.string.string_reload,
                        "reload"
                )
        );
    }

    @Override
    public void onPageStarted2(WebView view, String url) {
        super.onPageStarted2(view, url);
    }
}
