/*
 * A test activity that, once created, fills its frame container with a paged fragment holding ten
 * resource pages. It also reacts to two view ids and to one activity result. A click either opens
 * the drawing-exception restore check or starts MainViewActivity. A returned URI is passed to a
 * template importer on an IO thread while a loading dialog is shown. The class also holds a
 * builder for a demo poster Project, with images, shapes, texts, a rotated group and a QR code,
 * plus an image list adapter.
 */
package com.fenlazo.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import cn.quavatro.core.bean.view.DataViewBean;
import cn.quavatro.core.widget.adapter.cell.ItemCell;
import cn.quavatro.core.widget.adapter.recycler.SimpleRecyclerAdapter;

import com.fenlazo.R;
import com.fenlazo.module.drawing.adapter.PageFragmentAdapter;
import com.fenlazo.module.drawing.fragment.BottomLayerPageFragment;
import com.fenlazo.module.drawing.fragment.data.ResourceDataViewFragment;
import com.fenlazo.ui.main.MainViewActivity;

import app.cache.TaskExecutor;
import app.drawing.project.Project;
import app.layer.Layer;
import app.layer.LayerGroup;
import app.design.layer.BackgroundElement;
import app.design.layer.ImageElement;
import app.design.layer.QrCodeElement;
import app.design.layer.ShapeElement;
import app.design.layer.TextElement;
import app.style.CropRect;
import poster.ptu.PtuTemplateImporter;
import app.drawing.exception.DrawingExceptionStore;
import app.ui.request.ResultObserver;
import app.util.AlertHelper;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

/**
 * app test
 */
public class MainActivity extends AppCompatActivity {

    private void showResourceFragment() {
        // Each call replaces whatever R.id.frame holds with a new MaskingFragment; commit()
        // schedules the transaction on the main thread rather than running it before returning.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame, new MaskingFragment()).commit();
    }


