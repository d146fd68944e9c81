/*
 * Runs a group of layer controllers. It forwards attach, detach, index updates, release and
 * drawing to each child, and edits the child list through the LayerCollection operations.
 * updateGroupBounds keeps the model's layer list in step with the controllers. It also fits the
 * group to the rotated bounds of its children and makes their coordinates relative to the new
 * top-left. Edits record commands through setOverlay only when the group has a parent and
 * getIndex() is 1. They then notify the parent collection and invalidate. hitTest maps a point
 * into unrotated group space and remembers the topmost child it hit.
 */
package app.layer2;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import app.image3.ImageUtils;
import app.layer.LayerGroup;
import app.message.Command;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class GroupLayer<T extends LayerGroup> extends Layer<T> implements RenderContext, LayerCollection {

    /**
     * Draw order, with the last child drawn on top. getLayers2(false) and getLayerList hand out
     * this live list.
     */
    private final List<Layer> layers = new ArrayList<>();
    /**
     * Set only by hitTest, -1 for no child. Insert, remove and swap do not adjust it.
     */
    private int selectedIndex = -1;

    /**
     * Child models that createController cannot map are dropped. When at least one controller
     * exists, updateGroupBounds rewrites the model list from the controllers, so those models
     * leave the model too.
     */
    public GroupLayer(@NonNull T lp) {
        super(lp);
        layers.clear();
        for (app.layer.Layer src : lp.getLayers()) {
            Layer target = LayerUtils.createController(src);
            if (target != null) {
                layers.add(target);
            }
        }
        updateGroupBounds();
    }

    @Override
    public boolean onRelationChanged(String s) {
        return false;
    }

    @Override
    public boolean relationMatches(String s, String s1) {
        // Does not stop at the first match, so every child's relationMatches runs.
        boolean relationMatches = false;
        for (Layer layer : layers) {
            if (layer.relationMatches(s, s1)) {
                relationMatches = true;
            }
        }
        return relationMatches;
    }

    /**
     * Clears the selection, then, on a hit, rotates the point by the negated group rotation about
     * the group centre. Example: group at (100,100), 200x100, rotated 90°: point (250,150) maps to
     * local (100,0). Returns true for any hit on the group, even when no child is hit.
     */
    @Override
    public boolean hitTest(float x, float y, Map<String, String> properties) {
        selectedIndex = -1;
        if (super.hitTest(x, y, properties)) {
            app.layer.Layer lp = getContent();
            double radians = Math.toRadians(-lp.getRotation());
            float sinAngle = (float) Math.sin(radians);
            float cosAngle = (float) Math.cos(radians);
            float xCenter = lp.getW() / 2.0F;
            float yCenter = lp.getH() / 2.0F;
            float realX = x - lp.getX() - xCenter;
            float realY = y - lp.getY() - yCenter;
            x = cosAngle * realX - sinAngle * realY + xCenter;
            y = realX * sinAngle + realY * cosAngle + yCenter;
            // Scans from the end, so the child drawn on top wins.
            for (int i = layers.size() - 1; i >= 0; i--) {
                Layer layer = layers.get(i);
                if (layer != null && layer.hitTest(x, y, properties)) {
                    selectedIndex = i;
                    break;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public void attachTo(RenderContext parent) {
        super.attachTo(parent);
        for (Layer layer : layers) {
            // Skips children that already have a parent.
            if (layer != null && layer.getParent() == null) {
                layer.attachTo(this);
            }
        }
    }

    @Override
    public void detach(RenderContext parent) {
        for (Layer layer : layers) {
            if (layer != null && layer.getParent() != null) {
                layer.detach(this);
            }
        }
        super.detach(parent);
    }

    @Override
    public void updateIndex(String s, int i) {
        for (Layer layer : layers) {
            if (layer == null) {
                continue;
            }
            layer.updateIndex(s, i);
        }
        super.updateIndex(s, i);
    }

    @Override
    public void resize3(float x, float y, float w, float h) {
        // Ratio of new to old size. Example: 200x100 resized to 300x100 scales the children by 1.5
        // and 1. Ratios within 0.0001 of 1 leave the children untouched.
        float scaleW = w / getContent().getW();
        float scaleH = h / getContent().getH();
        if (Math.abs(1.0F - scaleW) > 1e-4 || Math.abs(1.0F - scaleH) > 1e-4) {
            for (Layer layer : layers) {
                if (layer == null) {
                    continue;
                }
                layer.getContent().scale(scaleW, scaleH);
                // Each child drops its own rendered state after its model is scaled.
                layer.release();
            }
        }
        super.resize3(x, y, w, h);
    }

    @Override
    public void drawContent(Canvas canvas, boolean outputFlag, T contentLayer, Paint paint, Map<String, String> properties) {
        for (Layer layer : layers) {
            if (layer == null) {
                continue;
            }
            // Children draw in list order, each through its own draw.
            layer.draw(canvas, outputFlag, true, properties);
        }
    }

    @Override
    public void setAlpha2(float alpha) {
        // Clamps to 0..1 and ignores changes of 0.0001 or less. A change releases the children
        // too, because release cascades.
        alpha = Math.max(0.0F, Math.min(alpha, 1.0F));
        if (Math.abs(alpha - getContent().getAlpha()) > 1e-4) {
            getContent().setAlpha(alpha);
            release();
            invalidate(true);
        }
    }

    @Override
    public List<Layer> getLayers2(boolean ca) {
        if (ca) {
            // true returns a snapshot copy; false returns the live list.
            return new ArrayList<>(layers);
        } else {
            return layers;
        }
    }

    @Override
    public void attachLayer(Layer l) {
        // Ignores its argument and invalidates the group.
        invalidate(true);
    }

    /**
     * Out-of-range positions append. Layers go in back to front at the same position, so they keep
     * the array's order. Example: [a, b] at 2 puts a at 2 and b at 3. Nulls and current members
     * are skipped. Always returns false.
     */
    @Override
    public boolean insertLayers(int at, Layer... layers) {
        if (layers != null && layers.length >= 1) {
            List<Command.IndexedData> addCmds = new ArrayList<>();
            Layer layer = null;
            if (at < 0 || at > this.layers.size()) {
                at = this.layers.size();
            }

            for (int i = layers.length - 1; i >= 0; i--) {
                layer = layers[i];
                if (layer != null && !this.layers.contains(layer)) {
                    layer.attachTo(this);
                    this.layers.add(at, layer);
                    if (getParent() != null && getIndex() == 1) {
                        addCmds.add(new Command.IndexedData(at + i, layer.copy()));
                    }
                }
            }

            updateGroupBounds();
            if (addCmds.size() > 0) {
                setOverlay(Command.obtain("add", addCmds).param(getIndexPath()));
            }

            notifyLayersChanged(layers);
            attachLayer(layer);
        }
        return false;
    }

    @Override
    public float getDensity() {
        // Returns the group alpha.
        return getContent().getAlpha();
    }

    @Override
    public void notifyLayersChanged(Layer... layer) {
        // Reports the group itself upward, whatever layers were passed.
        if (getParent() != null && getParent() instanceof LayerCollection) {
            ((LayerCollection) getParent()).notifyLayersChanged(this);
        }
    }

    /**
     * Sort key: index times 100 plus offset, so an offset orders entries within one index. -1
     * becomes 99999 so that it sorts last. Example: index 3, offset 5 gives 305, and getIndex
     * returns 3. Offsets must stay within 0..99 for getIndex to recover the index.
     */
    public static class IndexedLayer implements Comparable<IndexedLayer> {
        public final Layer layer;
        public final int index;

        public IndexedLayer(int index, Layer layer) {
            this(index, layer, 0);
        }

        public IndexedLayer(int index, Layer layer, int offset) {
            this.index = (index == -1 ? 99999 : index) * 100+ offset;
            this.layer = layer;
        }

        @Override
        public int compareTo(IndexedLayer o) {
            return index - o.index;
        }

        public int getIndex() {
            int v = index / 100;
            return v == 99999 ? -1 : v;
        }

        public Layer getLayer() {
            return layer;
        }
    }

    /**
     * Requires at least two layers to be passed. Non-members are ignored. Members found are
     * detached, removed, and moved into a new group at the lowest original index, keeping their
     * relative order. Example: members at 4 and 1 put the group at 1. Returns null when fewer than
     * two layers are passed or none is a member.
     */
    @Override
    public GroupLayer groupLayers(Layer... layers) {
        GroupLayer group = null;
        if (layers != null && layers.length >= 2) {
            List<IndexedLayer> replaceIndex = new ArrayList<>();
            for (Layer layer : layers) {
                int index = this.layers.indexOf(layer);
                if (index >= 0) {
                    replaceIndex.add(new IndexedLayer(index, layer));
                    layer.detach(this);
                }
            }
            if (replaceIndex.size() < 1) {
                return null;
            }
            Collections.sort(replaceIndex);
            int insertIndex = replaceIndex.get(0).getIndex();
            for (IndexedLayer indexed : replaceIndex) {
                this.layers.remove(indexed.getLayer());
            }

            LayerGroup lp = new LayerGroup();
            group = new GroupLayer(lp);
            List<Layer> splitedList = new ArrayList<>();
            for (IndexedLayer layer : replaceIndex) {
                splitedList.add(layer.getLayer());
            }
            // The new group has no parent yet, so this insert records no commands. Its
            // updateGroupBounds fits the group around the members.
            group.insertLayers(-1, splitedList.toArray(new Layer[splitedList.size()]));
            if (getParent() != null) {
                group.attachTo(this);
            }
            this.layers.add(insertIndex, group);
            notifyLayersChanged(group);
            attachLayer(group);
        }
        return group;
    }

    @Override
    public boolean removeLayers(Layer... layers) {
        // Removes back to front and records each index at the time of removal. Nulls and
        // non-members are skipped. Returns true for any non-empty array, even when nothing was
        // removed.
        if (layers == null || layers.length < 1) {
            return false;
        }

        List<Command.IndexedData> removeCmds = new ArrayList<>();
        Layer layer = null;
        int index = 0;
        for (int i = layers.length - 1; i >= 0; i--) {
            layer = layers[i];
            index = layer == null ? -1 : this.layers.indexOf(layer);
            if (index >= 0) {
                this.layers.remove(index);
                layer.detach(this);
                if (getParent() != null && getIndex() == 1) {
                    removeCmds.add(new Command.IndexedData(index, layer.copy()));
                }
            }
        }

        updateGroupBounds();
        if (removeCmds.size() > 0) {
            setOverlay(Command.obtain("remove", removeCmds).param(getIndexPath()));
        }

        notifyLayersChanged(layers);
        attachLayer(layer);

        return true;
    }

    @Override
    public int getLayerCount() {
        return layers.size();
    }

    @Override
    public boolean swapLayers(int from, int to) {
        // Rejects out-of-range indices. from equal to to still records a move and invalidates.
        if (from < 0 || to < 0 || from >= layers.size() || to >= layers.size()) {
            return false;
        }

        if (getParent() != null && getIndex() == 1) {
            setOverlay(Command.obtain("move", from, to));
        }

        Collections.swap(layers, from, to);
        invalidate(true);

        return true;
    }

    @Override
    public int indexOfLayer(@NonNull Layer layer) {
        return layers.indexOf(layer);
    }

    @Override
    public boolean ungroupLayer(GroupLayer g) {
        // Puts g's children in its place. Taken back to front and each inserted at g's old index,
        // they keep their order. Before each insert, g's alpha, rotation and position are folded
        // into the child.
        int index = g == null ? -1 : layers.indexOf(g);
        if (index < 0) {
            return false;
        }
        g.detach(this);
        layers.remove(g);
        List<Layer> members = g.getLayerList();
        for (int i = members.size() - 1; i >= 0; i--) {
            Layer sub = members.get(i);
            g.applyGroupTransform(sub);
            if (getParent() != null) {
                sub.attachTo(this);
            }
            layers.add(index, sub);
        }
        notifyLayersChanged(g);
        attachLayer(g);
        return true;
    }

    /**
     * Fills bounds with the active child's unrotated rectangle, scaled and offset by (cx, cy), and
     * returns its rotation for the caller to apply. Example: a child at (10,20), 50x30, with scale
     * 2 and (100,100) gives (120,140)-(220,200). Without a child, bounds are emptied and 0 is
     * returned.
     */
    public float getActiveLayerBounds(float cx, float cy, float scale, RectF bounds) {
        if (bounds == null) {
            return 0.0F;
        }
        Layer layer = getActiveLayer();
        if (layer == null) {
            bounds.setEmpty();
            return 0.0F;
        }
        bounds.set(0, 0, layer.getContent().getW() * scale, layer.getContent().getH() * scale);
        bounds.offset(cx + layer.getContent().getX() * scale, cy + layer.getContent().getY() * scale);
        return layer.getContent().getRotation();
    }

    /**
     * Rebuilds the model list from the controllers. Each nested group is updated before its
     * position is read, so its size is current. Takes the union of each child's rotated rectangle,
     * then moves and sizes the group to it and shifts the children by the negated top-left.
     * Example: a union of (10,20)-(110,70) moves the group by (10,20), sizes it 100x50 and offsets
     * the children by (-10,-20). An empty group is left as it is.
     */
    public void updateGroupBounds() {
        if (layers == null || layers.size() <= 0) {
            return;
        }

        getContent().getLayers().clear();
        float left = Float.MAX_VALUE;
        float top = Float.MAX_VALUE;
        float right = -Float.MAX_VALUE;
        float bottom = -Float.MAX_VALUE;
        for (Layer layer : layers) {
            app.layer.Layer sub = layer == null ? null : layer.getContent();
            if (sub == null) {
                continue;
            }
            getContent().getLayers().add(sub);
            if (layer instanceof GroupLayer) {
                ((GroupLayer) layer).updateGroupBounds();
            }
            float x = sub.getX();
            float y = sub.getY();
            float w = sub.getW();
            float h = sub.getH();
            float rotate = sub.getRotation();
            RectF rect = ImageUtils.getRotatedRect(x, y, w, h, rotate);
            left = Math.min(rect.left, left);
            top = Math.min(rect.top, top);
            right = Math.max(rect.right, right);
            bottom = Math.max(rect.bottom, bottom);
        }
        // False only when no child had a model, in which case the size is kept.
        if (left < Float.MAX_VALUE && top < Float.MAX_VALUE && right > -Float.MAX_VALUE && bottom > -Float.MAX_VALUE) {
            getContent().resize(getContent().getX() + left, getContent().getY() + top, right - left, bottom - top);
            for (Layer layer : layers) {
                if (layer == null) {
                    continue;
                }
                layer.getContent().offset(-left, -top);
            }
        }
    }

    @Override
    public void release() {
        // Releases the children before this layer.
        for (Layer layer : layers) {
            if (layer == null) {
                continue;
            }
            layer.release();
        }
        super.release();
    }

    /**
     * Converts a child from group space to the space outside the group. Alpha is multiplied and
     * rotation is added. A group rotated by less than 0.01 degrees only moves the child by the
     * group position. Otherwise the offset between the child centre and the group centre is
     * rotated first.
     */
    public void applyGroupTransform(@NonNull Layer layer) {
        app.layer.Layer parent = getContent();
        app.layer.Layer child = layer.getContent();
        float childAlpha = child.getAlpha();
        child.setAlpha(childAlpha * parent.getAlpha());

        float childRotate = child.getRotation();
        child.setRotation(childRotate + parent.getRotation());

        boolean isSimpleZoom = Math.abs(parent.getRotation()) < 1e-2;
        if (isSimpleZoom) {
            child.offset(parent.getX(), parent.getY());
        } else {
            float currentX = child.getX();
            float currentY = child.getY();

            // Move pivot to center
            float parentW = parent.getW();
            float scaleW = child.getW();
            float deltaW = parentW / 2.0F - scaleW / 2.0F;

            float parentH = parent.getH();
            float shaderLocalH = child.getH();
            float deltaH = parentH / 2.0F - shaderLocalH / 2.0F;

            // x minus (pw/2 - cw/2) is the child centre's offset from the group centre.
            float centerX = currentX - deltaW;
            float centerY = currentY - deltaH;
            // Apply group rotation to child position
            float[] point = ImageUtils.rotatePoint(centerX, centerY, parent.getRotation());

            // Adding deltaW turns the rotated offset back into a top-left. Example: group 200
            // wide, child 50 wide gives deltaW 75.
            centerX = parent.getX() + point[0] + deltaW;
            centerY = parent.getY() + point[1] + deltaH;

            // Child position in the coordinates outside the group
            child.setX(centerX);
            child.setY(centerY);
        }

        // The child's model changed, so its rendered state is dropped.
        layer.release();
    }

    public boolean hasLayer(Layer child) {
        return child == null ? false : layers.contains(child);
    }

    /**
     * Asks the parent collection to dissolve this group.
     * Returns false when there is no parent collection.
     */
    public boolean ungroupSelf() {
        // The result of ungroupLayer is ignored, so true only means the request was made.
        RenderContext parent = getParent();
        if (parent != null && parent instanceof LayerCollection) {
            ((LayerCollection) parent).ungroupLayer(this);
            return true;
        }
        return false;
    }

    /**
     * Creates a deep copy of the LayerGroup and its content.
     */
    @Override
    public T copy() {
        T copyContent = (T) super.copy();
        
        // Deep copy of children
        copyContent.getLayers().clear();
        // A nested GroupLayer child runs this same copy, so nesting is copied recursively.
        for (Layer child : layers) {
            copyContent.getLayers().add(child.copy());
        }
        
        // Recompute bounding box based on new children positions
        copyContent.computeGroupSize();
        
        return copyContent;
    }

    public Layer getActiveLayer() {
        // Null when the last hit test found no child, or when the list has since shrunk below the
        // stored index.
        if (selectedIndex < 0 || selectedIndex >= layers.size()) {
            return null;
        }

        return layers.get(selectedIndex);
    }

    /**
     * Live list, which ungroupLayer reads from another group.
     */
    public List<Layer> getLayerList() {
        return layers;
    }
}
