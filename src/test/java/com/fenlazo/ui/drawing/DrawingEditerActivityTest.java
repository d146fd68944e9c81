/*
 * Runs DrawingEditerActivity end to end against the TestServer rule, using the shared steps in
 * Editor. `load` opens the editor on a PosterSource and records the simple name of every fragment
 * started, nested ones included. It then waits until the page has a size and the edit container is
 * visible. The tests cover the editor sources, failed opens, saving from the close prompt, the
 * crash draft and its restore from the main screen, the result scene and export. PosterDatabase is
 * written by several tests and released after each one.
 */
package com.fenlazo.ui.drawing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.fenlazo.App;
import com.fenlazo.R;
import com.fenlazo.TestServer;
import com.fenlazo.Ui;
import com.fenlazo.module.bean.PosterSource;
import com.fenlazo.ui.common.FragmentContainerActivity;
import com.fenlazo.ui.dialog.common.ConfirmDialogFragment;
import com.fenlazo.ui.dialog.loading.ScheduleLoadingDialogFragment;
import com.fenlazo.ui.main.MainViewActivity;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileReader;
import java.util.HashSet;
import java.util.Set;

import app.config2.ObjectStore;
import app.drawing.exception.DrawingExceptionStore;
import app.drawing.project.Project;
import app.layer2.TextPresenter;
import app.poster.db.PosterDatabase;
import design.page.PageModel;

