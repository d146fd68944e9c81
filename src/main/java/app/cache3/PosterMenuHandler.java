/*
 * Routes clicks on list items to poster actions. Bucket items tapped on their more view open a
 * category list, menu items run a command, and contribute or poster items open the drawing editor.
 * The "create_poster" command shows a size dialog whose ContextSizeListener opens a blank editor.
 * The "create_uri_poster" command starts an image picker with REQUEST_CODE_PICK_IMAGE, and the
 * owner must pass its activity result to handleActivityResult to open the picked image. Owners may
 * be an Activity or a Fragment, so the resolve helpers turn them into a context or fragment
 * manager.
 */
package app.cache3;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.core.bean.view.DataViewBean;
import cn.quavatro.core.widget.adapter.recycler.RecyclerDataAdapter;

import com.fenlazo.R;
import com.fenlazo.module.bean.PosterBean;
import com.fenlazo.module.bean.PosterBucketBean;
import com.fenlazo.module.bean.PosterSource;
import com.fenlazo.module.bean.menu.ImageMenuBean;
import com.fenlazo.module.bean.poster.PosterContributeBean;
import com.fenlazo.module.cell.poster.PosterBucketItemCell;
import com.fenlazo.module.drawing.dialog.DrawingSizeDialogFragment;
import com.fenlazo.ui.common.CommonDataViewActivity;
import com.fenlazo.ui.drawing.DrawingEditerActivity;

import app.core.AppContext;
import app.cache.CacheStore;
import app.device.util.ClickFilter;
import app.router.UrlRouter;
import app.permission.PermissionRequester;
import app.ui.listener.BaseHandler;
import app.util.AlertHelper;

import java.lang.ref.WeakReference;

public class PosterMenuHandler extends BaseHandler {


    /**
     * Shared by the picker launch and handleActivityResult; the result is recognised only when
     * both use this value.
     */
    private static final int REQUEST_CODE_PICK_IMAGE = 1001;

    /**
     * 解析片段管理器，优先从当前对象中获取
     */
    private FragmentManager resolveFragmentManager(Object maybeFm, Context context, boolean gettingChildFragmentManager){
        // Precedence goes to the owner, then to the context. For a Fragment owner the flag chooses
        // between its child manager and the manager it belongs to. Returns null when neither gives
        // a FragmentActivity.
        if (maybeFm != null) {
            if (maybeFm instanceof FragmentActivity) {
                return ((FragmentActivity) maybeFm).getSupportFragmentManager();
            }
            if (maybeFm instanceof Fragment) {
                if (gettingChildFragmentManager) {
                    return ((Fragment) maybeFm).getChildFragmentManager();
                }
                return ((Fragment) maybeFm).getFragmentManager();
            }
        }
        if (context != null && context instanceof FragmentActivity) {
            return ((FragmentActivity) context).getSupportFragmentManager();
        }
        return null;
    }

    /**
     * 规范化对象到Context对象
     */
    private Context resolveContext(Object maybeFm, Context context){
        // A Fragment owner gives its activity, or its context when detached from an activity. Any
        // owner that is neither an Activity nor a Fragment, and any step that yields null, falls
        // back to the given context.
        Context resContext = null;
        if (maybeFm != null) {
            if (maybeFm instanceof Activity) {
                resContext = (Activity) maybeFm;
            } else if (maybeFm instanceof Fragment) {
                resContext = ((Fragment) maybeFm).getActivity();
                if(resContext == null){
                    resContext = ((Fragment) maybeFm).getContext();
                }
            }
        }
        if(resContext == null){
            resContext = context;
        }
        return resContext;
    }


    private boolean handleMenuCommand(@NonNull Context context, @NonNull Object owner, @NonNull ImageMenuBean source) {
        // Returns false only for a non-empty command that is unknown and not an http URL; an empty
        // command counts as handled and does nothing.
        if(source.getCmd() == null || source.getCmd().isEmpty()){
            return true;
        }
        if ("create_poster".equals(source.getCmd())) {
            // Uses the owner's own manager rather than a child manager; with no manager a page
            // error warning is shown instead of the dialog.
            FragmentManager fragmentManager = resolveFragmentManager(owner, context, false);
            if(fragmentManager == null){
                AlertHelper.showWarningRes(null, R.string.string_msg_page_ui_error, 0);
            }else{
                DrawingSizeDialogFragment dialog = new DrawingSizeDialogFragment();
                dialog.showSized(fragmentManager,0 ,0, new ContextSizeListener(resolveContext(owner, context)));
            }
        } else if ("create_uri_poster".equals(source.getCmd())) {
            // Both storage permissions must be granted; on any denial the callback does nothing.
            PermissionRequester.requestPermissions(
                    resolveContext(owner, context),(allPermissionsGranted, allPermissions, deniedPermissions, foreverDeniedPermissions) -> {
                        if(allPermissionsGranted){
                            // 启动系统图片选择器
                            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            // The picker is started from the owner when possible so the result
                            // comes back to that Fragment or Activity, which must forward it to
                            // handleActivityResult.
                            if (owner instanceof Fragment) {
                                ((Fragment) owner).startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
                            } else if (owner instanceof Activity) {
                                ((Activity) owner).startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
                            } else if (context instanceof Activity) {
                                ((Activity) context).startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
                            } else {
                                AlertHelper.showWarningRes(null, R.string.string_msg_page_ui_error, 0);
                            }
                        }
                    },Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE
            );
        } else if (source.getCmd().startsWith("http")) {
            // URL commands go to the router with both the context and the owner.
            UrlRouter.getInstance().handle(context, owner, source.getCmd());
        } else {
            return false;
        }
        return true;
    }


