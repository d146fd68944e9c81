/*
 * Wraps a layer model with a paint, an optional background outline and a lazily created render
 * target, and draws it onto a canvas. Most setters compare the new value with the model, return
 * early when it is unchanged within a small tolerance, write the model and then call invalidate.
 * invalidate merges a dirty flag, hands the layer back to its parent context through attachLayer
 * and notifies a weakly held listener. draw applies position, rotation and flip, paints the
 * background with the paint's shader and filter cleared, then either replays the recorded render
 * target or calls the subclass's drawContent directly. attachTo sets the parent, which feeds
 * density into the paint alpha, and then rebuilds the shader and background path; detach drops
 * them again.
 */
package app.layer2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Shader;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.drawing.SingletonCache;
import app.image3.ImageUtils;
import app.text.element.target.RenderTarget;
import app.text.element.target.impl.BitmapRenderTarget;
import app.text.element.target.impl.PictureRenderTarget;
import app.style.ShaderSpec;
import app.registry.ComponentRegistry;
import app.registry.WeakObserver;
import app.cache.resource.impl.RawCache;
import app.template.TemplateEngine;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 所有图层的基类.
 *
 * <li>帮助复制和销毁内容Model.</li>
 * <li>包含通用的几何配置方法: {@code move,resize,setShader,setBackground..}</li>
 * <li>使用PorterDuff的颜色过滤实现纯色光效.</li>
 * <li>将内容放入渲染缓存并重复使用, 提高渲染效率.</li>
 *
 */
public abstract class Layer<T extends app.layer.Layer> {

    /**
     * The model that every setter writes and every draw reads; the constructor rejects null, so it
     * is never null here.
     */
    private final T content;

    /**
     * Shared by background and content drawing; it is null only if an overriding createPaint
     * returns null, and most methods check for that.
     */
    private final Paint paint;

    /**
     * Outline in local coordinates from (0,0) to (w,h); null when there is no paint, the
     * background color is 0, or the width or height is below 1, and draw then skips the
     * background.
     */
    private Path backgroundPath;

    /**
     * Set by invalidate(true) and by release; while it is set, draw renders directly instead of
     * replaying the render target, then clears it.
     */
    private boolean dirty;

    private RenderContext parent;

    /**
     * Created on first use by getRenderer; while allocated it holds a recording of drawContent
     * that draw replays as long as the layer is not dirty.
     */
    private RenderTarget renderer;

    /**
     * Created on the first bitmap shader and reused afterwards; disposeSubscription is called on
     * it before each new load subscribes it again.
     */
    private BitmapSubscriber bitmapSubscriber;

    /**
     * 记录当前图层在父容器中的索引.
     */
    private int index = -1;

    /**
     * 每个图层可以注册一个图层内容改变的监听器.
     */
    private WeakReference<LayerListener> listener = null;

    /**
     * Gives BitmapSubscriber access to the model of a raw-typed referent.
     */
    public static app.layer.Layer contentOf(Layer layer) {
        return layer.content;
    }

    /**
     * @param content 图层渲染时参照的Layer模型.
     */
    public Layer(@NonNull T content) {
        if (content == null)
            throw new RuntimeException("Layer参数不能为null!");
        this.content = content;
        // createPaint is overridable and runs here, before subclass fields are initialized, so an
        // override must not read them.
        this.paint = createPaint();
        // The model alpha is a fraction from 0 to 1 scaled to 0..255, e.g. 0.5 gives 127; no
        // density is applied because no parent exists yet.
        if (paint != null)
            paint.setAlpha((int) (content.getAlpha() * 0xff));
    }

