package com.fenlazo.ui.poster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlazo.App;
import com.fenlazo.module.bean.PosterBean;
import com.fenlazo.module.bean.ElementBean;
import com.fenlazo.module.dataview.SelectCellRecyclerAdapter;
import com.fenlazo.ui.common.FragmentContainerActivity;
import com.fenlazo.ui.common.select.SelectViewFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.list.PosterListController;
import com.fenlazo.TestServer;

/** Template and element moderation: the pending lists, opening one, and a batch reject (job 17). */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class PosterManageFragmentTest {

    @Rule
    public TestServer server = new TestServer();

    @Before
    public void start() throws Exception {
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

    @Test
    public void pendingElementsAndReject() throws Exception {
        server.server.get("elements").getAsJsonArray().get(0).getAsJsonObject().addProperty("status", 10);
        Intent intent = FragmentContainerActivity.createIntent(RuntimeEnvironment.getApplication(),
                ElementManageFragment.class, SelectViewFragment.createArguments("element_storage_10", true));
        FragmentContainerActivity activity = Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup().get();
        pump(30);
        ElementManageFragment fragment = (ElementManageFragment) activity.getSupportFragmentManager().getFragments().get(0);
        SelectCellRecyclerAdapter adapter = ((PosterListController) fragment.getPresenter()).getAdapter();
        int position = 0;
        while (position < adapter.getItemCount() && !(adapter.getItem(position) instanceof ElementBean)) position++;
        assertEquals(2001, ((ElementBean) adapter.getItem(position)).getId());

        adapter.setSelectMode(true);
        adapter.setItemSelected(position, true);
        View reject = new View(activity);
        reject.setTag("status_yourself");
        fragment.onItemAction(adapter, reject);
        pump(30);
        assertEquals(1, server.server.get("elements").getAsJsonArray().get(0).getAsJsonObject().get("status").getAsInt());
        for (int i = 0; i < adapter.getItemCount(); i++) assertFalse(adapter.getItem(i) instanceof ElementBean);
    }
}