    public boolean handleActivityResult(@NonNull Object owner, int requestCode, int resultCode, @Nullable Intent data){
        // Returns true whenever request code, RESULT_OK and a non-null intent all match, even if
        // the intent has no URI, so the caller treats the result as consumed. The application
        // context is the fallback when the owner yields none.
        if (requestCode == REQUEST_CODE_PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null) {
            Context context = resolveContext(owner, AppContext.getContext());
            Uri selectedImage = data.getData();
            if (selectedImage != null) {
                // 处理选择的图片
                DrawingEditerActivity.launchIntent(context,
                        new DrawingEditerActivity.Builder(context)
                                .setSource(PosterSource.source_by_uri(selectedImage.toString()))
                                .build()
                );
            }
            return true;
        }
        return false;
    }

    public void onItemClick(@NonNull Object owner, RecyclerView recyclerView, View view, RecyclerView.ViewHolder viewHolder, int position, float x1, float y1) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        // Ignores taps when the adapter is not a RecyclerDataAdapter or when the shared
        // ClickFilter reports a fast repeat click.
        if(adapter == null || !(adapter instanceof RecyclerDataAdapter) || CacheStore.getByClass(ClickFilter.class).isFastClick()){
            return ;
        }
        Object object = ((RecyclerDataAdapter) adapter).getItem(position);
        //处理分组跳转
        if (object != null && object instanceof PosterBucketBean
                && viewHolder instanceof PosterBucketItemCell.ViewHolder
                && CacheStore.getByClass(ClickFilter.class).isPointInView(((PosterBucketItemCell.ViewHolder) viewHolder).moreView, x1, y1)) {
            // Only a bucket tapped inside its more view opens the category list. The list path
            // carries the bucket id, e.g. id 7 gives "app/lists/poster_category?id=7".
            PosterBucketBean bean = (PosterBucketBean) object;
            DataViewBean dataViewBean = new DataViewBean("bucket", bean.getTitle() + "",
                    "app/lists/poster_category?id=" + bean.getId(), new int[]{
                    101},
                    false, true, false,
                    2, true, "暂无更多海报",
                    "我是有底线的哦", 600);
            CommonDataViewActivity.start(view.getContext()
                    , bean.getTitle() + ""
                    , dataViewBean);
        } else {
            // Every other tap, including a bucket tapped outside its more view, goes to
            // openPosterItem; it has no branch for bucket beans, so nothing opens for them.
            openPosterItem(recyclerView.getContext(), owner, object);
        }
    }


    public void openPosterItem(@NonNull Context context,@NonNull Object owner, Object object){
        // Stays true for null or unrecognised objects, so only an unhandled menu command shows the
        // warning.
        boolean handler = true;
        if (object == null) {
        } else if (object instanceof ImageMenuBean) {
            handler = handleMenuCommand(context, owner, (ImageMenuBean) object);
        } else if (object instanceof PosterContributeBean) {
            PosterContributeBean bean = (PosterContributeBean) object;
            Intent intent = new DrawingEditerActivity.Builder(context)
                    .setSource(new PosterSource("contribute", bean.getId())
                    .setParam(bean.getData()))
                    .build();
            intent.putExtra("thumb", bean.getThumb());
            // The category is the subcategory id when positive, else the main id, e.g. subcid 0
            // and cid 12 give 12.
            intent.putExtra("category", bean.getSubcid() > 0 ? bean.getSubcid() : bean.getCid());
            DrawingEditerActivity.launchIntent(context, intent);
        } else if ((object != null && object instanceof PosterBean)) {
            PosterBean bean = (PosterBean) object;
            DrawingEditerActivity.launchIntent(context, new DrawingEditerActivity.Builder(
                            context).setSource(new PosterSource(bean.getType(), bean.getId(), bean.getMd5()))
                    .build());
        }
        if(!handler){
            AlertHelper.showWarningRes(null, R.string.string_msg_error_update_ver, 0);
        }
    }



    public boolean onItemLongClick(@NonNull Object owner, RecyclerView recyclerView, View view, RecyclerView.ViewHolder viewHolder, int position, float x1, float y1) {
        // Long clicks are never consumed.
        return false;
    }



    public static class ContextSizeListener implements DrawingSizeDialogFragment.SizeCallback {

        /**
         * Held weakly so the dialog callback does not keep the context alive. If it has been
         * collected, or was null from the start, selecting a size does nothing.
         */
        public WeakReference<Context> contextRef;

        public ContextSizeListener(Context context) {
            this.contextRef = context == null ? null : new WeakReference<>(context);
        }

        @Override
        public void onSizeSelected(int w, int h) {
            // The chosen width and height become the editor source for a new poster.
            Context context = this.contextRef == null ? null : this.contextRef.get();
            if (context != null) {
                // 启动画板
                DrawingEditerActivity.launchIntent(context,
                        new DrawingEditerActivity.Builder(context)
                                .setSource(PosterSource.source_by_size(w, h))
                                .build()
                );
            }
        }
    }
}
