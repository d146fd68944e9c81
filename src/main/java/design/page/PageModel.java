/*
 * Holds an editable page of layers independent of any view: a size, an optional background layer,
 * an optional address group placed below the page, and an ordered list of top-level layers. A
 * template is loaded into this state, edited through insert, remove, group, ungroup and swap
 * calls, and turned back into a Project by toTemplate, whose digest decides hasChanged. Insert and
 * remove record commands in the UndoRecorder, and undo and redo replay them here. A Host attached
 * with attach receives invalidate and layout requests, and the LayerListener is told about layer
 * and history changes.
 */
package design.page;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.cache.TaskExecutor;
import app.drawing.SingletonCache;
import app.drawing.UndoRecorder;
import app.layer2.GroupLayer;
import app.layer2.Layer;
import app.layer2.LayerCollection;
import app.layer2.LayerUtils;
import app.layer2.PlainBitmapLayer;
import app.layer2.RenderContext;
import app.layer2.RenderContextKt;
import app.drawing.project.Project;
import app.image3.ImageUtils;
import app.layer.LayerGroup;
import app.design.layer.BackgroundElement;
import app.message.Command;
import app.template.TemplateEngine;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 数据模型（和视图无关）
 *
 */
public class PageModel implements RenderContext, LayerCollection,UndoRecorder.Callback2 {

    /**
     * Null while detached; attach sets it and detach clears it, and several paths only attach
     * layers or post refreshes while it is set.
     */
    private Host host;

    private String name;
    /**
     * Zero width or height means the page has no size, which makes hasSize false and turns most
     * operations into no-ops.
     */
    private int width = 0;
    private int height = 0;

    /**
     * Top-level layers in paint order: index 0 is drawn first and hitTest checks from the last
     * index down, so later entries sit on top.
     */
    private final List<Layer> layers = new ArrayList<>();
    private PlainBitmapLayer background;
    private GroupLayer address;

    /**
     * View zoom; hitTest divides touch coordinates by it and draw scales the canvas by it.
     */
    private float scale = 1.0f;


    /**
     * Template parameters, copied into the Project by toTemplate and used by resolveString; the
     * variables below are the runtime values passed to drawing and hit testing.
     */
    private final HashMap<String, String> params = new HashMap<>();
    private final HashMap<String, String> variables = new HashMap<>();

    private UndoRecorder history;

    /**
     * Digest of the page as last loaded, the baseline of {@link #hasChanged()}.
     */
    private String loadedDigest;



    public int getWidthRaw() {
        return width;
    }

    public int getHeightRaw() {
        return height;
    }

    public int getPageWidth() {
        return width;
    }

    /**
     * 通知事件
     */
    public void notifyEvent(String name, int loop) {
        // The event goes to the background, then the address group, then each non-null top-level
        // layer.
        if (background != null) {
            background.updateIndex(name, loop);
        }

        if (address != null) {
            address.updateIndex(name, loop);
        }

        for (Layer layer : layers) {
            if (layer == null) continue;
            layer.updateIndex(name, loop);
        }

    }



    /**
     * 通过路径获取图层
     */
    private GroupLayer resolveLayer(String path) {
        // Path is comma-separated indices, e.g. "2,0" means child 0 of top-level layer 2; an empty
        // path yields null, which callers read as the top-level list.
        if (path == null || path.isEmpty()) return null;
        String[] ss = path.split(",");
        GroupLayer target = null;
        try {
            // A non-numeric, out-of-range or non-group first index leaves target null, so the
            // method returns null.
            target = (GroupLayer) layers.get(Integer.parseInt(ss[0]));
        } catch (Exception e) {
            //索引无效或不是组
        }
        if (target == null) return null;

        for (int si = 1, len = ss.length; si < len; si++) {
            try {
                target = (GroupLayer) target.getLayerList().get(Integer.parseInt(ss[si]));
            } catch (Exception e) {
                //索引无效或不是组
            }

            if (target == null) return null;
        }
        return target;
    }
    /**
     * 页面是否为空
     */
    public boolean isEmpty() {
        if (!hasSize()) return true;
        // The page counts as non-empty if it has any layer, an address, or a background with a
        // shader, a non-transparent colour or a URI.
        return !(layers.size() > 0 || address != null || (background != null && (((BackgroundElement) background.getContent()).getShader() != null || background.getContent().getBackground() != Color.TRANSPARENT || !TextUtils.isEmpty(background.getContent().getUri()))));
    }

