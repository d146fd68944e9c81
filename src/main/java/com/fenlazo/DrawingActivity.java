/*
 * Supplies a built-in poster when a saved drawing project can't be restored: onRestoreFailed loads
 * a project assembled in code into the presenter's drawing model. The project is 1242 by 2208 with
 * an image background, and its layer list receives image, shape, text, grouped and QR-code
 * elements in the order they are added. Each element gets its box through resize plus a crop or
 * colour and a content URI before it is appended. applyOptions is left empty, so no options change
 * the project.
 */
package com.fenlazo;

import android.graphics.Color;

import com.fenlazo.module.drawing.DrawingContentEditActivity;

import app.drawing.project.Project;
import app.design.layer.BackgroundElement;
import app.design.layer.ImageElement;
import app.design.layer.QrCodeElement;
import app.design.layer.ShapeElement;
import app.design.layer.TextElement;
import app.layer.LayerGroup;
import app.layer.Layer;
import app.style.CropRect;

import java.util.ArrayList;

public class DrawingActivity extends DrawingContentEditActivity {
    @Override
    public void applyOptions(Project project) {

    }

    /**
     * Creates a fresh project on each call, so nothing is shared between loads.
     */
    private Project buildDefaultTemplate() {
        Project project = new Project();
        project.setWidth(1242);
        project.setHeight(2208);

        // The background is sized from the project's width and height, so it must be created after
        // setWidth and setHeight; here that is 1242 by 2208.
        BackgroundElement background = new BackgroundElement(project.getWidth(), project.getHeight());
        background.setUri("https://vkceyugu.cdn.bspapp.com/VKCEYUGU-122a2dff-152e-4b77-afa7-180444283130/a325e334-6300-4679-94c4-11a9621bf1d3.png");
        background.setRelation("image");
        project.setBackground(background);

        ImageElement image1 = new ImageElement();
        //crop裁切信息 如果不需要的话直接为 new CropRect(0.0f,0.0f,1.0f,1.0f)
        image1.setCrop(new CropRect(0.0f,0.0f,1.0f,1.0f));
        image1.resize(142f, 143f, 958f, 401f);
        image1.setUri("https://vkceyugu.cdn.bspapp.com/VKCEYUGU-122a2dff-152e-4b77-afa7-180444283130/e0dba7af-4cfe-43b5-9010-c261da332be4.png");
        project.getLayers().add(image1);

        ImageElement image2 = new ImageElement();
        image2.setCrop(new CropRect(0.0f,0.0f,1.0f,1.0f));
        image2.resize(137f, 528f, 963f, 884f);
        image2.setUri("https://vkceyugu.cdn.bspapp.com/VKCEYUGU-122a2dff-152e-4b77-afa7-180444283130/d5b6c234-dae0-4c17-ba19-f0834abb74fd.png");
        project.getLayers().add(image2);

        ImageElement image3 = new ImageElement();
        image3.setCrop(new CropRect(0.0f,0.0f,1.0f,1.0f));
        image3.resize(184f, 574f, 856f, 661f);
        image3.setUri("https://vkceyugu.cdn.bspapp.com/VKCEYUGU-122a2dff-152e-4b77-afa7-180444283130/272ab790-8d8c-4317-8191-628f528eab6b.png");
        project.getLayers().add(image3);

        ImageElement image5 = new ImageElement();
        image5.setCrop(new CropRect(0.0f,0.0f,1.0f,1.0f));
        image5.resize(841f, 1225f, 185f, 78f);
        image5.setUri("https://vkceyugu.cdn.bspapp.com/VKCEYUGU-122a2dff-152e-4b77-afa7-180444283130/6497e59a-59ba-4808-b106-eeda8bd5c39e.png");
        project.getLayers().add(image5);


        ImageElement image6 = new ImageElement();
        image6.setCrop(new CropRect(0.0f,0.0f,1.0f,1.0f));
        image6.resize(184f, 800f, 856f, 661f);
        // Unlike the other images, this one is given the "image" relation, as the background is.
        image6.setRelation("image");
        image6.setUri("https://seopic.699pic.com/photo/30372/1268.jpg_wh1200.jpg");
        project.getLayers().add(image6);


        ShapeElement shape_1 = new ShapeElement();
        shape_1.resize(199f, 1696f, 52f, 44f);
        // setIndexColor takes an int colour here and a hex string for the group icon below; both
        // forms set index 0.
        shape_1.setIndexColor(0, Color.WHITE);
        shape_1.setUri("https://vkceyugu.cdn.bspapp.com/VKCEYUGU-122a2dff-152e-4b77-afa7-180444283130/264e631b-3219-4819-91c5-1baea9716593.svg");
        project.getLayers().add(shape_1);

        ShapeElement shape_2 = new ShapeElement();
        shape_2.resize(992f, 1899f, 52f, 44f);
        shape_2.setIndexColor(0, Color.WHITE);
        shape_2.setUri("https://vkceyugu.cdn.bspapp.com/VKCEYUGU-122a2dff-152e-4b77-afa7-180444283130/71774876-f825-4707-9452-1ea5c57aa5dd.svg");
        project.getLayers().add(shape_2);

        TextElement text1 = new TextElement();
        text1.resize(256f, 1720f, 738f, 207f);
        text1.setVal("时间不会辜负你的努力\n" + "梦想也不会遗忘你的付出。");
        // 0xFFFFFFFF is opaque white, the same value as the Color.WHITE used on the shapes.
        text1.setColor(0xFFFFFFFF);
        text1.setLetterSpacing(1.06f);
        text1.setLineSpacing(1.27f);
        text1.setSize(54f);
        text1.setAlign(1);
        text1.setLineAlign(1);
        project.getLayers().add(text1);

        TextElement text2 = new TextElement();
        text2.resize(138f, 1999f, 968f, 67f);
        text2.setVal("—— 星河の晚风随笔");
        text2.setColor(0xFFFFFFFF);
        text2.setLetterSpacing(1.06f);
        text2.setSize(42f);
        text2.setLineSpacing(1.27f);
        // text1 and text2 differ in align value, 1 versus 2, and share line align 1.
        text2.setAlign(2);
        text2.setLineAlign(1);
        project.getLayers().add(text2);

        LayerGroup layerGroup = new LayerGroup();
        // The group's y is set to 100, while each child below is resized starting at 0, 0.
        layerGroup.setY(100);

        ShapeElement icon = new ShapeElement();
        icon.resize(0, 0, 360, 180);
        icon.setIndexColor(0, "#2D4882");
        icon.setUri("https://vkceyugu.cdn.bspapp.com/VKCEYUGU-10ba57bd-adff-49e3-9dc4-885dc9b18568/35b035ab-a114-4555-aa0f-737f0a824251.svg");
        layerGroup.addLayer(icon);

        TextElement content = new TextElement();
        // The icon's 360 by 180 box shrunk by 30 on every side gives 30, 30, 300, 120.
        content.resize(0+30,0+30, 360-60, 180-60);
        content.setVal("最新消息");
        content.setRelation("text");
        content.setColor(Color.WHITE);
        content.setLetterSpacing(1.16f);
        // 30*2f gives a text size of 60.
        content.setSize(30*2f);
        content.setAlign(1);
        content.setLineAlign(1);
        layerGroup.addLayer(content);

        //需要旋转的三角形
        ShapeElement icontri = new ShapeElement();
        icontri.resize(0, 0, 52, 44);
        // The triangle carries its own 90 degree rotation; the group's 30 degree rotation is set
        // separately once all three children are added.
        icontri.setRotation(90.0f);
        icontri.setIndexColor(0,Color.WHITE);
        icontri.setUri("https://vkceyugu.cdn.bspapp.com/VKCEYUGU-122a2dff-152e-4b77-afa7-180444283130/71774876-f825-4707-9452-1ea5c57aa5dd.svg");
        layerGroup.addLayer(icontri);

        layerGroup.setRotation(30);

        ArrayList<Layer> layerGroup1 = layerGroup.getLayers();
        // A second group is built from the first group's layer list and added to the project
        // before the first, so both appear in the layer list.
        LayerGroup layerGroup2 = new LayerGroup(layerGroup1);
        project.getLayers().add(layerGroup2);

        layerGroup.offset(0,0);
        // The original group is added last of the two, after offset(0, 0).
        project.getLayers().add(layerGroup);

        QrCodeElement element = new QrCodeElement();
        // 80*2f and 160*2f give 160, 160, 320, 320, a square box.
        element.resize(80*2f,80*2f,160*2f, 160*2f);
        element.setLogo_uri("https://hbimg.huabanimg.com/e82770c95fdefcf35246432658f85d45a12a4ce75c2f-L5VcKL_fw658");
        element.setVal("http://baidu.com/hasdhahjdajsdjajsd");
        element.setRelation("text");
        project.getLayers().add(element);

        ShapeElement shape = new ShapeElement();
        // After doubling the arguments are 200, 200, 300, 300.
        shape.resize(100f*2f, 100f*2f, 150f*2f, 150f*2f);
        shape.setRotation(0.0f);
        shape.setUri("https://vkceyugu.cdn.bspapp.com/VKCEYUGU-122a2dff-152e-4b77-afa7-180444283130/f7085287-0e91-4ff3-9678-85d6de0d004f.svg");
        project.getLayers().add(shape);

        return project;
    }


    @Override
    public void onRestoreFailed() {


        // The template is built anew on each failed restore and handed to the drawing model held
        // by the base class's presenter.
        presenter.getDrawingModel().load(buildDefaultTemplate());
    }

}