    /**
     * 图层设置的shader类型：
     * <li>bitmap：从缓存加载一张位图应用到图层</li>
     * <li>color：直接设置指定的颜色到画笔</li>
     * <li>{@link ShaderSpec#shader(float, float, Bitmap)}: 自定义shader光效.</li>
     *
     * @param shader 光效类型.
     * @param apply 是否立即应用到当前画笔.
     */
    private void applyShader(ShaderSpec shader, boolean apply) {
        // Without a paint only the model is updated, at the end of the method.
        if (paint != null) {
            if (shader != null) {
                if ("bitmap".equals(shader.getType())) {
                    if (bitmapSubscriber != null)
                        bitmapSubscriber.disposeSubscription();
                    else
                        bitmapSubscriber = new BitmapSubscriber(this);
                    // Records whether the bitmap, once it arrives, should also trigger
                    // invalidate(true).
                    bitmapSubscriber.setApplyOnLoad(apply);
                    // An empty param leaves nothing to load, so the paint shader is cleared and
                    // null, not the spec, is stored in the model.
                    if (shader == null || TextUtils.isEmpty(shader.getParam())) {
                        applyShaderPaint(null, apply);
                        shader = null;
                    } else {
                        // The paint is updated later, when the bitmap arrives through the
                        // subscriber's onValue.
                        ComponentRegistry.get(RawCache.class).loadAsync(shader.getParam()).subscribe(bitmapSubscriber);
                    }
                } else if ("color".equals(shader.getType())) {
                    // getColor(0) is the tint; 0 removes the filter, any other color uses SRC_IN,
                    // which keeps the alpha of what is drawn and replaces its color with the tint.
                    final int fixedColor = shader.getColor(0);
                    paint.setShader(null);
                    paint.setColorFilter(fixedColor == 0 ? null : new PorterDuffColorFilter(fixedColor, PorterDuff.Mode.SRC_IN));
                    if (apply)
                        invalidate(true);
                } else {
                    // Other types build a shader sized to the model's width and height at the time
                    // of this call, with no bitmap.
                    final Shader s = shader.shader(content.getW(), content.getH(), null);
                    applyShaderPaint(s, apply);
                }
            } else /* shader is NULL */ {
                // When apply is false the paint is always cleared; when it is true, clearing and
                // invalidating happen only if the model still holds a shader.
                if (!apply || content.getShader() != null)
                    applyShaderPaint(null, apply);
            }
        }
        // The model is written even without a paint; loadBitmapShader and BitmapSubscriber read
        // the spec back from here.
        content.setShader(shader);
    }

    /**
     * 将光影渲染器应用到画笔并清除颜色过滤.
     * @param shader 要应用的光影渲染器.
     * @param invalidate 是否立即更新画布.
     */
    public void applyShaderPaint(Shader shader, boolean invalidate) {
        if (paint != null) {
            paint.setShader(shader);
            // The color filter is removed because a shader and a flat tint are not combined on
            // this paint.
            paint.setColorFilter(null);
            if (invalidate)
                invalidate(true);
        }
    }

    /**
     * 设置一个图层变化监听器.
     * @param listener 监听器.
     */
    public void setListener(LayerListener listener) {
        // A weak reference, so the layer does not keep the listener alive; getListener and
        // invalidate see null once it has been collected.
        this.listener = listener == null ? null : new WeakReference<>(listener);
    }

    /**
     * 获取当前图层在父容器中的序号位置.
     * @return  序号.
     */
    public int getIndex() {
        return this.index;
    }

    /**
     * 以非脏标记方式通知图层内容变化.
     */
    public void redraw() {
        // Notifies without marking the layer dirty, so a recorded render target stays valid.
        invalidate(false);
    }

    /**
     * 标记图层内容已变化.
     * <li>设置{@link #dirty}属性，等待下次Canvas更新再执行渲染缓存.</li>
     * <li>通知父容器, 如果已经依附到容器.</li>
     * <li>回调当前注册的监听器.</li>
     *
     * @param dirty 是否需要更新目标图形的渲染缓存.
     */

    public void invalidate(boolean dirty) {
        // The flag is merged, so any dirty call before the next draw makes that draw bypass the
        // cache.
        this.dirty = this.dirty || dirty;
        // The parent is handed the layer on every change, not only on first attach.
        RenderContext c = getParent();
        if (c != null)
            c.attachLayer(this);
        // The listener gets this call's dirty argument, not the merged flag.
        LayerListener l = listener == null ? null : listener.get();
        if (l != null)
            l.onChanged(this, dirty);
    }