    /**
     * 构建一个演示用的海报数据
     *
     * @return project
     */
    private static Project buildPosterDemo() {
        // Width and height must be set first, because the background is created from
        // project.getWidth() and getHeight().
        Project project = new Project();
        project.setWidth(1242);
        project.setHeight(2208);
        //添加背景
        BackgroundElement background = new BackgroundElement(project.getWidth(), project.getHeight());
        background.setUri("https://cdn.example/poster/background.png");
        project.setBackground(background);

        // Every image gets the same CropRect(0, 0, 1, 1) plus its own resize values and URI, and
        // is appended to the project's layer list in the order built here.
        ImageElement imageElement1 = new ImageElement();
        imageElement1.setCrop(new CropRect(0, 0, 1, 1));
        imageElement1.resize(142, 143, 958, 401);
        imageElement1.setUri("https://cdn.example/poster/image-1.png");
        project.getLayers().add(imageElement1);

        ImageElement imageElement2 = new ImageElement();
        imageElement2.setCrop(new CropRect(0, 0, 1, 1));
        imageElement2.resize(137, 528, 963, 884);
        imageElement2.setUri("https://cdn.example/poster/image-2.png");
        project.getLayers().add(imageElement2);

        ImageElement imageElement3 = new ImageElement();
        imageElement3.setCrop(new CropRect(0, 0, 1, 1));
        imageElement3.resize(184, 574, 856, 661);
        imageElement3.setUri("https://cdn.example/poster/image-3.png");
        project.getLayers().add(imageElement3);

        ImageElement imageElement4 = new ImageElement();
        imageElement4.setCrop(new CropRect(0, 0, 1, 1));
        imageElement4.resize(841, 1225, 185, 78);
        imageElement4.setUri("https://cdn.example/poster/image-4.png");
        project.getLayers().add(imageElement4);

        ShapeElement shapeElement1 = new ShapeElement();
        shapeElement1.resize(199, 1696, 52, 44);
        // setIndexColor is called with an int here and with a hex string for the grouped shape
        // below, so both forms compile.
        shapeElement1.setIndexColor(0, Color.WHITE);
        shapeElement1.setUri("https://cdn.example/poster/shape-1.svg");
        project.getLayers().add(shapeElement1);

        ShapeElement shapeElement2 = new ShapeElement();
        shapeElement2.resize(992, 1899, 52, 44);
        shapeElement2.setIndexColor(0, Color.WHITE);
        shapeElement2.setUri("https://cdn.example/poster/shape-2.svg");
        project.getLayers().add(shapeElement2);

        // The two text layers share color, letter spacing 1.06 and line spacing 1.27, but differ
        // in size, box, and alignment (1 versus 2).
        TextElement textElement1 = new TextElement();
        textElement1.resize(256, 1720, 738, 207);
        textElement1.setVal("时间不会辜负你的努力\n梦想也不会遗忘你的付出。");
        textElement1.setColor(Color.WHITE);
        textElement1.setLetterSpacing(1.06f);
        textElement1.setLineSpacing(1.27f);
        textElement1.setSize(54);
        textElement1.setAlign(1);
        textElement1.setLineAlign(1);
        project.getLayers().add(textElement1);

        TextElement textElement2 = new TextElement();
        textElement2.resize(138, 1999, 968, 67);
        textElement2.setVal("—— 星河小站");
        textElement2.setColor(Color.WHITE);
        textElement2.setLetterSpacing(1.06f);
        textElement2.setSize(42);
        textElement2.setLineSpacing(1.27f);
        textElement2.setAlign(2);
        textElement2.setLineAlign(1);
        project.getLayers().add(textElement2);
//添加分组
        LayerGroup layerGroup = new LayerGroup();
        // The group's y of 100 is set before any child is added, while its rotation of 30 is set
        // only after all three children are in.
        layerGroup.setY(100);
        ShapeElement shapeElement3 = new ShapeElement();
        shapeElement3.resize(0, 0, 360, 180);
        shapeElement3.setIndexColor(0, "#2D4882");
        shapeElement3.setUri("https://cdn.example/poster/shape-3.svg");
        layerGroup.addLayer(shapeElement3);

        TextElement textElement3 = new TextElement();
        textElement3.resize(30, 30, 300, 120);
        textElement3.setVal("最新消息");
        textElement3.setColor(Color.WHITE);
        textElement3.setLetterSpacing(1.16f);
        textElement3.setSize(60);
        textElement3.setAlign(1);
        textElement3.setLineAlign(1);
        layerGroup.addLayer(textElement3);

        ShapeElement shapeElement4 = new ShapeElement();
        shapeElement4.resize(0, 0, 52, 44);

        // This child carries its own rotation of 90, separate from the group's rotation of 30 set
        // later.
        shapeElement4.setRotation(90);
        shapeElement4.setIndexColor(0, Color.WHITE);
        shapeElement4.setUri("https://cdn.example/poster/shape-2.svg");
        layerGroup.addLayer(shapeElement4);

        layerGroup.setRotation(30);


        // A second LayerGroup is built from the first group's layer list and added before the
        // original, which is then offset by (0, 0) and added as well.
        ArrayList<Layer> layerGroup1 = layerGroup.getLayers();
        project.getLayers().add(new LayerGroup(layerGroup1));
        layerGroup.offset(0, 0);
        project.getLayers().add(layerGroup);

        // The QR element gets a 320-square resize, a logo URI and a value string.
        QrCodeElement qrCodeElement = new QrCodeElement();
        qrCodeElement.resize(160, 160, 320, 320);
        qrCodeElement.setLogo_uri("https://hbimg.huabanimg.com/e82770c95fdefcf35246432658f85d45a12a4ce75c2f-L5VcKL_fw658");
        qrCodeElement.setVal("http://baidu.com/hasdhahjdajsdjajsd");
        project.getLayers().add(qrCodeElement);

        return project;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only request 1020 with RESULT_OK and an intent holding a URI starts the import, and every
        // other result goes to super. The tree URI returned in the intent is what gets imported.
        if (requestCode == 1020 && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // The loading dialog is shown before any work is subscribed; ResultObserver gets the
            // importer's result on the main thread, together with the success text.
            AlertHelper.showLoadingText(this, "正在载入...", null);
            // The URI string is the only input: PtuTemplateImporter runs as the map step on an IO
            // scheduler, keeping the import off the main thread, and observeOn moves delivery back
            // to the main thread for the UI.
            Observable.just(data.getData().toString())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .map(new PtuTemplateImporter())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new ResultObserver("加载成功!"));
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    public void onClick(View view) {

        // Views with ids other than these two match no case and are ignored.
        switch (view.getId()) {
            case R.id.ex:
                DrawingExceptionStore.showRestoreCheck(getSupportFragmentManager());
                break;
            case R.id.tid:
                MainViewActivity.start(this, null);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Posting to the main handler delays the fragment transaction until the main thread
        // reaches this queued message, which happens after onCreate has returned.
        TaskExecutor.getInstance().getMainHandler().post(() -> {
            showResourceFragment();
        });

    }


    /**
     * Typed on app.layer2.Layer, not on the app.layer.Layer used by the demo project; its only job
     * here is to supply the page list.
     */
    public static class MaskingFragment extends BottomLayerPageFragment<app.layer2.Layer> {

        @Override
        public void setupPages(List<PageFragmentAdapter.PageItem> items) {
            // A single DataViewBean, carrying a path string and the one-element int array {73}, is
            // serialized into a single Bundle under the key "data".
            DataViewBean viewBean = new DataViewBean("", "测试", "app/resources/masking?cid=0", new int[]{
                    73
            }, false, true, false, 4, false, "", "", -1);
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", viewBean);
            // The same Bundle object goes to all ten page items, titled 测试0 through 测试9, so every
            // page receives identical arguments.
            for (int i = 0; i < 10; i++) {
                String title = "测试" + i;
                items.add(new PageFragmentAdapter.PageItem(title, ResourceDataViewFragment.class, bundle));
            }

        }
    }

    public static class ImageListAdapter extends SimpleRecyclerAdapter<String, ImageListAdapter.ImageViewHolder> {

        /**
         * Ten empty strings are added only so the list has ten entries; binding never reads them.
         */
        public ImageListAdapter() {
            for (int i = 0; i < 10; i++) {
                getItems().add("");
            }
        }


        @Override
        public void onBindViewHolder(@NonNull ImageViewHolder viewHolder, int position) {
            // Both position and item are ignored, so every row shows the launcher icon.
            viewHolder.imageView.setImageResource(R.mipmap.ic_launcher);
        }

        @NonNull
        @Override
        public ImageListAdapter.ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // A bare ImageView is the whole item view; the holder's constructor gives it its
            // layout params.
            ImageView imageView = new ImageView(parent.getContext());
            return new ImageListAdapter.ImageViewHolder(imageView);
        }

        public static class ImageViewHolder extends ItemCell.ViewHolder {

            public ImageView imageView;

            public ImageViewHolder(@NonNull ImageView itemView) {
                super(itemView);
                this.imageView = itemView;
                // MATCH_PARENT in both directions makes each item view ask for the parent's full
                // width and height.
                ViewGroup.LayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                imageView.setLayoutParams(layoutParams);
            }
        }
    }
}
