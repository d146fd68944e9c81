/*
 * Opens a drawing for editing in one of three scenes, "export" (the default), "edit" or "result",
 * and ends by saving it as a poster source, publishing it, exporting an image or handing the
 * project back to the caller. Inputs come from intent extras and from objects the nested Builder
 * stashes in ObjectStore under this class. A PosterLoader runs on an io thread, and this activity
 * observes its result in onNext. State moves through collectState and applyState and is written to
 * DrawingExceptionStore except in the "result" scene. closeActivity compares a digest of the
 * current template with dataMd5 to decide whether to prompt for saving.
 */
package com.fenlazo.ui.drawing;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import cn.quavatro.core.component.photos.PhotoActivity;

import com.fenlazo.R;
import com.fenlazo.module.bean.PosterData;
import com.fenlazo.module.bean.PosterSource;
import com.fenlazo.module.drawing.DrawingContentEditActivity;
import com.fenlazo.module.drawing.fragment.layer.LayerAlphaFragment;
import com.fenlazo.ui.dialog.common.ConfirmDialogFragment;
import com.fenlazo.ui.dialog.loading.ScheduleLoadingDialogFragment;

import app.cache.CacheStore;
import app.cache.DialogManager;
import app.file.DeviceUtils;
import app.log.Logger;
import app.device.util.ClickFilter;
import app.widget.view.SwitchablePage;
import app.widget.view.ViewContainer;
import app.ui.status.StatusPage;
import app.convert.BitmapSaveTask;
import app.convert.DrawingHolderCreator;
import app.convert.ResourcePreloadTask;
import app.layer2.Layer;
import app.layer2.LayerUtils;
import app.drawing.project.Project;
import design.page.PageModel;

import app.image3.ImageUtils;
import app.config2.ObjectStore;
import app.view.contract.PageCallback;
import app.drawing.panel.style.StyleBuilder;
import app.config3.AppConfigPrefs;
import app.ui.export.PosterExportObserver;
import app.poster.convert.DrawingResourceConverter;
import app.poster.convert.ElementPublisher;
import app.poster.convert.PageMerger;
import app.poster.convert.PosterResourceConverter;
import app.poster.convert.PosterSourceSaver;
import app.poster.convert.TemplatePublisher;
import app.drawing.exception.DrawingExceptionStore;
import app.poster.load.PosterLoader;
import app.util.AlertHelper;
import app.drawing.dialog.ConfirmClickListener;
import app.drawing.dialog.PosterLoadCallback;
import app.drawing.dialog.ResultCallback;
import app.drawing.menu2.DrawingMenuBar;
import setting.nav.SettingNavigator;
import app.ui.popup.PopupMenu;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The activity is its own observer for the PosterLoader stream, its own popup menu listener and
 * its own listener for PosterLoadCallback save results, so the loading, saving and menu flows all
 * end in methods of this class.
 */
public class DrawingEditerActivity extends DrawingContentEditActivity implements ViewContainer.ViewEventListener, Observer<PosterData>, PopupMenu.OnMenuItemClickListener, PosterLoadCallback.Listener, PageCallback {
    /**
     * Its mode follows scene, and its select row is shown and hidden together with the drawing
     * container's multi-select mode.
     */
    private DrawingMenuBar panelHelper;
    private ViewContainer statusView;
    /**
     * Observer of the latest resource preload; non-null while a preload's project has not been
     * applied, and the cancel button uses its source to fall back to that project.
     */
    private ResultCallback renderObserver;
    /**
     * Subscription to the poster-loading stream, set in onSubscribe, cleared on error or
     * completion and disposed in onDestroy.
     */
    private Disposable disposable;