    /**
     * 向上收集图层在各级父容器中的索引.
     * @param layer 该图层作为查询元素.
     * @param indexes 收集到的索引列表.
     */
    private void collectIndexes(Layer layer, List<Integer> indexes) {
       final RenderContext c = layer == null ? null : layer.getParent();
       // Only LayerCollection parents add an index; any other container ends the walk.
       if (c != null && layer.getParent() instanceof LayerCollection) {
           int j = ((LayerCollection) c).indexOfLayer(layer);
           // Inserting at the front puts the outermost index first, e.g. a layer at position 4 in
           // a group at position 1 yields [1, 4].
           if (j >= 0)
               indexes.add(0, j);
           // The walk climbs further only when the container is itself a Layer.
           if (c instanceof Layer)
               collectIndexes((Layer) c, indexes);
       }
    }

    /**
     * 获取当前图层的结构路径， 如果未加入容器则返回NULL.
     *
     * @return 数字坐标表达式如{@code 1,3,4} , 失败返回NULL.
     */
    public String getIndexPath() {
        final List<Integer> indexes = new ArrayList<>();
        collectIndexes(this, indexes);
        // Null when the layer is in no collection or its collection does not find it.
        if (indexes.size() < 1)
            return null;
        final StringBuffer sb = new StringBuffer();
        for (Integer i : indexes) {
            sb.append(i);
            sb.append(",");
        }
        // Drops the trailing comma, e.g. "1,3,4," becomes "1,3,4"; at least one index exists here.
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    /**
     * 当前图层内容的联动属性值.
     * @return VALUE属性.
     */
    public String getContentValue() {
        return this.content.getContentValue();
    }

    /**
     * 判断坐标是否命中当前图层.
     *
     * @param x 坐标X.
     * @param y 坐标Y.
     * @param data 数据属性匹配来判断属性的显示/隐藏.
     * @return 坐标是否落在图层范围内.
     */
    public boolean hitTest(float x, float y, Map<String, String> data) {
        boolean matchMove = false;
        // Locked layers and layers hidden for this data never hit.
        if (!this.content.isLock() && isVisibleIn(data)) {
            // Rotating the point by the negative rotation about the centre brings it into the
            // layer's unrotated frame.
            final double radian = Math.toRadians(-content.getRotation());
            final float sin = (float) Math.sin(radian);
            final float cos = (float) Math.cos(radian);
            final float hw = content.getW() / 2;
            final float hh = content.getH() / 2;
            // Offset from the layer centre, e.g. a 100x50 layer at (10,20) and a point at (60,45)
            // give (0,0).
            final float refX = x - content.getX() - hw;
            final float refY = y - content.getY() - hh;
            // Strict test against half sizes shrunk by padding, e.g. half width 50 and padding 5
            // accept only |x| < 45; padding at or above a half size means nothing hits.
            if (    Math.abs((refX * cos - refY * sin)) < (hw - content.getPadding()) &&
                    Math.abs((refX * sin + refY * cos)) < (hh - content.getPadding()))
                matchMove = true;
        }
        return matchMove;
    }

    /**
     * 内联属性触发图层属性显示/隐藏.
     * @param properties 属性列表.
     * @return 是否应该显示当前图层.
     */
    public boolean isVisibleIn(Map<String, String> properties) {
        // A matching property overrides the model: "visible" shows the layer even if hidden or
        // zero-sized, "gone" hides it, and other values fall through.
        if (properties != null && !TextUtils.isEmpty(content.getProperty()) && properties.containsKey(content.getProperty())) {
            final String value = properties.get(content.getProperty());
            if ("visible".equals(value))
                return true;
            else if ("gone".equals(value))
                return false;
        }
        return content.isVisible() && content.getW() > 0 && content.getH() > 0;
    }

    /**
     * 将图层在x轴和y轴平移.
     * @param dx 水平方向.
     * @param dy 竖直方向.
     */
    public void move(float dx, float dy) {
        if (!content.isDisabled() && !content.isLock()) {
            // Offsets under 0.001 on both axes return without notifying; a move only needs
            // invalidate(false) because draw applies the position outside the recorded content.
            if (Math.abs(dx) < 0.001d && Math.abs(dy) < 0.001d)
                return;
            this.content.offset(dx, dy);
            invalidate(false);
        }
    }

    /**
     * 依附到父容器并重新应用光效和背景路径.
     * @param parent 父容器实例.
     */
    public void attachTo(RenderContext parent) {
        // The parent is set first so setAlpha2 inside setParent can apply its density.
        setParent(parent);
        // Reapplied with apply false, so attaching does not invalidate; a bitmap shader starts a
        // fresh asynchronous load.
        if (getContent().getShader() != null)
            applyShader(getContent().getShader(), false);
        updateBackgroundPath();
    }

    /**
     * 图层内部返回正确的文字联动效果.
     *
     * @param msg 图层文字数据.
     * @return 替换联动数据后的文字.
     */
    public String resolveText(String msg) {
        // Only text containing "_&%" is resolved, through the parent when attached and otherwise
        // through the template engine with null data.
        if (msg != null && msg.contains("_&%")) {
            if (parent != null)
                msg = parent.resolveString(msg);
            else
                msg = SingletonCache.get(TemplateEngine.class).render(msg, null);
        }
        return msg;
    }

    /**
     * 配置画笔属性.
     *
     * <li>抗锯齿.</li>
     * <li>填充模式.</li>
     * @return 当前图层配置好的{@link Paint}画笔, 或返回NULL.
     */
    public Paint createPaint() {
        // Anti-aliasing and bitmap filtering keep edges and bitmap shaders smooth under rotation
        // and scaling.
        Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        fill.setStyle(Paint.Style.FILL);
        return fill;
    }

    public final Paint getPaint() {
        return paint;
    }

    /**
     * 断开与父容器{@link #parent}的联动关系, 释放缓存资源，停止所有任务.
     * {@link #bitmapSubscriber}.
     */
    public void detach(RenderContext current) {
        backgroundPath = null;
        if (bitmapSubscriber != null) {
            bitmapSubscriber.release();
            bitmapSubscriber = null;
        }
        if (listener != null) {
            listener.clear();
            listener = null;
        }
        // Only an allocated target is released and dropped; an unallocated one is kept.
        if (renderer != null && renderer.isAllocated()) {
            renderer.release();
            renderer = null;
        }
        // setParent(null) also resets the index to -1 and recomputes alpha without density.
        setParent(null);
    }

    /**
     * 更新图层在父容器中的序号.
     *
     * @param tag 匹配标记位.
     * @param index 新序号.
     */
    public void updateIndex(String tag, int index) {
        // The tag is not used; without a parent the index is always -1.
        this.index = (parent == null) ? -1 : index;
    }

    /**
     * 获取带渲染输出的画布缓存.
     * <li>API 23版本以下使用位图.</li>
     * @return 画布缓存或NULL.
     */
    public RenderTarget getRenderer() {
        // Created once; later calls, including those after release, return the same object.
        if (renderer != null)
            return renderer;
        // Below API 23 a bitmap-backed target is used, otherwise a picture recording.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            renderer = new BitmapRenderTarget();
        } else {
            renderer = new PictureRenderTarget();
        }
        return renderer;
    }

