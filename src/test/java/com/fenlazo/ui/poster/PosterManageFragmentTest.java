package com.fenlazo.ui.poster;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlazo.App;
import com.fenlazo.module.bean.PosterBean;
import com.fenlazo.module.dataview.SelectCellRecyclerAdapter;
import com.fenlazo.ui.common.FragmentContainerActivity;
import com.fenlazo.ui.common.select.SelectViewFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

import app.list.PosterListController;
import app.network.HostRedirectInterceptor;
import stubserver.PosterServer;

/** Template moderation: the pending list, opening one, and a batch reject (job 17). */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class PosterManageFragmentTest {

    private PosterServer server;

    @Before
    public void start() throws Exception {
        server = new PosterServer(0, new File("stubs/server/data"), Files.createTempDirectory("poster-server").toFile()).start();
        System.setProperty(HostRedirectInterceptor.PROPERTY, server.url());
    }

    @After
    public void stop() {
        System.clearProperty(HostRedirectInterceptor.PROPERTY);
        server.stop();
    }

    private static void pump(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }

    private static int posters(SelectCellRecyclerAdapter adapter) {
        int count = 0;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i) instanceof PosterBean) count++;
        }
        return count;
    }

    @Test
    public void pendingListAndReject() throws Exception {
        Intent intent = FragmentContainerActivity.createIntent(RuntimeEnvironment.getApplication(),
                PosterManageFragment.class, SelectViewFragment.createArguments("template_storage_10", true));
        FragmentContainerActivity activity = Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup().get();
        pump(30);
        PosterManageFragment fragment = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof PosterManageFragment) fragment = (PosterManageFragment) f;
        }
        SelectCellRecyclerAdapter adapter = ((PosterListController) fragment.getPresenter()).getAdapter();
        assertEquals(1, posters(adapter));

        int position = 0;
        while (!(adapter.getItem(position) instanceof PosterBean)) position++;
        // a tap opens the template in the editor for review
        RecyclerView recycler = (RecyclerView) ((PosterListController) fragment.getPresenter()).getContentView();
        fragment.onItemClicked(adapter, recycler, null, recycler.findViewHolderForAdapterPosition(position), position, -1, -1);
        assertEquals("com.fenlazo.ui.drawing.DrawingEditerActivity",
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());

        adapter.setSelectMode(true);
        adapter.setItemSelected(position, true);
        View reject = new View(activity);
        reject.setTag("status_yourself");
        fragment.onItemAction(adapter, reject);
        pump(30);
        assertEquals(0, posters(adapter));
    }
}
