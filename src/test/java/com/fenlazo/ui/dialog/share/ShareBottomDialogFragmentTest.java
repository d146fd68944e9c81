/*
 * Drives the share sheet under Robolectric on a bare AppCompatActivity host, then checks which
 * request left the app. Each share goes through DialogManager, taps one of the sheet's entries
 * with a real down and up touch, asserts that the sheet closed, and returns the started intent.
 * Fake package installs decide which apps the share code finds, so the order matters: a share made
 * before `install` sees no WeChat. The field `host` is shared by the helpers, and `openHost` must
 * run before `install` or `share` touch it. A hand-built WeChat reply then drives the two WeChat
 * entry activities.
 */
package com.fenlazo.ui.dialog.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlazo.App;
import com.fenlazo.R;
import com.fenlazo.Ui;
import com.fenlazo.wxapi.WXEntryActivity;
import com.fenlazo.wxapi.WXPayEntryActivity;
import com.tapadoo.alerter.Alerter;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.cache.DialogManager;
import app.core.AppContext;
import app.share.ShareManager;
import app.share.content.ImageContent;
import app.share.content.ShareContent;
import app.share.content.TextContent;
import app.share.wechat.WechatPlatform;

/** The share sheet: a poster image sent to WeChat (moments, chat), Qzone, QQ and Weibo; WeChat's answer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareBottomDialogFragmentTest {

    private AppCompatActivity host;

    /**
     * Registers a package with the shadow package manager so the share code finds the app on the
     * device. A null signature leaves `signatures` null rather than an empty array; QQ and Weibo
     * are installed that way here, and only WeChat gets a certificate.
     */
    private void install(String pkg, Signature signature) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.signatures = signature == null ? null : new Signature[]{signature};
        shadowOf(host.getPackageManager()).installPackage(info);
    }

    /** Shows the sheet as the daily cards do and taps its entry; returns the request that left the app. */
    private Intent share(ShareContent content, int entry) throws Exception {
        // The sheet is shown the same way the app shows it, with arguments built from the content.
        // The pump lets the fragment transaction and first layout run, since the recycler's item
        // views must exist before `findViewByPosition` can return them.
        DialogManager.getInstance().showWithManager(host.getSupportFragmentManager(), ShareBottomDialogFragment.class,
                ShareBottomDialogFragment.createArguments(content));
        Ui.pump(4);
        ShareBottomDialogFragment sheet = Ui.fragment(host, ShareBottomDialogFragment.class);
        View root = sheet.getDialog().getWindow().getDecorView();
        RecyclerView list = root.findViewById(R.id.recycler);
        // The entry positions used by the tests are 0 and 1 for WeChat, 2 for Qzone, 3 for QQ and
        // 4 for Weibo, so this count guards those indices.
        assertEquals(5, list.getAdapter().getItemCount());
        View item = list.getLayoutManager().findViewByPosition(entry);
        // The touch goes to the dialog's decor view, so the tap point is taken in window
        // coordinates at the item's centre. For example, an item at window x 40 with width 120 is
        // tapped at x 100.
        int[] at = new int[2];
        item.getLocationInWindow(at);
        float x = at[0] + item.getWidth() / 2f, y = at[1] + item.getHeight() / 2f;
        Thread.sleep(600);
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart are read as a click on the item. The
        // larger pump after it runs the posted work that closes the sheet and starts the target
        // app.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        Ui.pump(20);
        // The sheet is gone after any entry tap, even when the target app is missing and nothing
        // is started.
        assertNull(Ui.fragment(host, ShareBottomDialogFragment.class));
        Intent sent = shadowOf(host).getNextStartedActivity();
        // The target may be started from the activity or from the application context, so both
        // queues are checked, the host's first. A null result means no app was asked, as happens
        // when WeChat is not installed.
        return sent != null ? sent : shadowOf(host.getApplication()).getNextStartedActivity();
    }

    private void openHost() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set on the activity before `setup()`, so it is in place when the activity
        // is created and when the sheet later inflates its views from that activity.
        controller.get().setTheme(R.style.AppTheme_Material);
        host = controller.setup().get();
    }

    @Test
    public void posterSharedToEachAppAndWechatAnswers() throws Exception {
        Application app = Ui.agreed();
        openHost();
        File poster = new File(app.getCacheDir(), "poster.png");
        try (FileOutputStream out = new FileOutputStream(poster)) {
            // A small 60 x 80 PNG written to the cache dir serves as the poster. ImageContent
            // receives both its file path and its file uri.
            Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageContent image = new ImageContent(poster.getPath(), Uri.fromFile(poster).toString());
        // the converters read the poster through the app's file provider; Robolectric cannot close the descriptor
        // that provider opens (java.io is not opened to it), so the same uri is served as a plain stream
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(AppContext.getUriForFile(poster), () -> {
            // The stream supplier cannot throw a checked exception, so a missing file is rethrown
            // unchecked and fails the test.
            try {
                return new FileInputStream(poster);
            } catch (FileNotFoundException e) {
                throw new RuntimeException(e);
            }
        });

        // WeChat is not installed: the user is told so
        assertNull(share(image, 1));
        assertEquals("未发现微信客户端!", ShadowToast.getTextOfLatestToast());

        install("com.tencent.mm", new Signature(WECHAT));
        install("com.tencent.mobileqq", null);
        install("com.sina.weibo", null);
        // Both WeChat entries start WeChat's stub entry activity and differ only in the scene
        // extra: entry 0 sends 1 and entry 1 sends 0. The image is passed as a content uri from
        // the app's file provider, not as a plain path.
        for (int entry = 0; entry < 2; entry++) {
            Intent wechat = share(image, entry);
            assertEquals("com.tencent.mm.plugin.base.stub.WXEntryActivity", wechat.getComponent().getClassName());
            // moments first, then a chat
            assertEquals(1 - entry, wechat.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
            assertTrue(wechat.getStringExtra("_wximageobject_imagePath").startsWith("content://com.fenlazo.fileprovider/"));
        }
        // Qzone receives a list of local image paths and QQ a single one. Both must be real files,
        // which means the poster was copied out to a local path before the request was sent.
        Intent qzone = share(image, 2);
        assertEquals("com.tencent.mobileqq", qzone.getComponent().getPackageName());
        assertTrue(new File(qzone.getStringArrayListExtra("imageUrl").get(0)).isFile());
        Intent qq = share(image, 3);
        assertEquals("com.tencent.mobileqq", qq.getComponent().getPackageName());
        assertTrue(new File(qq.getStringExtra("imageLocalUrl")).isFile());
        // Weibo is addressed by package rather than by component, and its image travels as an
        // extra in the bundle.
        Intent weibo = share(image, 4);
        assertEquals("com.sina.weibo", weibo.getPackage());
        assertNotNull(weibo.getExtras().get("_weibo_message_image"));

        // WeChat answers the chat share through the entry activity: the user cancelled
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        // Only the error code picks the outcome. ERR_USER_CANCEL is what makes the entry activity
        // show the cancel toast checked below.
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        Bundle answer = new Bundle();
        resp.toBundle(answer);
        String content = "weixin://sendresp";
        // The extras copy an incoming WeChat message: the response bundle plus the token, content,
        // SDK version, sending package and command type that the SDK's handling reads.
        Intent reply = new Intent().putExtras(answer).putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", Build.SDK_INT)
                .putExtra("_mmessage_appPackage", "com.tencent.mm").putExtra("_wxapi_command_type", resp.getType())
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, Build.SDK_INT, "com.tencent.mm"));
        // The entry activity handles the reply while it is being set up and finishes at once.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, reply).setup().get();
        assertTrue(entry.isFinishing());
        assertEquals("用户取消了分享", ShadowToast.getTextOfLatestToast());
        // the pay entry takes WeChat's answers the same way; with no request pending it just closes
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, reply).setup().get().isFinishing());
    }

    @Test
    public void emptyContentIsRefused() throws Exception {
        Ui.agreed();
        openHost();
        // the sheet refuses at once and stays open
        DialogManager.getInstance().showWithManager(host.getSupportFragmentManager(), ShareBottomDialogFragment.class,
                ShareBottomDialogFragment.createArguments(new ImageContent()));
        Ui.pump(4);
        ShareBottomDialogFragment sheet = Ui.fragment(host, ShareBottomDialogFragment.class);
        RecyclerView list = sheet.getDialog().findViewById(R.id.recycler);
        // The item click is called directly with position 1, which is a WeChat chat, bypassing
        // touch. The empty ImageContent is refused with an Alerter banner, not a toast.
        sheet.onItemClick2(list, null, null, 1, 0, 0);
        assertEquals("This action is not available now", Alerter.getCurrentView().getText().toString().trim());
        assertNotNull(Ui.fragment(host, ShareBottomDialogFragment.class));
        // the share manager itself refuses empty text before any platform is asked
        List<String> answers = new ArrayList<>();
        // The callback must fire exactly once, with code -1, and no activity may be started. The
        // singleton list and the null next activity check both.
        ShareManager.getInstance().shareContent(host, WechatPlatform.class, "", new TextContent(""), (code, msg, data) -> answers.add(code + " " + msg));
        assertEquals(Collections.singletonList("-1 Invalid share parameters"), answers);
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    /** WeChat's signing certificate, which the WeChat SDK checks the installed app against. */
    private static final String WECHAT = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b3009060355040613023836"
            + "31123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c"
            + "54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a30380603"
            + "55040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e74204365"
            + "6e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d343130313131313433"
            + "3933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713"
            + "085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e292043"
            + "6f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f752052657365617263"
            + "6820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a"
            + "864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d6"
            + "0cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8ba"
            + "d12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e9302"
            + "03010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce5458"
            + "42d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9"
            + "d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b8914"
            + "99";
}