    /**
     * 从缓存中提取图片.
     *
     * @param layerContent 布局描述数据.
     */
    public void loadBitmapShader(T layerContent) {
        // Runs only while the paint has no shader and the model holds a bitmap spec with a param,
        // so once a shader is set this does nothing.
        if (paint == null || paint.getShader() != null || content.getShader() == null || !"bitmap".equals(content.getShader().getType()) || content.getShader().getParam() == null)
            return;
        final RawCache rawCache = ComponentRegistry.get(RawCache.class);
        // Synchronous cache lookup; a result that is not a Bitmap is ignored.
        final Object bitmapRaw = rawCache.load(content.getShader().getParam());
        if (bitmapRaw != null && bitmapRaw instanceof Bitmap)
            applyShaderPaint(content.getShader().shader(content.getW(), content.getH(), (Bitmap) bitmapRaw), false);
    }

    /**
     * 根据背景色和圆角更新背景路径.
     */
    public void updateBackgroundPath() {
        if (     paint == null ||
                (content.getBackground() == 0) ||
                (content.getW() < 1) ||
                (content.getH() < 1)) {
            backgroundPath = null;
        } else {
            // On API 21 and above each of the four radii is used for both axes of one corner, in
            // Path order: top-left, top-right, bottom-right, bottom-left.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                backgroundPath = new Path();
                float[] radii = content.getBackgroundRounding();
                backgroundPath.addRoundRect(0, 0, content.getW(), content.getH(),
                        new float[]{
                                radii[0], radii[0],
                                radii[1], radii[1],
                                radii[2], radii[2],
                                radii[3], radii[3]
                        }, Path.Direction.CW);
            } else if (!content.isBackgroundRoundingValid()) {
                backgroundPath = new Path();
                backgroundPath.addRect(0, 0, content.getW(), content.getH(), Path.Direction.CW);
            } else {
                backgroundPath = ImageUtils.createRoundRectPathFromArray(content.getW(), content.getH(), content.getBackgroundRounding());
            }
        }
    }

    /**
     * 将图层在父容器中移除.
     *
     * @return 移除或失败.
     */
    public boolean removeFromParent() {
        final RenderContext c = parent;
        if (c != null && c instanceof LayerCollection) {
            ((LayerCollection) c).removeLayers(this);
            return true;
        }
        return false;
    }

    /**
     * 重置图层位置和宽高信息.
     *
     * @param x 重置后的图层坐标X.
     * @param y 重置后的图层坐标Y.
     * @param w 重置后的图层宽度.
     * @param h 重置后的图层高度.
     */
    public void resize3(float x, float y, float w, float h) {
        if (!content.isDisabled() && !content.isLock()) {
            // All four values within 0.001 of the model count as no change.
            if (Math.abs(x - content.getX()) < 0.001d && Math.abs(y - content.getY()) < 0.001d && Math.abs(w - content.getW()) < 0.001d && Math.abs(h - content.getH()) < 0.001d)
                return;
            content.resize(x, y, w, h);
            // The outline depends on the size, and the recorded content does too, hence dirty.
            updateBackgroundPath();
            invalidate(true);
        }
    }

    /**
     * 更新和同步图层内容的透明度.
     *
     * @param alpha 图层透明度数值；1完全不透明.
     */
    public void setAlpha2(float alpha) {
        // Clamped to 0..1, e.g. 1.4 becomes 1.
        alpha = Math.max(0, Math.min(alpha, 1f));
        if (Math.abs(alpha - content.getAlpha()) > 0.0001)
            this.content.setAlpha(alpha);
        final RenderContext parent = this.parent;
        if (parent == null)
            alpha = (int) (alpha * 255);
        else
            alpha = (int) (parent.getDensity() * alpha * 255);
        // invalidate(true) re-records, since the content was recorded with the old paint alpha.
        if (paint != null && (int) alpha != paint.getAlpha()) {
            paint.setAlpha((int) alpha);
            invalidate(true);
        }
    }

    public void setBackground2(int background) {
        if (background == content.getBackground())
            return;
        final int oldVal = content.getBackground();
        // Switching between no background and a color resets the rounding to zero when it is
        // valid.
        if ((oldVal == 0 || background == 0) && content.isBackgroundRoundingValid())
            content.setBackgroundRounding(0, 0, 0, 0);
        content.setBackground(background);
        // Only a switch to or from 0 changes whether an outline exists; a plain color change keeps
        // the path.
        if (oldVal == 0 || background == 0)
            updateBackgroundPath();
        // The background is drawn outside the recording, so the cache stays valid.
        invalidate(false);
    }

    public void setBackgroundRounding(float a, float b, float c, float d) {
        float[] radii = this.content.getBackgroundRounding();
        if (Math.abs(a - radii[0]) < 0.001 &&
                Math.abs(b - radii[1]) < 0.001 &&
                Math.abs(c - radii[2]) < 0.001 &&
                Math.abs(d - radii[3]) < 0.001)
            return;
        this.content.setBackgroundRounding(a, b, c, d);
        updateBackgroundPath();
        // The outline is rebuilt with the new radii; the cache stays valid because the background
        // is drawn outside it.
        invalidate(false);
    }

    public void setDisabled(boolean disabled) {
        // No notification is sent; a disabled layer makes move and resize3 do nothing.
        if (disabled == this.content.isDisabled())
            return;
        this.content.setDisabled(disabled);
    }

    public RenderContext getParent() {
        return parent;
    }

    public void setFlip(boolean x, boolean y) {
        if (x == content.isFlipX() && y == content.isFlipY())
            return;
        content.setFlipX(x);
        content.setFlipY(y);
        invalidate(false);
    }

    public void setFlipX(boolean flipX) {
        if (flipX != content.isFlipX()) {
            content.setFlipX(flipX);
            redraw();
        }
    }

    public void setFlipY(boolean flipY) {
        if (flipY != content.isFlipY()) {
            content.setFlipY(flipY);
            redraw();
        }
    }

    /**
     * 设置图层的锁定模式.
     * <li>父容器如果是{@link LayerCollection}则通知父容器.</li>
     * @param lock 是否拒绝操作.
     */
    public void setLock(boolean lock) {
        if (content.isLock() == lock)
            return;
        // A lock change notifies the parent collection instead of invalidating.
        this.content.setLock(lock);
        notifyParentChanged();
    }

    /**
     * 设置是否锁定图层缩放.
     * @param lock 是否锁定拉升.
     */
    public void setLockScale(boolean lock) {
        if (lock == content.isLockScale())
            return;
        this.content.setLockScale(lock);
    }

    /**
     * 包裹图层的边框宽度.
     * @param padding 边框宽度.
     */
    public void setPadding(float padding) {
        if (Math.abs(padding - content.getPadding()) < 0.0001)
            return;
        this.content.setPadding(padding);
        // A padding change re-records the content, hence dirty.
        invalidate(true);
    }

    public void setParent(RenderContext parent) {
        this.parent = parent;
        // Reapplies alpha so the new parent's density, or none, reaches the paint.
        setAlpha2(content.getAlpha());
        index = (this.parent == null) ? -1 : 1;
    }

    public void setRotation(float degrees) {
        if (Math.abs(degrees - content.getRotation()) < 0.0001)
            return;
        this.content.setRotation(degrees);
        invalidate(false);
    }

    public void setShader(ShaderSpec shader) {
        // Identity comparison, so an equal but distinct spec is still applied.
        if (shader == content.getShader())
            return;
        applyShader(shader, true);
    }

    public void setVisible(boolean visible) {
        if (content.isVisible() == visible)
            return;
        this.content.setVisible(visible);
        invalidate(false);
    }

    /**
     * 图层被锁定选项变化时通知父容器-{@link #setLock(boolean)}
     */
    public void notifyParentChanged() {
        if (parent != null && parent instanceof LayerCollection)
            ((LayerCollection) parent).notifyLayersChanged(this);
    }

    /**
     * 释放当前所有资源.
     * <li>画布渲染输出对象 {@link #renderer}</li>
     * <li>脏图标记|防刷屏 {@link #dirty}</li>
     */
    public void release() {
        if (renderer != null)
            renderer.release();
        // Marks dirty so the next draw renders directly and releases the target again.
        dirty = true;
    }

    /**
     * 获取当前图层构建的Layer数据模型.
     * @return 图层模型数据.
     */
    public T getContent() {
        return content;
    }

    /**
     * 图层当前是否拥有该字符串标记.
     * <p/>检查联动属性和自身标记.
     *
     * @param value 要匹配的字符串.
     * @return 当前是否为该标记.
     * @see #matches(String, boolean)
     */
    public boolean matchesContent(String value) {
        return matches(value, true);
    }

    /**
     * 对比当前图层持有的联动属性是否为该值. 可以先检查自身属性.
     *
     * @param value 要匹配的字符串.
     * @param selfCheck 是否检查自身标记.
     * @return 存在或不存在.
     */
    public boolean matches(String value, boolean selfCheck) {
        // The layer's own value is checked first, then the relation through the parent.
        boolean matched = selfCheck && TextUtils.equals(value, content.getContentValue());
        if (!matched && !TextUtils.isEmpty(content.getRelation()) && parent != null) {
            matched = parent.matchesProperty(content.getRelation(), value);
        }
        return matched;
    }

    /**
     * 将图层绘制到画布上.
     *
     * @param c 画布.
     * @param gone 为true时使用渲染缓存绘制, 否则先从缓存加载位图光效并直接绘制.
     * @param offset 是否应用图层的位移/旋转/翻转并检查可见性.
     * @param prop 当前模板的显示属性记录.
     */
    public final void draw(Canvas c, boolean gone, boolean offset, Map<String, String> prop) {
        // With offset false the visibility check and all transforms are skipped.
        if (content.isValid() && (offset == false || isVisibleIn(prop))) {
            // Saved so every transform and translation below is undone at the end.
            final int count = c.save();
            if (offset) {
                final float hw = content.getW() / 2;
                final float hh = content.getH() / 2;
                c.translate(content.getX(), content.getY());
                // Rotation and flip pivot on the centre, e.g. flipX on a 100-wide layer mirrors
                // about x = 50.
                c.rotate(content.getRotation(), hw, hh);
                c.scale(content.isFlipX() ? -1 : 1, content.isFlipY() ? -1 : 1, hw, hh);
            }
            if (!gone) {
                // Direct drawing first tries the synchronous bitmap shader load.
                loadBitmapShader(content);
            }
            if (content.getBackground() != 0 && paint != null && backgroundPath != null && !backgroundPath.isEmpty()) {
                // Color, shader and filter are saved, cleared for a solid fill, and restored;
                // setColor2 also resets alpha from the model each time.
                final int color = paint.getColor();
                final Shader shader = paint.getShader();
                final ColorFilter filter = paint.getColorFilter();
                paint.setShader(null);
                paint.setColorFilter(null);
                setColor2(content.getBackground());
                c.drawPath(backgroundPath, paint);
                setColor2(color);
                paint.setShader(shader);
                paint.setColorFilter(filter);
            }
            // Padding shifts the content but not the background.
            c.translate(content.getPadding(), content.getPadding());
            // The recording is replayed only when gone is true, the layer is not dirty and
            // subclasses allow caching; it is recorded once until released.
            if (gone && !dirty && isCacheable()) {
                if (!getRenderer().isAllocated()) {
                    // The recording size is truncated to int, e.g. a width of 99.7 records 99.
                    drawContent(renderer.createCanvas((int) content.getW(), (int) content.getH()), gone, content, paint, prop);
                    renderer.finishRecording();
                }
                renderer.draw(c);
            } else {
                // After drawing directly the dirty flag is cleared and any recording is freed, so
                // the next cached draw records afresh.
                drawContent(c, gone, content, paint, prop);
                dirty = false;
                if (renderer != null && renderer.isAllocated()) {
                    renderer.release();
                }
            }
            c.restoreToCount(count);
        }
    }

    /**
     * 在画布上执行当前图层的抽象渲染逻辑.
     *
     * @param canvas 被渲染的目标画布.
     * @param gone 是否使用渲染缓存绘制.
     * @param content 输出的图层参数.
     * @param paint 画笔.
     * @param props 属性列表.
     */
    public abstract void drawContent(Canvas canvas, boolean gone, T content, Paint paint, Map<String, String> props);

    /**
     * 当图层的联动值发生变化时，更新图层内部内容.
     * @param newValue 新的联动属性值.
     * @return 是否需要重绘.
     */
    public abstract boolean onRelationChanged(String newValue);

    public T copy() {
        // A deep copy, so changes to the copy do not reach this layer's model.
        final app.layer.Layer copy_layer = ImageUtils.deepCopy(content);
        if (copy_layer.getContentValue() != null && copy_layer.getContentValue().contains("_USER%&_")) {
            // resolveText only changes the value if it also contains "_&%".
            copy_layer.setContentValue(resolveText(copy_layer.getContentValue()));
        }
        return (T) copy_layer;
    }

    public LayerListener getListener() {
        return listener == null ? null : listener.get();
    }

    /**
     * 绘制时是否可以使用渲染缓存.
     * @return 是否可以缓存.
     */
    public boolean isCacheable() {
        // Subclasses return false to always draw directly.
        return true;
    }

    /**
     * 判断是否可以包含指定图层.
     * @param layer 要判断的图层.
     * @return 是否可以包含.
     */
    public boolean canContain(Layer layer) {
        return false;
    }

    /**
     * 联动标记匹配且值变化时更新图层内容.
     * @param currentTag 联动标记.
     * @param s 新的值.
     * @return 更新结果.
     */
    public boolean relationMatches(String currentTag, String s) {
        // Runs only when the relation is set, matches the tag and the value differs from the
        // current one; otherwise returns false.
        if (!TextUtils.isEmpty(getContent().getRelation()) && TextUtils.equals(currentTag, getContent().getRelation()) && !TextUtils.equals(s, getContentValue())) {
            return onRelationChanged(s);
        }
        return false;
    }

    /**
     * 更新当前图层的自身联动值.
     *
     * @param s 新的值.
     * @return 更新结果.
     */
    public boolean matchesRelation(String s) {
        return relationMatches(getContent().getRelation(), s);
    }

    public void setColor2(int color) {
        if (paint != null && color != paint.getColor()) {
            // Paint.setColor also overwrites alpha with the color's own alpha, so the layer alpha
            // is set again, e.g. 0.5 without a parent gives 127; an equal color skips both.
            float alpha = parent != null ? content.getAlpha() * parent.getDensity() : content.getAlpha();
            paint.setColor(color);
            paint.setAlpha((int) (0xff * alpha));
        }
    }

    /**
     * 加载具体的Layer图层展示Bitmap数据.
     */
    public static class BitmapSubscriber extends WeakObserver<Object, Layer> {

        /**
         * Copied from applyShader's apply flag; passed on to applyShaderPaint.
         */
        private boolean applyOnLoad;

        public BitmapSubscriber(Layer referent) {
            super(referent);
        }

        @Override
        public void onValue(@io.reactivex.annotations.NonNull Layer referent, Object o) {
            // The bitmap is applied only if the model still holds a bitmap spec, so a load that
            // finishes after the shader type changed is ignored.
            if (o != null && o instanceof Bitmap && contentOf(referent) != null && contentOf(referent).getShader() != null && "bitmap".equals(contentOf(referent).getShader().getType()))
                referent.applyShaderPaint(contentOf(referent).getShader().shader(contentOf(referent).getW(), contentOf(referent).getH(), (Bitmap) o), applyOnLoad);
        }

        public void setApplyOnLoad(boolean applyOnLoad) {
            this.applyOnLoad = applyOnLoad;
        }
    }

    /**
     * 图层内容的监听更新接口.
     * 通知外部渲染当前画布.
     */
    public interface LayerListener {
        /**
         * shallowChange receives invalidate's dirty argument.
         */
        void onChanged(Layer layerCollection, boolean shallowChange);
    }
}