    @Override
    public List<Layer> getLayers2(boolean hasBackground) {
        // With the background flag a new list is built as background, address, then layers;
        // without it the live layers list is returned, so changes to it change the page.
        if (hasBackground) {
            List<Layer> allLayers = new ArrayList<>();
            if (getBackground() != null) allLayers.add(getBackground());
            if (getAddress() != null) allLayers.add(getAddress());
            allLayers.addAll(getLayers());
            return allLayers;
        }
        return layers;
    }


    @Override
    public RenderContext getParent() {
        return null;
    }

    @Override
    public float getScale() {
        return scale;
    }

    @Override
    public float getDensity() {
        return RenderContextKt.getDensity(this);
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    public HashMap<String, String> getVariables() {
        return variables;
    }

    @Override
    public void attachLayer(Layer layer) {
        // The argument is not used; any change only asks the host, if attached, to redraw.
        if (host != null) host.postInvalidate();
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    /**
     * 是否包含图层
     */
    public boolean containsLayer(Layer layer) {
        if (layer == null) return false;
        // Checks identity against the top-level slots first, then asks the address and each group
        // whether they contain the layer.
        if (layer == background || layer == address || layers.contains(layer))
            return true;

        //子图层
        if (address != null && address.hasLayer(layer)) return true;

        for (Layer layer1 : layers) {
            if (layer1 instanceof GroupLayer && ((GroupLayer) layer1).hasLayer(layer))
                return true;
        }

        return false;
    }



    @Override
    public String resolveString(String expression) {
        //使用参数替换表达式
        return SingletonCache.get(TemplateEngine.class).render(expression, params);
    }

    @Override
    public boolean matchesProperty(String key, String value) {
        // Every layer is asked even after a match, so each one can apply the key and value; the
        // result is true if any of them matched.
        boolean changed = false;
        if (key != null && !key.isEmpty()) {
            if (background != null && background.relationMatches(key, value)) changed = true;
            if (address != null && address.relationMatches(key, value)) changed = true;
            for (Layer layer : layers) {
                if (layer.relationMatches(key, value)) changed = true;
            }
        }
        return changed;
    }


    /// /////编辑辅助////////////////////////////////////////////////////////////////////////////

    public Layer hitTest(float x, float y) {
        // Converts view coordinates into page coordinates, e.g. a tap at 300 with scale 1.5 tests
        // x = 200.
        x /= scale;
        y /= scale;

        Layer hit;
        // Top-most layers are tested first, and only visible ones can be hit; the background is
        // never returned.
        for (int i = layers.size() - 1; i >= 0; i--) {
            hit = layers.get(i);
            if (hit == null) continue;

            if (hit.isVisibleIn(variables) && hit.hitTest(x, y, variables))
                return hit;
        }
        // A hit in the address group returns its active child rather than the group.
        if (address != null && address.hitTest(x, y, variables)) return address.getActiveLayer();

        return null;
    }

    //绘制图层
    public void draw(Canvas canvas, boolean engine) {
        drawWithScale(canvas, engine, scale, variables);
    }
    public void drawWithScale(Canvas canvas, boolean engine, float scale, Map<String, String> variables) {
        // The clip uses the total height so the address strip below the page is drawn too;
        // background and address go under the layers.
        canvas.scale(scale, scale);
        int width = getWidth(), height = getTotalHeight();
        canvas.clipRect(0, 0, width, height);

        if (background != null) background.draw(canvas, engine, true, variables);
        if (address != null) address.draw(canvas, engine, true, variables);

        for (int i = 0, len = layers.size(); i < len; i++) {
            Layer layer = layers.get(i);
            if (layer != null) {
                layer.draw(canvas, engine, true, variables);
            }
        }
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getTotalHeight() {
        // The address group sits below the page, so its height is added, e.g. height 1920 plus an
        // address of 300 gives 2220.
        return address == null ? height : (int) (height + address.getContent().getH());
    }

    public GroupLayer getAddress() {
        return address;
    }

    public LayerListener getListener() {
        return listener;
    }

    public List<Layer> getLayers() {
        return layers;
    }

    /**
     * 尺寸是否有效
     */
    public boolean hasSize() {
        return width > 0 && height > 0;
    }

    private LayerListener listener;

    public PlainBitmapLayer getBackground() {
        return background;
    }

    public UndoRecorder getHistory() {
        return history;
    }

    /**
     * Callback into the view that shows this page.
     */
    public interface Host {

        /**
         * 刷新页面
         */
        void postInvalidate();

        /**
         * 存在尺寸变化
         */
        void requestLayout();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setHistory(UndoRecorder history) {
        this.history = history;
    }

    /**
     * 叠加操作
     */
    @Override
    public void setOverlay(Command op) {
        // A null command or a missing recorder is ignored.
        if (history != null && op != null) {
            history.record(op);
        }
    }

    @Override
    public boolean undo(UndoRecorder recorder, String op, String path, Serializable[] args) throws Exception {
        int len = args == null ? 0 : args.length;

        boolean handled = false;
        List<Layer> list;
        // Undoing "remove" re-inserts the recorded layers, the same as redoing "add".
        if ("remove".equals(op)) return redo(recorder, "add", path, args);
        // Only "add" and "remove" are handled. Any other op, including "move", returns false.
        if ("add".equals(op) && len > 0) {
            // An unresolved path falls back to the top-level list, and only the top-level case
            // refreshes through attachLayer.
            GroupLayer target = resolveLayer(path);
            list = target == null ? layers : target.getLayerList();
            for (int i = 0; i < len; i++) {
                // Each argument must be a Command.IndexedData; the recorded index is removed from
                // the list.
                Command.IndexedData pair = (Command.IndexedData) args[i];
                //删除
                list.remove(pair.getIndex());
            }

            if (target == null) {
                attachLayer(null);
            } else {
                target.invalidate(true);
            }

            handled = true;
        }

        return handled;
    }

    @Override
    public boolean redo(UndoRecorder recorder, String op, String path, Serializable[] args) throws Exception {
        int len = args == null ? 0 : args.length;

        boolean handled = false;
        List<Layer> list;
        // Redoing "remove" removes the recorded layers again, the same as undoing "add".
        if ("remove".equals(op)) return undo(recorder, "add", path, args);
        if ("add".equals(op) && len > 0) {
            GroupLayer target = resolveLayer(path);
            list = target == null ? layers : target.getLayerList();

            // Rebuilt top-level layers get this page as parent only while a host is attached;
            // inside a group they get the group's parent.
            RenderContext parent = target == null ? (host != null ? PageModel.this : null) : target.getParent();
            // Entries are inserted from last to first at their recorded indices, each rebuilt from
            // the stored layer data.
            for (int i = len - 1; i >= 0; i--) {
                Command.IndexedData pair = (Command.IndexedData) args[i];
                list.add(pair.getIndex(), LayerUtils.createControllerWithContext((app.layer.Layer) pair.getData(), parent));
            }
            if (target == null) {
                attachLayer(null);
            } else {
                target.invalidate(true);
            }
            handled = true;
        }

        return handled;
    }


    public void setListener(LayerListener listener) {
        this.listener = listener;
    }

    @Override
    public void notifyLayersChanged(Layer... layers) {
        LayerListener l = listener;
        if (l != null) {
            // Only the first layer is reported, or null when none is given.
            l.onLayersChanged(layers == null || layers.length < 1 ? null : layers[0]);
        }
    }

    /**
     * 页面数据调整通知（属性，图层信息）
     */
    public interface LayerListener {
        void onLayersChanged(Layer layer);

        void onHistoryChanged(UndoRecorder undoRecorder, boolean hasUndo, boolean hasRedo);

        void onLayerAdded(Layer layer);

        void onLayerRemoved2(Layer layer);

        void onLayerMoved(int src, int dst);

    }

    //////////////////////////////////////////////////////////////////////


    /**
     * 组合图层
     */
    @Override
    public GroupLayer groupLayers(Layer... layers) {
        // At least two layers are needed; layers not in the top-level list are skipped, and if
        // none is found nothing changes.
        if (layers == null || layers.length < 2) return null;

        List<GroupLayer.IndexedLayer> data = new ArrayList<>();
        int index;
        for (Layer layer : layers) {
            // Matched layers stay in the list until all indices are read, so every index is
            // taken from the original list.
            index = this.layers.indexOf(layer);
            if (index >= 0) {
                data.add(new GroupLayer.IndexedLayer(index, layer));
                layer.detach(this);
            }
        }

        if (data.size() < 1) return null;

        // Sorting by original index keeps stacking order inside the group and fixes where it goes,
        // e.g. layers at indices 3 and 1 become children in the order 1, 3, and the group is
        // inserted at index 1.
        Collections.sort(data);
        //获取图层索引
        int startIndex = data.get(0).getIndex();
        GroupLayer newLayer = new GroupLayer(new LayerGroup());
        List<Layer> newChild = new ArrayList<>();
        for (GroupLayer.IndexedLayer val : data) {
            newChild.add(val.getLayer());
            this.layers.remove(val.getLayer());
        }
        newLayer.insertLayers(-1, newChild.toArray(new Layer[newChild.size()]));
        // The new group is only attached while a host is set; no undo command is recorded for
        // grouping.
        if (host != null) newLayer.attachTo(this);

        this.layers.add(startIndex, newLayer);
        notifyLayersChanged(newLayer);
        attachLayer(newLayer);
        if (listener != null) listener.onLayerAdded(newLayer);

        return newLayer;
    }



    public Project toTemplate() {
        // Returns null for a page without size; layers, background and address are copied.
        if (!hasSize()) return null;

        Project model = new Project(name, width, height, params);

        if (background != null)
            model.setBackground((BackgroundElement) background.copy());

        if (address != null) model.setAddress(address.copy());

        for (Layer layer : layers) {
            model.getLayers().add(layer.copy());
        }

        return model;
    }

    @Override
    public boolean insertLayers(int index, Layer... layers) {
        if (layers == null || layers.length < 1) return false;

        List<Command.IndexedData> indexList = new ArrayList<>();
        Layer layer = null;
        // An out-of-range index means append at the end.
        if (index < 0 || index > this.layers.size())
            index = this.layers.size();
        // Walking the array backwards and inserting each at the same index leaves them in argument
        // order, e.g. index 2 with [A, B] inserts B at 2, then A at 2, so A is at 2 and B at 3,
        // which is index + i.
        for (int i = layers.length - 1; i >= 0; i--) {
            layer = layers[i];
            // Nulls and layers already on the page are skipped.
            if (layer == null || this.layers.contains(layer)) continue;
            layer.attachTo(this);
            this.layers.add(index, layer);
            if (history != null) indexList.add(new Command.IndexedData(index + i, layer.copy()));
            if (listener != null) listener.onLayerAdded(layer);
        }

        setOverlay(Command.obtain("add", indexList));
        notifyLayersChanged(layers);
        attachLayer(layer);
        return true;
    }

    @Override
    public boolean removeLayers(Layer... layers) {
        if (layers == null || layers.length < 1) return false;

        List<Command.IndexedData> indexList = new ArrayList<>();
        Layer layer = null;
        int index;
        // Each layer's index is read from the current list just before removal, and that index is
        // recorded with a copy so undo can reinsert it there.
        for (int i = layers.length - 1; i >= 0; i--) {
            layer = layers[i];
            index = layer == null ? -1 : this.layers.indexOf(layer);
            if (index >= 0) {
                this.layers.remove(index);
                layer.detach(this);
                if (history != null) indexList.add(new Command.IndexedData(index, layer.copy()));
                if (listener != null) listener.onLayerRemoved2(layer);
            }
        }

        setOverlay(Command.obtain("remove", indexList));
        notifyLayersChanged(layers);
        attachLayer(layer);
        return true;
    }

    @Override
    public int getLayerCount() {
        return layers.size();
    }

    /**
     * 交换图层
     */
    @Override
    public boolean swapLayers(int src, int dst) {
        // Both indices must be inside the list, otherwise nothing is recorded or moved.
        if (src >= 0 && dst >= 0 && src < layers.size() && dst < layers.size()) {
            if (history != null) {
                setOverlay(Command.obtain("move", src, dst));
            }
            Collections.swap(layers, src, dst);
            attachLayer(null);
            if (listener != null) listener.onLayerMoved(src, dst);
            return true;
        }

        return false;
    }
    @Override
    public int indexOfLayer(@NonNull Layer layer) {
        return layers.indexOf(layer);
    }

    @Override
    public boolean ungroupLayer(GroupLayer layer) {
        // Only a top-level group can be ungrouped.
        int index = layer == null ? -1 : layers.indexOf(layer);
        if (index < 0) return false;

        layer.detach(this);
        layers.remove(layer);

        GroupLayer group = layer;
        List<Layer> ls = group.getLayerList();
        Layer l;
        // Children are inserted at the group's old index from last to first, so they keep their
        // order; each first gets the group's transform applied so it stays where it was drawn.
        for (int i = ls.size() - 1; i >= 0; i--) {
            l = ls.get(i);
            group.applyGroupTransform(l);
            if (host != null) l.attachTo(this);
            layers.add(index, l);
        }

        notifyLayersChanged(layer);
        attachLayer(layer);
        if (listener != null) listener.onLayerRemoved2(layer);
        return true;
    }

    @Override
    public void onStateChanged(UndoRecorder recorder, boolean hasUndo, boolean hasRedo) {
        if (listener != null) listener.onHistoryChanged(recorder, hasUndo, hasRedo);
    }

    //////////////////////////////////////////////////////////////////////
    public void attach(Host host) {
        this.host = host;
        // Layers are attached later on the main thread, not during this call.
        TaskExecutor.getInstance().getMainHandler().post(this::attachAll);
    }

    private void attachAll() {
        for (Layer layer : layers) {
            // Only top-level layers without a parent are attached; background and address are
            // always attached.
            if (layer.getParent() == null) {
                layer.attachTo(this);
            }
        }
        if (background != null) background.attachTo(this);
        if (address != null) address.attachTo(this);
    }

    public void detach() {
        //先分离子图层
        for (Layer layer : layers) {
            if (layer.getParent() != null) layer.detach(this);
        }
        if (background != null) background.detach(this);
        if (address != null) address.detach(this);

        host = null;
    }

    public void load(Project template) {
        loadWithVariables(template, null);
    }

    public void loadWithVariables(Project template, HashMap<String, String> variables) {
        if (template == null) return;

        // The old size is kept so notifyResize can tell whether the host needs a new layout.
        int lastWidth = getWidth(), lastHeight = getTotalHeight();
        // Clearing also empties params and variables before the new values are copied in.
        clear();

        if (variables != null && variables.size() > 0) this.variables.putAll(variables);

        if (template.getParams() != null && template.getParams().size() > 0)
            this.params.putAll(template.getParams());

        this.name = template.getName();
        this.width = template.getWidth();
        this.height = template.getHeight();

        Layer layer;
        for (app.layer.Layer layerData: template.getLayers()) {
            layer = LayerUtils.createController(layerData);
            // Layers the factory cannot create (null) are dropped.
            if (layer != null) layers.add(layer);
        }
        //可以为空
        this.background = (PlainBitmapLayer) LayerUtils.createController(template.getBackground());
        // Needs width and height already set, since the address is scaled to the page width and
        // placed at the page height.
        replaceAddress(template.getAddress());

        if (host != null) {
            attach(host);
            notifyResize(lastWidth, lastHeight);
        }
        // The baseline for hasChanged, taken from the freshly loaded state.
        loadedDigest = ImageUtils.digestSerializable(toTemplate());
    }

    /**
     * 页面是否已修改（与上次加载的数据相比）
     */
    public boolean hasChanged() {
        // A page without size always reports no change.
        return hasSize() && !TextUtils.equals(loadedDigest, ImageUtils.digestSerializable(toTemplate()));
    }

    /**
     * 获取模板参数
     */
    public String getParam(String name) {
        // A null or empty name gives null.
        return TextUtils.isEmpty(name) || !params.containsKey(name) ? null : params.get(name);
    }

    /**
     * 更新模板参数
     */
    public boolean setParam(String name, String value) {
        if (TextUtils.isEmpty(name)) return false;
        // An empty value removes the parameter instead of storing it; only an empty name is
        // rejected.
        if (TextUtils.isEmpty(value)) {
            params.remove(name);
        } else {
            params.put(name, value);
        }

        return true;
    }

    public void clear() {
        name = null;
        height = width = 0;

        params.clear();
        variables.clear();

        // Layers are detached before the list is emptied.
        for (Layer layer : layers) {
            layer.detach(this);
        }

        if (background != null) {
            background.detach(this);
            background = null;
        }

        if (address != null) {
            address.detach(this);
            address = null;
        }

        layers.clear();
    }

    /**
     * 刷新模板
     */
    public void refresh() {
        for (Layer layer : layers) {
            layer.release();
        }
        if (background != null) background.release();
        if (address != null) address.release();
    }

    /**
     * 调整模板大小
     */
    public void resize2(int newW, int newH, int gravity, boolean keepRatio) {
        // Does nothing without a current size, with a target below 1, or when the size is
        // unchanged.
        if (!hasSize() || newW < 1 || newH < 1 || newW == width && newH == height)
            return;

        float w = newW, h = newH;
        float scale = 1.0f;
        if (keepRatio) {
            // Scales to fit the tighter side, e.g. 100×200 to 300×300: 1.0 > 0.5 so scale =
            // 300/200 = 1.5, content becomes 150×300, then x = (300-150)/2 = 75, y = 0.
            scale = w * 1.0f / h > width * 1.0f / height ? h * 1.0f / height : w / width;
            width = (int) (width * scale);
            height = (int) (height * scale);
        }
        //调整位置
        float x = (newW - width) / 2f, y = (newH - height) / 2f;
        //gravity：1~3 顶部，4 左，5 右，6~8 底部；其余居中
        if (gravity == 1 || gravity == 4 || gravity == 6)
            x = 0;
        else if (gravity == 3 || gravity == 5 || gravity == 8)
            x = newW - width;

        // With gravity 4 the same example gives x = 0; gravity 8 gives x = 150 and y = 0.
        if (gravity == 1 || gravity == 2 || gravity == 3)
            y = 0;
        else if (gravity == 6 || gravity == 7 || gravity == 8)
            y = newH - height;

        // Width and height are set to the target only after the offsets have been computed from
        // the scaled content size.
        width = newW;
        height = newH;

        for (Layer layer : layers) {
            // Each layer is scaled when keeping ratio, then shifted by the offset.
            if (keepRatio) layer.getContent().scale(scale);
            layer.getContent().offset(x, y);
        }

        // The background is sized to the whole new page rather than scaled.
        if (background != null)
            ((BackgroundElement) background.getContent()).resize(0, 0, newW, newH);

        if (address != null) {
            app.layer.Layer layer = address.getContent();
            // The address is scaled to the new width and moved under the page, e.g. width 540 to
            // 1080 doubles it.
            layer.scale(newW / layer.getW());
            layer.setX(0);
            layer.setY(newH);
        }

        // Cached layer resources are released so they are rebuilt at the new size, then the host
        // is asked for layout.
        refresh();
        requestHostLayout();
    }

    /**
     * 更新地址信息
     */
    public void updateAddress(LayerGroup newModel) {
        if (!hasSize()) return;
        int lastWidth = getWidth(), lastHeight = getTotalHeight();

        if (replaceAddress(newModel)) {
            notifyResize(lastWidth, lastHeight);
        }
    }

    /**
     * 更新底部地址
     *
     * @return 是否有变化
     */
    private boolean replaceAddress(LayerGroup template) {
        // Returns false without a page size, or when there is no address and none is given.
        if (width < 1 || height < 1 || template == null && address == null) return false;

        if (address != null) address.detach(this);

        if (template == null) {
            address = null;
        } else {
            // The group is scaled to the page width and placed directly under the page, e.g. page
            // width 1080 and group width 540 gives scale 2 and y = height; setDisabled is also
            // called on it.
            float scale = width / template.getW();
            template.scale(scale, scale);
            template.setX(0);
            template.setY(height);
            template.setDisabled(true);
            address = (GroupLayer) LayerUtils.createController(template);
        }

        return true;
    }

    private void requestHostLayout() {
        if (host != null) host.requestLayout();
    }

    private void notifyResize(int lastWidth, int lastHeight) {
        //地址或去背景区高度变化
        if (lastWidth != getWidth() || lastHeight != getTotalHeight()) {
            requestHostLayout();
        } else {
            attachLayer(null);
        }
    }

    public Bitmap exportBitmap(Bitmap.Config config, int width, Map<String, String> variables) {
        if (width < 1 || !hasSize()) return null;

        // Output height keeps the page ratio, e.g. width 500 for a page 1000 wide and 1600 tall
        // gives scale 0.5 and a 500×800 bitmap.
        float scale = width * 1.0f / getWidth();
        int height = (int) (getTotalHeight() * width * 1.0f / getWidth());
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(bitmap);
        //清除背景
        if (config == Bitmap.Config.RGB_565) {
            // RGB_565 has no alpha, so the bitmap is filled white first.
            canvas.drawColor(Color.rgb(255, 255, 255));
        }

        // The page scale is set to the export scale for the duration of drawing, so layers reading
        // getScale see it, and is restored afterwards.
        float s = this.scale;
        this.scale = scale;
        //通知组合件时间被触发
        notifyEvent("export", 1);
        drawWithScale(canvas, false, this.scale, variables);
        this.scale = s;
        return bitmap;
    }

}