    /**
     * Chooses the export button's behaviour, the save prompts in closeActivity and whether state
     * is written to DrawingExceptionStore.
     */
    private String scene;
    private PosterSource source;
    /**
     * Read from the intent and returned unchanged to the caller in the "result" scene.
     */
    private String request;
    /**
     * Created lazily and kept after onError but dropped in onComplete, so a reload from the error
     * page can only retry after a failure.
     */
    private PosterLoader posterLoader;
    /**
     * Passed to BitmapSaveTask as extras when exporting an image.
     */
    private HashMap<String,String> visibles;
    /**
     * Baseline digest of the loaded or last-saved project; closeActivity treats null or empty as
     * changed.
     */
    private String dataMd5;

    @Override
    public int getLayoutId() {
        return R.layout.activity_drawing_content;
    }

    @Override
    public void initViews() {
        super.initViews();
        panelHelper = new DrawingMenuBar(this, this);

        statusView = (ViewContainer) findViewById(R.id.statusLayout);
        // The "error" page is the one onError switches to; its events come back through
        // onPageEvent.
        statusView.addPage("error", StatusPage.createSimple("error", 0));
        statusView.setEventListener(this);
    }

    @Override
    public boolean collectState(Bundle state, HashMap<String, Serializable> data) {
        // Extras are added only when the superclass collected its state, and the superclass result
        // is returned unchanged.
        boolean result = super.collectState(state, data);
        if (result) {
            data.put( "scene", scene);
            data.put("source", source);
            data.put("data_md5", dataMd5);
            if (visibles != null) {
                data.put("visibles", visibles);
            }
            // In the "result" scene nothing goes to DrawingExceptionStore; a "state_source" of
            // "exception", as onReload passes, saves synchronously, and any other value saves
            // asynchronously.
            if (!"result".equals(scene)) {
                //需要保存
                String type = state.getString("state_source","");
                if ("exception".equals(type)) {
                    //内部异常数据
                    DrawingExceptionStore.saveExceptionData(data);
                } else {
                    //非内部异常数据
                    DrawingExceptionStore.saveExceptionAsync(data);
                }
            }
        }
        return result;
    }

    @Override
    public boolean applyState(Bundle state, HashMap<String, Serializable> data) {
        // The casts are guarded so that a malformed map keeps the fields assigned before the
        // failure, and super.applyState still decides the return value.
        try {
            scene = (String) data.get( "scene");
            source = (PosterSource) data.get("source");
            dataMd5 = (String) data.get("data_md5");
            visibles = (HashMap<String, String>) data.get("visibles");
            if (panelHelper != null) panelHelper.setMode(scene);
        } catch (Exception e) {
        }
        return super.applyState(state, data);
    }

    @Override
    public void onRestoreFailed() {
        try {
            //取出暂存的可见性数据
            visibles = ObjectStore.getInstance().takeValue(this.getClass(), "visibles", null);
        } catch (Exception e) {
        }
        Intent intent = getIntent();

        scene = intent.getStringExtra("scene");
        // A missing or empty scene extra falls back to "export".
        if (scene == null || scene.isEmpty()) {
            scene = "export"; //默认进行为导出模式
        }
        String type = intent.getStringExtra("type");
        request = intent.getStringExtra("request");
        try {
            source = (PosterSource)intent.getSerializableExtra("source");
        }catch (Exception e){
        }

        // Editing stays off until applyOptions or onDataChanged turns it on.
        setEditEnabled(false);//关闭编辑能力
        if (panelHelper!= null) panelHelper.setMode(scene);
        statusView.selectPage("loading");

        // Only the "exception" type and the "source" type with a deserialized source proceed; any
        // other combination shows an error toast and finishes.
        if ("exception".equals(type)) {
            //临时数据还原形式
            DrawingExceptionStore.restoreDrawing(this);
        } else if ("source".equals(type) && source != null) {
            loadPoster(source);
        } else {
            AlertHelper.showToastRes(R.string.string_msg_data_load_error);
            finish();
        }
        //清除暂存数据
        ObjectStore.getInstance().clear(this.getClass());
    }

