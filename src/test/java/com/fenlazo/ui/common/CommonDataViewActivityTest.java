package com.fenlazo.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlazo.R;
import com.fenlazo.TestServer;
import com.fenlazo.Ui;
import com.fenlazo.module.bean.PosterSource;
import com.fenlazo.ui.drawing.DrawingEditerActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.quavatro.core.bean.view.DataViewBean;

/** Job 4: a data-list screen pages through a category, opens a poster, and shows its empty page. */
@RunWith(RobolectricTestRunner.class)
public class CommonDataViewActivityTest {

    @Rule public TestServer server = new TestServer();

    private CommonDataViewActivity open(int category) {
        Ui.agreed();
        CommonDataViewActivity.start(RuntimeEnvironment.getApplication(), "Featured", new DataViewBean("bucket", "Featured",
                "app/lists/poster_category?id=" + category, new int[]{101}, false, true, false, 2, true, "No more posters", "The end", 600));
        return Ui.open(CommonDataViewActivity.class, Ui.started(RuntimeEnvironment.getApplication(), CommonDataViewActivity.class));
    }

    @Test
    public void pagesAndOpensAPoster() {
        JsonArray templates = server.server.get("templates").getAsJsonArray();
        for (int id = 10; id < 33; id++) {
            JsonObject t = templates.get(0).getAsJsonObject().deepCopy();
            t.addProperty("id", id);
            templates.add(t);
        }
        CommonDataViewActivity list = open(1);
        RecyclerView recycler = list.findViewById(R.id.content);
        Ui.until(() -> recycler.getAdapter() != null && recycler.getAdapter().getItemCount() >= 20);
        assertTrue(Ui.shows(list.findViewById(R.id.title), "Featured"));
        recycler.scrollToPosition(recycler.getAdapter().getItemCount() - 1);
        Ui.until(() -> recycler.getAdapter().getItemCount() >= 25);
        Ui.pump(4);
        assertEquals(26, recycler.getAdapter().getItemCount()); // 25 posters and the footer

        recycler.scrollToPosition(0);
        Ui.pump(20);
        Ui.tap(list, recycler.getChildAt(0));
        Intent editor = Ui.started(list, DrawingEditerActivity.class);
        assertEquals(1, ((PosterSource) editor.getSerializableExtra("source")).getId());
    }

    @Test
    public void emptyCategoryShowsTheEmptyPage() {
        CommonDataViewActivity list = open(99);
        Ui.until(() -> Ui.shows(list.getWindow().getDecorView(), "No more posters"));
    }
}
