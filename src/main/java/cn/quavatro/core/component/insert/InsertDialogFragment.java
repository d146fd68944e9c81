/*
 * Shows a dialog with no title that holds one clickable image from an ImageBean. show() ignores a
 * null manager or an invalid bean, then adds the fragment with its class name as the tag.
 * onViewCreated builds the image view through the application's image loader, tags it with the
 * bean's URL and sets UrlRouter as its click listener. If the bean or the loader is missing, it
 * dismisses at once.
 */
package cn.quavatro.core.component.insert;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.BaseDialogFragment;
import androidx.fragment.app.FragmentManager;

import cn.quavatro.core.BaseApplication;
import cn.quavatro.core.R;
import cn.quavatro.core.bean.common.ImageBean;

import app.image.ImageLoader;
import app.router.UrlRouter;

public class InsertDialogFragment extends BaseDialogFragment implements View.OnClickListener{

    private final ImageBean bean;
    /**
     * The framework uses this constructor when it recreates the fragment; the bean is then null,
     * and onViewCreated dismisses the dialog.
     */
    public InsertDialogFragment() {
        this.bean = null;
    }

    public InsertDialogFragment(ImageBean bean) {
        this.bean = bean;
    }

    /**
     * 显示弹窗
     */
    public static void show(FragmentManager fragmentManager, ImageBean bean) {
        if (fragmentManager == null || bean == null || !bean.isValid()){
            return;
        }

        new InsertDialogFragment(bean).show(fragmentManager, InsertDialogFragment.class.getName());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.close) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before onCreateDialog creates the dialog.
        setStyle(STYLE_NO_TITLE, R.style.CommonAppDialog);
    }

    @Override
    public @NonNull Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Touches outside the dialog do not cancel it.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lib_insert_app_dialog,container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        ImageLoader imageLoader = BaseApplication.getInstance().getResourceCache();
        if (bean == null || !bean.isValid() || imageLoader == null){
            // dismissAllowingStateLoss does not throw if the host's state was already saved.
            dismissAllowingStateLoss();
            return;
        }

        ViewGroup container = view.findViewById(R.id.id_icon_container);
        ImageView iconView = imageLoader.createView(container, -1,-2, bean.getAspectRatio());
        imageLoader.load(iconView,bean.getIconUri(),bean.getAspectRatio(),bean.isGif(),true);
        container.addView(iconView,-1,-2);

        // 设置行为
        iconView.setTag(R.id.url, bean.getUrl());
        iconView.setOnClickListener(UrlRouter.getInstance());
    }
}