    /**
     * Shows a progress dialog whose cancel button reports to this activity, runs the loader on an
     * io thread and delivers the PosterData to onNext on the main thread.
     */
    public void loadPoster(PosterSource source) {
        ScheduleLoadingDialogFragment dialog = DialogManager.getInstance().showWithManager(
                getSupportFragmentManager(), ScheduleLoadingDialogFragment.class, null
        );
        // A max of 20 covers the loading step; onNext binds the resource preload to the range 21
        // to 100 of a progress dialog.
        if (dialog != null) dialog
                .setCancelButton(getString(R.string.string_cancel_loading), this)
                .setMessageText(getString(R.string.string_poster_loading))
                .setMax(20);
        // The loader is reused on reload, so the stashed filler and drawing are taken only when it
        // is first created.
        if (posterLoader == null) {
            posterLoader = new PosterLoader();
            try {
                posterLoader.setCallback(ObjectStore.getInstance().takeValue(this.getClass(), "filler", null));
            } catch (Exception e) {
            }
            try {
                posterLoader.setContent(ObjectStore.getInstance().takeValue(this.getClass(), "drawing", null));
            } catch (Exception e) {
            }
        }
        Observable.just(source)
                .subscribeOn(Schedulers.io())
                .map(posterLoader)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this);
    }

    @Override
    public void onSubscribe(@io.reactivex.annotations.NonNull Disposable d) {
        disposable = d;
    }

    @Override
    public void onNext(@io.reactivex.annotations.NonNull PosterData poster) {
        // Recorded before the project is applied, so it becomes the baseline for change detection
        // in closeActivity.
        dataMd5 = poster.md5();
        String type = poster.source() != null ? poster.source().getType() : null;
        // Sources of type "exception", "uri" or "size" are applied directly; any other type first
        // preloads resources on an io thread into a new ResultCallback.
        if ("exception".equals(type) || "uri".equals(type) || "size".equals(type)) {
            applyOptions(poster.data());
        } else {
            statusView.selectPage("");
            if (renderObserver != null) {
                // Disposing the previous observer keeps an older preload from delivering after a
                // newer one starts.
                renderObserver.dispose();//清理上一次的加载
            }
            renderObserver = new ResultCallback(this, poster.data());
            Observable.just(poster.data())
                    .subscribeOn(Schedulers.io())
                    .map(new ResourcePreloadTask().bindView(
                            DialogManager.getInstance().showWithManager(
                                    getSupportFragmentManager(), ScheduleLoadingDialogFragment.class, null
                            ), 21, 100))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(renderObserver);
        }
    }

    @Override
    public void onPosterLoaded(boolean dismiss, boolean action, PosterSource source) {
        if (action) {
            finish();
        } else if (source != null) {
            this.source = source;
            this.dataMd5 = source.getMd5();
            AlertHelper.showSuccessRes(this,R.string.string_drawing_save_success_msg, R.string.string_hint );
        }
    }

    @Override
    public void onPosterFailed(boolean retry, boolean dismiss, String message) {
        // Dismiss without retry closes the editor; retry offers a confirm dialog that can save
        // again with the same flags; any other case only shows an error and keeps the editor open.
        if (dismiss && !retry) finish();
        else if (retry) {
            Bundle args = ConfirmDialogFragment.createArguments(
                    R.string.string_hint, R.string.string_drawing_save_error_tip_msg,
                    R.string.string_retry, 0
            );
            ConfirmDialogFragment dialog = DialogManager.getInstance().showWithManager(
                    getSupportFragmentManager(), ConfirmDialogFragment.class, args
            );
            if (dialog != null) dialog.setOnClickListener(
                    (dialog1, which) -> onSaveDialogClick(retry, dismiss, dialog1, which)
            );
        } else {
            AlertHelper.showErrorRes(this, R.string.string_drawing_save_failure_msg,0);
        }
    }

    /**
     * Submit repeats setPanelVisible with the original flags; cancel closes the editor only when
     * the failed save was meant to close it.
     */
    private void onSaveDialogClick(boolean retry, boolean dismiss, DialogInterface dialog, int which) {
        if (which == R.id.submit) {
            setPanelVisible(retry, dismiss);
        } else if (which == R.id.cancel){
            if (dismiss) finish();
        }
    }

    /**
     * Publishes the edited contribution as its source's type, an element ("gid") or a template, then hands the
     * caller its id and the status that the publisher answers, and finishes. A failure shows its message and
     * leaves the editor open.
     */
    public void checkSource(boolean query) {
        // The source type chooses the publisher, and a dialog without a cancel button blocks input
        // until the result arrives.
        String type = source != null ? source.getType() : null;
        ScheduleLoadingDialogFragment dialog = DialogManager.getInstance().showWithManager(
                getSupportFragmentManager(), ScheduleLoadingDialogFragment.class, null
        );
        if (dialog != null) dialog.setMessageText(getString(R.string.string_msg_data_save_loading)).setCancelButton(null, null);
        // Both publishers receive the same extras map with "publish" set to 1.
        Map<String, Object> extras = new HashMap<>();
        extras.put("publish", 1);
        PageModel page = getDrawingView().getLayerController();
        // Both branches end in a Map whose "status" entry is returned to the caller; the template
        // branch runs every step, from conversion through preload and holder creation to
        // publishing, on an io thread.
        Observable<Map> publish = "gid".equals(type)
                // The layers are grouped into one on this thread, as grouping selects the group on screen.
                ? Observable.just(page)
                        .map(new PageMerger())
                        .observeOn(Schedulers.io())
                        .map(new PosterResourceConverter())
                        .map(new ElementPublisher(source.getId(), source.getMd5(), extras))
                : Observable.just(page.toTemplate()).subscribeOn(Schedulers.io())
                        .map(new DrawingResourceConverter())
                        .map(new ResourcePreloadTask())
                        .map(new DrawingHolderCreator())
                        .map(new TemplatePublisher(-1L, source.getId(), source.getMd5(), extras));
        // On success the dialog is dismissed before the result intent carrying the source id and
        // status is set.
        publish.observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
            DialogManager.getInstance().dismiss(ScheduleLoadingDialogFragment.class);
            Intent intent = new Intent();
            intent.putExtra("id", source.getId());
            intent.putExtra("status", (int) result.get("status"));
            setResult(Activity.RESULT_OK, intent);
            finish();
        }, error -> {
            DialogManager.getInstance().dismiss(ScheduleLoadingDialogFragment.class);
            AlertHelper.showErrorText(this, error.getLocalizedMessage(), null);
        });
    }

    @Override
    public void applyTemplate(Layer layer) {
        // Panel buttons are refreshed after the superclass has applied the layer, so they reflect
        // its state.
        super.applyTemplate(layer);
        if (panelHelper != null) panelHelper.updateButtons(layer);
    }

    public static void launchIntent(Context context, Intent intent) {
        if (context != null && intent != null) {
            // Starting an activity from a context that is not an Activity needs
            // FLAG_ACTIVITY_NEW_TASK; a null context or intent does nothing.
            if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    public void onReload() {
        // Saves the current state synchronously under the "exception" marker into a throwaway map,
        // then switches to "result" so that finish and later collectState calls skip
        // DrawingExceptionStore.
        Bundle args = new Bundle();
        args.putString("state_source", "exception");
        collectState(args,new HashMap<>());
        scene = "result";
    }

    @Override
    public void onBackPressed() {
        // Back first leaves multi-select mode, and only a second press goes to the superclass.
        if (getDrawingContainer() != null && getDrawingContainer().isSelectMode()) {
            //取消多选
            getDrawingContainer().setSelectMode(false);
            if (panelHelper != null) panelHelper.setSelectVisible(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        ClickFilter config = CacheStore.getByClass(ClickFilter.class);
        // Clicks the shared ClickFilter reports as too fast are dropped before any action runs.
        if (config.isFastClick()) return;

        switch (view.getId()) {
            case R.id.cancel:{
                // Cancelling while a preload is pending stops it and applies the project it holds;
                // with nothing pending, super.finish bypasses this class's finish and its
                // DrawingExceptionStore call.
                if (renderObserver != null && renderObserver.getSource() != null) {
                    renderObserver.dispose();
                    //还原为最后一次的 模版 数据
                    applyOptions(renderObserver.getSource());
                } else {
                    super.finish();
                }
                break;
            }
            case R.id.close: {
                //取消多选
                if (getDrawingContainer() != null) {
                    getDrawingContainer().setSelectMode(false);
                    if (panelHelper != null) panelHelper.setSelectVisible(false);
                }
                break;
            }
            // Exporting needs a layer controller that has a size; otherwise an invalid-data error
            // is shown.
            case R.id.id_export: {
                //导出
                if (presenter != null && presenter.getDrawingView().getLayerController().hasSize()) {
                    //如果是 结果 合并模式
                    if ("result".equals(scene)) {
                        //直接返回给原界面
                        Project project = presenter.getDrawingView().getLayerController().toTemplate();
                        //暂存，然后回传
                        ObjectStore.getInstance().putValue(this.getClass(), "result_data", project);

                        Intent intent = new Intent();
                        if (source != null) {
                            //不管source 是什么，都可以回传
                            intent.putExtra("source", source);
                            intent.putExtra("id", source.getId());
                            intent.putExtra("type", source.getType());
                        }
                        intent.putExtra("request", request);

                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } else if ("edit".equals(scene)) {
                        //编辑 模式
                        checkSource(false);
                    } else {
                        //生成图片并保存
                        AppConfigPrefs config1 = AppConfigPrefs.getInstance();
                        ScheduleLoadingDialogFragment dialog = DialogManager.getInstance().showWithManager(
                                getSupportFragmentManager(), ScheduleLoadingDialogFragment.class, null
                        );
                        if (dialog != null) dialog.setMessageText("Loading...").setCancelButton(null,null).setMax(10);
                        Observable.just(presenter.getDrawingView().getLayerController().toTemplate())
                                .subscribeOn(Schedulers.io())
                                .map(new DrawingHolderCreator())
                                .map(new BitmapSaveTask()
                                        .setExtras(visibles)
                                        .setFormat(config1.getBoolean("drawing_export_png",false)?Bitmap.CompressFormat.PNG:Bitmap.CompressFormat.JPEG)
                                        .setQuality(config1.getInt("drawing_export_quality", 80))
                                        .bindView(dialog, 10, 100)
                                )
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new PosterExportObserver());
                    }
                } else {
                    AlertHelper.showErrorRes(this, R.string.string_msg_invalid_drawing_data, R.string.string_error);
                }
                break;
            }
            case R.id.id_alpha:{
                //透明度选择
                if (presenter != null && presenter.getSelectedLayer() != null) {
                    presenter.showBottomFragment(LayerAlphaFragment.class, presenter.getSelectedLayer());
                }
                break;
            }
            case R.id.id_copy: {
                //复制
                if (presenter != null && presenter.getSelectedLayer() != null) {
                    // The content is deep-copied so that the copy can be moved and renamed without
                    // touching the selected layer; for example "Logo" becomes "Logo复制", while
                    // "Logo复制" and an empty name stay as they are, and the copy is offset by 50 on
                    // both axes.
                    app.layer.Layer content = ImageUtils.deepCopy(presenter.getSelectedLayer().getContent());
                    if (content != null && presenter.getDrawingView() != null) {
                        content.setName(!TextUtils.isEmpty(content.getName()) && !content.getName().contains("复制")
                                ? content.getName() + "复制" : content.getName());
                        content.offset(50.0f,50.0f);
                        presenter.getDrawingView().getLayerController().insertLayers(-1, LayerUtils.createController(content));
                    }
                }
                break;
            }
            case R.id.id_delete: {
                //删除
                if (presenter != null && presenter.getSelectedLayer() != null) {
                    // Deletion waits for confirmation; ConfirmClickListener receives the layer
                    // that was selected when the dialog opened.
                    ConfirmDialogFragment fragment = new ConfirmDialogFragment();
                    fragment.showConfirm(getSupportFragmentManager(),R.string.string_layer_delete_hint,
                            R.string.string_layer_delete_tip_msg, R.string.string_layer_delete_submit, 0 ,
                            new ConfirmClickListener(presenter.getSelectedLayer()));
                }
                break;
            }
            case R.id.id_more: {
                //操作列表
                String pre = getIntent().getStringExtra("thumb");
                // The preview entry is added only when the intent carries a non-empty "thumb" (set by PosterMenuHandler).
                // The wider menu is shifted further left, by 108 dp instead of 73 dp.
                if (pre == null || pre.isEmpty()) {
                    //等于空时
                    new PopupMenu(this,
                            new PopupMenu.MenuItem(R.string.icon_layer_multiple_select, R.string.string_region, "region"),
                            new PopupMenu.MenuItem(R.string.icon_layer, R.string.string_layer, "layer"),
                            new PopupMenu.MenuItem(R.string.icon_more, R.string.string_more, "setting")).setItemClickListener(this)
                            .showAsDropDown(view, -DeviceUtils.dpToPx(73.0f), -DeviceUtils.dpToPx(12.0f));
                } else {
                    //有预览图时
                    new PopupMenu(this,
                            new PopupMenu.MenuItem(R.string.icon_layer_multiple_select, R.string.string_region, "region"),
                            new PopupMenu.MenuItem(R.string.icon_layer, R.string.string_layer, "layer"),
                            new PopupMenu.MenuItem(R.string.icon_more, R.string.string_more, "setting"),
                            new PopupMenu.MenuItem(R.string.icon_layer_backgroud, R.string.string_preview, "preview")).setItemClickListener(this)
                            .showAsDropDown(view, -DeviceUtils.dpToPx(108.0f), -DeviceUtils.dpToPx(12.0f));
                }
                break;
            }
            default: super.onClick(view);break;
        }
    }

    @Override
    public boolean onMenuItemClick(View view, String tagId) {
        if ("layer".equals(tagId)) {
            if (presenter != null) {
                presenter.showLayerPopup();
            }
        } else if ("region".equals(tagId)) {
            if (getDrawingContainer() != null) {
                getDrawingContainer().setSelectMode(true);
                if (panelHelper != null) panelHelper.setSelectVisible(true);
            }
        } else if ("preview".equals(tagId)) {
            // Uses the same "thumb" extra whose presence added this menu item.
            PhotoActivity.start(this, getIntent().getStringExtra("thumb"));
        } else if ("setting".equals(tagId)) {
            SettingNavigator.openDrawingConfig(this, view);
        }
        return true;
    }

    @Override
    public void onDataChanged(HashMap values) {
        // Restored values go through applyState with an empty bundle; a missing presenter, null
        // values or a false result closes the editor with a toast, and success enables editing.
        if (presenter == null || values == null || !applyState(new Bundle(), values)) {
            finish();
            AlertHelper.showToastRes(R.string.string_drawing_exception_restore_failure_msg);
        } else {
            statusView.selectPage("");
            setEditEnabled(true);
        }
    }

    @Override
    public void applyOptions(Project data) {
        // Null or invalid data is ignored, leaving the status page and editing state as they were.
        if (presenter != null && data != null && data.isValid()) {
            //恢复到面板，并且进行 编辑操作
            presenter.getDrawingView().getLayerController().load(data);
            presenter.getDrawingViewContainer().showHintBriefly();
            //已经恢复了，不需要任何操作
            renderObserver = null;
            setEditEnabled(true);
            statusView.selectPage("");
            //顺带把弹框隐藏一下
            DialogManager.getInstance().dismiss(ScheduleLoadingDialogFragment.class);
        }
    }

    @Override
    public void finish() {
        // Every exit outside the "result" scene passes null to
        // DrawingExceptionStore.saveExceptionAsync.
        if (!"result".equals(scene)) {
            //结果模式之外的退出
            DrawingExceptionStore.saveExceptionAsync(null);
        }
        super.finish();
    }

    @Override
    public void onError(@io.reactivex.annotations.NonNull Throwable e) {
        Logger.error("onError", e.getLocalizedMessage());
        DialogManager.getInstance().dismiss(ScheduleLoadingDialogFragment.class);
        statusView.switchPage("error", StatusPage.buildArgs("模版加载失败，请稍后重试!", 0));
        disposable = null;
    }

    @Override
    public void onComplete() {
        // Dropping the loader after success makes later reload events do nothing.
        posterLoader = null;
        disposable = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.getDrawingViewContainer().setStickMove(
                    AppConfigPrefs.getInstance().getBoolean("drawing_stick_move", true)
            );
        }
        if (layerManageView != null) {
            boolean visibility = AppConfigPrefs.getInstance().getBoolean("drawing_layout_layer", true);
            layerManageView.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        // Subscriptions are disposed here so that neither the loader nor the preload delivers into
        // a destroyed activity; clearRef runs before dispose on the preload observer.
        DialogManager.getInstance().dismiss(ScheduleLoadingDialogFragment.class);
        if (panelHelper != null) panelHelper.reset();
        if (disposable != null) {
            if (!disposable.isDisposed()) {
                disposable.dispose();
            }
            disposable = null;
        }
        if (renderObserver != null) {
            renderObserver.clearRef();
            renderObserver.dispose();
            renderObserver = null;
        }
        super.onDestroy();
    }

    @Override
    public void closeActivity() {
        boolean change = false;
        if (presenter != null && ("export".equals(scene) || "edit".equals(scene))) {
            //模版 编辑模式下，才能触发 修改 提示
            Project project = presenter.getDrawingView().getLayerController().toTemplate();
            //对比数据是否有修改
            if (project != null && project.isValid()) {
                change = dataMd5 == null || dataMd5.isEmpty() || !dataMd5.equals(ImageUtils.digestSerializable(project));
            }
        }
        if (change && "export".equals(scene)) {
            // A "udid" source in export is saved straight away as if confirmed, without a prompt.
            if ( source != null && "udid".equals(source.getType())) {
                //模版udid模式，不需要提示直接当 用户确认 另存为处理
                setPanelVisible(true,true);
                return;
            }
            Bundle args = ConfirmDialogFragment.createArguments(
                    0, R.string.string_drawing_save_tip_msg,
                    0, 0
            );
            ConfirmDialogFragment dialog = DialogManager.getInstance().showWithManager(
                    getSupportFragmentManager(), ConfirmDialogFragment.class, args
            );
            if (dialog != null) dialog.setOnClickListener(
                    (dialog1, which) -> onExportDialogClick(dialog1, which)
            );
        } else if (change && "edit".equals(scene)){
            //修改
            Bundle args = ConfirmDialogFragment.createArguments(
                    0, R.string.string_drawing_update_tip_msg,
                    R.string.string_submit, 0
            );
            ConfirmDialogFragment dialog = DialogManager.getInstance().showWithManager(
                    getSupportFragmentManager(), ConfirmDialogFragment.class, args
            );
            if (dialog != null) dialog.setOnClickListener(
                    (dialog1, which) -> onEditDialogClick(dialog1, which)
            );
        } else {
            // With no change, or in the "result" scene, closing follows the superclass.
            super.closeActivity();
        }
    }

    private void onExportDialogClick(DialogInterface dialog, int which) {
        // Both choices save and exit; submit saves with confirm set, and cancel saves with confirm
        // cleared.
        if (which == R.id.submit) {
            setPanelVisible(true,true);
        } else if (which == R.id.cancel){
            setPanelVisible(false,true);
        }
    }

    private void onEditDialogClick(DialogInterface dialog, int which) {
        // Submit publishes through checkSource, which finishes on success; cancel closes without
        // saving.
        if (which == R.id.submit) {
            checkSource(true);
        } else if (which == R.id.cancel){
            finish();
        }
    }

    @Override
    public void setPanelVisible(boolean confirm, boolean exit) {
        ScheduleLoadingDialogFragment dialog = DialogManager.getInstance().showWithManager(
                getSupportFragmentManager(), ScheduleLoadingDialogFragment.class, null
        );
        if (dialog != null) {
            dialog.setMessageText(getString(R.string.string_msg_data_save_loading))
                    .setCancelButton(null, null);
            dialog.setMax(99);
        }

        String type = source != null ? source.getType() : null;
        long did = -1;
        long uid = -1;
        if ("udid".equals(type) || "did".equals(type)) {
            did = source.getId();
        } else if ("urid".equals(type)) {
            uid = source.getId();
        }
        // PosterSourceSaver runs on an io thread, and PosterLoadCallback reports back on the main
        // thread through onPosterLoaded or onPosterFailed.
        Observable.just(getDrawingView() != null ? getDrawingView().getLayerController() : null)
                .subscribeOn(Schedulers.io())
                .map(new PosterSourceSaver(did, uid, confirm))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new PosterLoadCallback(this, confirm, exit));
    }

    @Override
    public void onPageEvent(SwitchablePage page, String pageId, String extra) {
        // Reload works only while a loader is kept, which is after onError and not after
        // onComplete.
        if ("reload".equals(pageId)) {
            if (posterLoader != null && source != null) {
                loadPoster(source);
            }
        }
    }

    /**
     * Larger objects go into ObjectStore keyed by the activity class, and simple values go into
     * the intent; the constructor clears the stash first so that values from an earlier launch do
     * not carry over.
     */
    public static class Builder {
        private final Intent intent;

        public Builder(Context context) {
            ObjectStore.getInstance().clear(DrawingEditerActivity.class);
            intent = new Intent(context, DrawingEditerActivity.class);
        }

        public Intent build() {
            return intent;
        }

        public Builder setDrawing(Project drawing) {
            // An invalid drawing is skipped silently, and loadPoster then finds no "drawing"
            // value.
            if (drawing != null && drawing.isValid()) {
                ObjectStore.getInstance().putValue(DrawingEditerActivity.class, "drawing", drawing);
            }
            return this;
        }

        public Builder setException() {
            // setException and setSource both write "type", so the later call decides how
            // onRestoreFailed loads.
            intent.putExtra("type", "exception");
            return this;
        }

        public Builder setSource(@NonNull PosterSource source) {
            intent.putExtra("type", "source");
            intent.putExtra("source", source);
            return this;
        }

        public Builder setFiller(StyleBuilder filler) {
            if (filler != null && filler.isValid()) {
                ObjectStore.getInstance().putValue(DrawingEditerActivity.class, "filler", filler);
            }
            return this;
        }

        public Builder setMd5(String md5) {
            if (md5 != null && !md5.isEmpty()) {
                intent.putExtra("md5", md5);
            }
            return this;
        }

        public Builder setParams(HashMap<String, String> params) {
            if (params != null && params.size() > 0) {
                ObjectStore.getInstance().putValue(DrawingEditerActivity.class, "params", params);
            }
            return this;
        }

        public Builder setRequest(String request) {
            // A null request is stored as an empty string.
            intent.putExtra("request", request == null ? "" : request);
            return this;
        }

        public Builder setScene(@NonNull String scene) {
            // A null scene becomes empty, which onRestoreFailed turns into "export".
            intent.putExtra("scene", scene == null ? "" : scene);
            return this;
        }

        public Builder setVisibles(HashMap<String, String> visibles) {
            // A null or empty map is not stashed, so no visibles are passed on to the export.
            if (visibles != null && visibles.size() > 0) {
                ObjectStore.getInstance().putValue(DrawingEditerActivity.class, "visibles", visibles);
            }
            return this;
        }
    }
}
