package app.image;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

/**
 * Static helpers that forward every call to the ImageLoader passed in.
 */
public final class ImageViewHelper {
    /**
     * Radius -1 means no rounding under the radius rule documented below.
     */
    public static ImageView createView(@NonNull ImageLoader loader, View container, int width, int height, float ratio) {
        return loader.createView(container, width, height, ratio, -1, null);
    }

    public static ImageView createView(@NonNull ImageLoader loader, View container, int width, int height, float ratio, int radius) {
        return loader.createView(container, width, height, ratio, radius, null);
    }

    /**
     * 创建图片提示容器
     * @param container 容器基类
     * @param width  视图展示宽度
     * @param height 视图展示高度
     * @param radius 圆角半径 0 全圆角 大于0 圆角 其他值无圆角
     * @param type   图片展示缩放方式
     */
    public static ImageView createView(@NonNull ImageLoader loader, View container,
                                         int width, int height, float ratio, int radius, ImageView.ScaleType type) {
        return loader.createView(container, width, height, ratio, radius, type, 0);
    }

    /**
     * 创建图片提示容器
     * @param container 容器基类
     * @param width  视图展示宽度
     * @param height 视图展示高度
     * @param radius  圆角半径 0 全圆角 大于0 圆角 其他值无圆角
     * @param type   图片展示缩放方式 {@link android.widget.ImageView.ScaleType}
     * @param duration   图片加载时长
     */
    public static ImageView createView(@NonNull ImageLoader loader, View container,
                                       int width, int height, float ratio, int radius,
                                       ImageView.ScaleType type, int duration) {
        // Applies the radius rule itself: 0 sets circle, a positive value sets all corners, and a
        // negative value sets neither. Example: radius 8 gives eight corner values of 8f.
        ImageLoader.Builder builder = new ImageLoader.Builder(width, height, ratio);
        if (radius == 0) {
            builder.circle(true);
        } else if (radius > 0) {
            builder.roundCorners(radius);
        }
        builder.scaleType(type);
        builder.duration(duration);
        return loader.createView(container, builder.build());
    }
    


    /**
     * 加载图片到提示容器
     * @param image 需要加载的图片视图
     * @param url 加载的图片地址
     * @param gif 是否为gif
     */
    public static void load(@NonNull ImageLoader loader,
                     ImageView image, Uri url, float ratio, boolean gif) {
        // ratio is passed in the maxSize position of ImageLoader.load. stop is fixed at false.
        loader.load(image, url, ratio, gif, false);
    }

    /**
     * 加载图片到提示容器
     * @param image 需要加载的图片视图
     * @param url 加载的图片地址
     * @param gif 是否为gif
     */
    public static void load(@NonNull ImageLoader loader,
                     ImageView image, Uri url, float ratio, boolean gif, boolean stop) {
        // No LoadCallback is attached.
        loader.load(image, url, ratio, gif, stop, null);
    }

    public static void attachToLoader(ImageLoader loader) {

    }

    public static void detachFromLoader(ImageLoader loader) {

    }



}