/** The editor opened from each source, saved, crash-drafted and restored, handing a result back, exporting. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingEditerActivityTest {

    @Rule
    public TestServer server = new TestServer();

    @After
    public void release() {
        // The database instance written by the tests is released after each test, so saved works
        // do not carry over from one test to the next.
        PosterDatabase.release();
    }

    private static DrawingEditerActivity load(PosterSource source, Set<String> shown) {
        DrawingEditerActivity a = Editor.open(new DrawingEditerActivity.Builder(RuntimeEnvironment.getApplication()).setSource(source).build(),
                new FragmentManager.FragmentLifecycleCallbacks() {
                    @Override
                    public void onFragmentStarted(@NonNull FragmentManager fm, @NonNull Fragment f) {
                        shown.add(f.getClass().getSimpleName());
                    }
                });
        Ui.until(() -> Editor.page(a).hasSize() && a.findViewById(R.id.id_drawing_edit_container).getVisibility() == android.view.View.VISIBLE);
        return a;
    }

    @Test
    public void opensFromEachSource() throws Exception {
        Set<String> shown = new HashSet<>();
        // Template id 1 opens as a 720-wide page with 3 layers, and the loading dialog is among
        // the fragments started along the way.
        PageModel template = Editor.page(load(new PosterSource("tid", 1), shown));
        assertEquals(720, template.getWidth());
        assertEquals(3, template.getLayerCount());
        assertTrue(shown.contains(ScheduleLoadingDialogFragment.class.getSimpleName()));

        // The fourth entry's data in the stub templates.json is saved as a work. The id that
        // `saveWork` returns is then opened through the "udid" source, which gives 2 layers.
        String json = JsonParser.parseReader(new FileReader("stubs/server/data/templates.json")).getAsJsonArray()
                .get(2).getAsJsonObject().get("data").toString();
        long work = PosterDatabase.getInstance().saveWork(0, 0, 3, 1F, null, json, "m", false);
        assertEquals(2, Editor.page(load(new PosterSource("udid", work), shown)).getLayerCount());

        PageModel contribution = Editor.page(load(new PosterSource("contribute", 3001).setParam("contrib/3001.zip"), shown));
        assertEquals("Summer fair", ((TextPresenter) contribution.getLayers().get(0)).getContent().getVal());
        assertTrue(contribution.getBackground().getContent().getUri().endsWith("3001/bg.png"));

        // For an image uri source the page takes the image as its background, and the page size
        // follows the image: 120 wide for this file.
        String image = Uri.fromFile(new File("stubs/server/data/files/photo/p1.png").getAbsoluteFile()).toString();
        PageModel photo = Editor.page(load(PosterSource.source_by_uri(image), shown));
        assertEquals(image, photo.getBackground().getContent().getUri());
        assertEquals(120, photo.getWidth());
    }

    @Test
    public void missingOrUnknownSourceFails() {
        // An intent with no source finishes the editor at once and shows the load error toast.
        DrawingEditerActivity none = Editor.open(new Intent(RuntimeEnvironment.getApplication(), DrawingEditerActivity.class));
        assertTrue(none.isFinishing());
        assertTrue(ShadowToast.showedToast(none.getString(R.string.string_msg_data_load_error)));

        DrawingEditerActivity unknown = Editor.open(new DrawingEditerActivity.Builder(RuntimeEnvironment.getApplication())
                .setSource(new PosterSource("tid", 999)).build());
        // An unknown template id does not finish the editor. The status layout switches to "error"
        // and the page never gets a size.
        Ui.until(() -> "error".equals(((app.widget.view.ViewContainer) unknown.findViewById(R.id.statusLayout)).status()));
        assertFalse(Editor.page(unknown).hasSize());
    }

    @Test
    public void closePromptSavesToWorks() {
        DrawingEditerActivity a = Editor.blank();
        // An unchanged blank page closes on back without a prompt. Once a text layer is added,
        // back brings up the ConfirmDialogFragment instead.
        a.onBackPressed();
        assertTrue("unchanged page closes without a prompt", a.isFinishing());

        DrawingEditerActivity b = Editor.blank();
        Editor.text(b, "Hello");
        b.findViewById(R.id.back).performClick();
        Ui.pump(2);
        ConfirmDialogFragment prompt = Editor.panel(b, ConfirmDialogFragment.class);
        Editor.click(prompt, R.id.submit);
        Ui.until(b::isFinishing);
        // The second argument of `listWorks` picks the list. List 1 holds the work saved from the
        // prompt; list 0 holds the draft left by a declined prompt, as the next test shows.
        assertEquals(1, PosterDatabase.getInstance().listWorks(0, 1, null, 20, 0).size());
    }

    @Test
    public void declinedPromptKeepsADraftAndASavedWorkIsUpdatedInPlace() {
        DrawingEditerActivity a = Editor.blank();
        Editor.text(a, "Draft");
        a.findViewById(R.id.back).performClick();
        Ui.pump(2);
        Editor.click(Editor.panel(a, ConfirmDialogFragment.class), R.id.cancel);
        Ui.until(a::isFinishing);
        assertEquals(1, PosterDatabase.getInstance().listWorks(0, 0, null, 20, 0).size());
        assertEquals(0, PosterDatabase.getInstance().listWorks(0, 1, null, 20, 0).size());

        // The declined editor's page is saved as a work in list 1. Reopened and edited, it closes
        // on back with no prompt, and the edit lands in that same row: the count stays at 1 and
        // its data holds "More".
        long work = PosterDatabase.getInstance().saveWork(0, 0, 0, 1F, null, new com.google.gson.Gson().toJson(Editor.page(a).toTemplate()), "m", true);
        DrawingEditerActivity b = load(new PosterSource("udid", work), new HashSet<>());
        Editor.text(b, "More");
        b.findViewById(R.id.back).performClick();
        Ui.until(b::isFinishing);
        assertEquals(1, PosterDatabase.getInstance().listWorks(0, 1, null, 20, 0).size());
        assertTrue(PosterDatabase.getInstance().getWorkData(work).contains("More"));
    }

    @Test
    public void restoreWithoutADraftFailsAndAPlainCloseDropsTheDraft() {
        // Clearing the stored draft first means the restore-mode editor finds nothing to restore,
        // so it finishes with the restore failure toast.
        DrawingExceptionStore.saveExceptionData(null);
        DrawingEditerActivity a = Editor.open(new DrawingEditerActivity.Builder(RuntimeEnvironment.getApplication()).setException().build());
        Ui.until(a::isFinishing);
        assertTrue(ShadowToast.showedToast(a.getString(R.string.string_drawing_exception_restore_failure_msg)));

        DrawingEditerActivity b = Editor.blank();
        Editor.text(b, "Kept");
        java.util.HashMap<String, java.io.Serializable> state = new java.util.HashMap<>();
        // The editor's state is collected into the map and stored as the crash draft. A plain
        // finish afterwards must remove the "drawing_exception_storage" key.
        b.collectState(new Bundle(), state);
        DrawingExceptionStore.saveExceptionData(state);
        b.finish();
        Ui.until(() -> !DrawingExceptionStore.getExceptionStore().contains("drawing_exception_storage"));
    }

    @Test
    public void crashDraftIsRestored() {
        DrawingEditerActivity a = Editor.blank();
        Editor.text(a, "Kept");
        Throwable[] passedOn = new Throwable[1];
        // The default handler is swapped for one that captures what the crash handler passes on,
        // and it is reset to null right after the call.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn[0] = e);
        IllegalStateException boom = new IllegalStateException("boom");
        new App.CrashHandler().uncaughtException(Thread.currentThread(), boom);
        Thread.setDefaultUncaughtExceptionHandler(null);
        // a main-thread crash still goes on to the earlier handler once the draft is kept
        assertSame(boom, passedOn[0]);
        assertTrue(DrawingExceptionStore.getExceptionStore().contains("drawing_exception_storage"));

        // the main screen offers the restore when it starts
        MainViewActivity main = Ui.open(MainViewActivity.class, new Intent(Intent.ACTION_MAIN));
        Ui.until(() -> Ui.fragment(main, ConfirmDialogFragment.class) != null);
        Editor.click(Ui.fragment(main, ConfirmDialogFragment.class), R.id.submit);
        Intent again = Ui.started(null, DrawingEditerActivity.class);
        DrawingEditerActivity b = Editor.open(again);
        Ui.until(() -> Editor.page(b).getLayerCount() == 1);
        assertEquals("Kept", ((TextPresenter) Editor.page(b).getLayers().get(0)).getContent().getVal());
    }

    @Test
    public void resultSceneReturnsTheDrawing() {
        // The result scene opens a 300 x 200 canvas with request "r7". Export then hands the
        // drawing back instead of opening the export screen: the request is echoed in the result
        // intent and the project is taken from ObjectStore under "result_data".
        DrawingEditerActivity a = Editor.open(new DrawingEditerActivity.Builder(RuntimeEnvironment.getApplication())
                .setSource(PosterSource.source_by_size(300, 200)).setScene("result").setRequest("r7").build());
        Ui.until(() -> Editor.page(a).hasSize());
        Editor.text(a, "Back");
        // As in Editor's click helpers, the pump runs before the click.
        Ui.pump(7);
        a.findViewById(R.id.id_export).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("r7", shadowOf(a).getResultIntent().getStringExtra("request"));
        Project p = ObjectStore.getInstance().takeValue(DrawingEditerActivity.class, "result_data", null);
        assertEquals(1, p.getLayers().size());
    }

    @Test
    public void exportOpensTheExportScreen() {
        // Outside the result scene, export starts FragmentContainerActivity with extras, and the
        // loading dialog is already gone by then.
        DrawingEditerActivity a = Editor.blank();
        Editor.text(a, "Export");
        Ui.pump(7);
        a.findViewById(R.id.id_export).performClick();
        Ui.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent shown = Ui.started(null, FragmentContainerActivity.class);
        assertNotNull(shown.getExtras());
        assertNull(Ui.fragment(a, ScheduleLoadingDialogFragment.class));
    }
}
