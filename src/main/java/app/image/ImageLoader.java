/*
 * Contract for an image loader that builds ImageView instances for a container and loads Uris into
 * them, with stop, pause, resume and release calls for its lifecycle. Display settings travel as
 * an Options object, which Builder fills through the static setters on Options. Builder starts
 * from width, height and ratio. Its circle and roundCorners methods clear each other's setting, so
 * the later shape call normally decides the outline.
 */
package app.image;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

public interface ImageLoader<V extends ImageView> {
    int MAX_SIZE = 999999;

    /**
     * The loose-argument overloads cover width, height, ratio, radius, scale type and duration.
     * The Options overload can also carry placeholder, error and fallback images, a border, blur
     * and padding.
     */
    V createView(@NonNull View container, int width, int height, float ratio);

    V createView(@NonNull View container, int width, int height, float ratio, int radius);

    V createView(@NonNull View container, int width, int height, float ratio, int radius, ImageView.ScaleType type);

    V createView(@NonNull View container, int width, int height, float ratio, int radius,
                 ImageView.ScaleType type, int duration);

    V createView(@NonNull View container, @NonNull Options options);

    void load(@NonNull V image, Uri url, float maxSize, boolean gif);

    void load(@NonNull V image, Uri url, float maxSize, boolean gif, boolean stop);

    void load(@NonNull V image, Uri url, float maxSize, boolean gif, boolean stop, LoadCallback listener);

    ViewContainer getContainer();

    void stop();

    void display(@NonNull V container, int width, int height, Uri info);

    void pause();

    void resume();

    public void release();


    /**
     * Fluent builder over a single Options instance. Each method changes that instance and returns
     * this. build returns the same object rather than a copy, so builder calls made after build
     * still change it.
     */
    public static class Builder {
        private Options options;

        public Builder(int width, int height, float ratio) {
            this.options = new Options(width, height, ratio);
        }

        public Options build() {
            return options;
        }

        /**
         * Stores the drawable and its scale type as a pair. error and fallback below do the same
         * for their own pair of fields.
         */
        public Builder placeholder(@DrawableRes int res, ImageView.ScaleType type) {
            Options.setPlaceholderRes(options, res);
            Options.setPlaceholderScaleType(options, type);
            return this;
        }

        public Builder error(@DrawableRes int res, ImageView.ScaleType type) {
            Options.setErrorRes(options, res);
            Options.setErrorScaleType(options, type);
            return this;
        }

        public Builder fallback(@DrawableRes int res, ImageView.ScaleType type) {
            Options.setFallbackRes(options, res);
            Options.setFallbackScaleType(options, type);
            return this;
        }

        /**
         * Turning circle on also clears any corner radii, so a later roundCorners call is needed
         * to get corners back. circle(false) leaves the existing radii untouched.
         */
        public Builder circle(boolean circle) {
            Options.setCircle(options, circle);
            if(circle) {
                Options.setRoundCorners(options, null);
            }
            return this;
        }

        /**
         * Expands to the eight-value form, with two equal entries per corner in the order
         * top-left, top-right, bottom-right, bottom-left. For example, (4, 8, 0, 2) becomes {4, 4,
         * 8, 8, 0, 0, 2, 2}.
         */
        public Builder roundCorners(float topLeft, float topRight, float bottomRight, float bottomLeft) {
            return roundCorners(new float[]{topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft});
        }

        /**
         * Uses the same radius on all four corners, so roundCorners(6) stores eight 6s.
         */
        public Builder roundCorners(float corner) {
            return roundCorners(new float[]{corner, corner, corner, corner, corner, corner, corner, corner});
        }

        /**
         * Only an array of exactly eight values switches circle off. A null or differently sized
         * array is still stored but leaves the circle flag as it was, so circle(true) followed by
         * roundCorners(null) keeps a circle with no radii.
         */
        public Builder roundCorners(float[] array) {
            Options.setRoundCorners(options, array);
            if(array != null && array.length == 8) {
                Options.setCircle(options, false);
            }
            return this;
        }

        public Builder border(float width, int color) {
            Options.setBorderWidth(options, width);
            Options.setBorderColor(options, color);
            return this;
        }

        /**
         * The int radius is widened into the float field blurRadius.
         */
        public Builder blur(int radius) {
            Options.setBlurRadius(options, radius);
            return this;
        }

        public Builder padding(int padding) {
            Options.setPadding(options, padding);
            return this;
        }

        /**
         * Stored as given. ImageViewHelper passes 0 when its caller supplies no duration.
         */
        public Builder duration(int duration) {
            Options.setDuration(options, duration);
            return this;
        }

        /**
         * Sets the scale type of the main image only. The placeholder, error and fallback images
         * keep their own, separate scale types.
         */
        public Builder scaleType(ImageView.ScaleType type) {
            Options.setScaleType(options, type);
            return this;
        }
    }

    /**
     * Plain holder of display settings. The constructor sets only width, height and ratio, and
     * every other field keeps its Java default (0, null or false) until a static setter writes it.
     */
    public static class Options {
        /**
         * 展示的视图宽度
         */
        private int width;
        /**
         * 展示的视图高度
         */
        private int height;
        /**
         * 展示的图片宽高比
         */
        private float ratio;
        /**
         * 图片缩放方式
         */
        private ScaleType scaleType;
        /**
         * 图片内边距
         */
        private int padding;
        /**
         * 图片加载时长
         */
        private int duration;
        /**
         * 加载过程中默认图片
         */
        @DrawableRes
        private int placeholderRes;
        /**
         * 加载过程中默认图片缩放方式
         */
        private ScaleType placeholderScaleType;
        /**
         * 加载失败的默认图片
         */
        @DrawableRes
        private int errorRes;
        /**
         * 加载失败的默认图片缩放方式
         */
        private ScaleType errorScaleType;
        /**
         * 备用图片
         */
        @DrawableRes
        private int fallbackRes;
        /**
         * 备用图片缩放方式
         */
        private ScaleType fallbackScaleType;
        /**
         * 指定圆角
         */
        private float[] roundCorners;
        /**
         * 指定图片边框宽度
         */
        private float borderWidth;
        /**
         * 指定图片边框颜色
         */
        private int borderColor;
        /**
         * 是否为圆形图片
         */
        private boolean circle;
        /**
         * 指定高斯模糊半径
         */
        private float blurRadius;

        public Options(int width, int height, float ratio) {
            this.width = width;
            this.height = height;
            this.ratio = ratio;
        }

        /**
         * Each static setter writes one field on the given Options and returns the value it just
         * wrote. A null options argument throws NullPointerException.
         */
        public static ImageView.ScaleType setFallbackScaleType(Options options, ScaleType fallbackScaleType) {
            options.fallbackScaleType = fallbackScaleType;
            return fallbackScaleType;
        }

        public static int setFallbackRes(Options options, int fallbackRes) {
            options.fallbackRes = fallbackRes;
            return fallbackRes;
        }
        public static int setPlaceholderRes(Options options, int placeholderRes) {
            options.placeholderRes = placeholderRes;
            return placeholderRes;
        }
        public static int setErrorRes(Options options, int errorRes) {
            options.errorRes = errorRes;
            return errorRes;
        }

        public static boolean setCircle(Options options, boolean circle) {
            options.circle = circle;
            return circle;
        }

        public static float[] setRoundCorners(Options options, float[] roundCorners) {
            options.roundCorners = roundCorners;
            return roundCorners;
        }

        public static float setBorderWidth(Options options, float borderWidth) {
            options.borderWidth = borderWidth;
            return borderWidth;
        }
        public static ScaleType setPlaceholderScaleType(Options options, ScaleType placeholderScaleType) {
            options.placeholderScaleType = placeholderScaleType;
            return placeholderScaleType;
        }
        public static int setBorderColor(Options options, int borderColor) {
            options.borderColor = borderColor;
            return borderColor;
        }

        public static ScaleType setScaleType(Options options, ScaleType scaleType) {
            options.scaleType = scaleType;
            return scaleType;
        }

        public static float setBlurRadius(Options options, float blurRadius) {
            options.blurRadius = blurRadius;
            return blurRadius;
        }

        public static ImageView.ScaleType setErrorScaleType(Options options, ScaleType errorScaleType) {
            options.errorScaleType = errorScaleType;
            return errorScaleType;
        }

        public static int setPadding(Options options, int padding) {
            options.padding = padding;
            return padding;
        }

        public static int setDuration(Options options, int duration) {
            options.duration = duration;
            return duration;
        }

        /**
         * The getters return the fields directly. getRoundCorners hands out the stored array
         * itself, so changing that array changes these Options.
         */
        public int getFallbackRes() {
            return fallbackRes;
        }

        public ScaleType getFallbackScaleType() {
            return fallbackScaleType;
        }

        public float getRatio() {
            return ratio;
        }

        public ScaleType getScaleType() {
            return scaleType;
        }

        public int getWidth() {
            return width;
        }

        public int getBorderColor() {
            return borderColor;
        }

        public float getBorderWidth() {
            return borderWidth;
        }

        public boolean isCircle() {
            return circle;
        }

        public float[] getRoundCorners() {
            return roundCorners;
        }

        public int getPlaceholderRes() {
            return placeholderRes;
        }

        public ScaleType getPlaceholderScaleType() {
            return placeholderScaleType;
        }

        public int getHeight() {
            return height;
        }

        public int getPadding() {
            return padding;
        }

        public float getBlurRadius() {
            return blurRadius;
        }

        public int getErrorRes() {
            return errorRes;
        }

        public ScaleType getErrorScaleType() {
            return errorScaleType;
        }

        public int getDuration() {
            return duration;
        }


    }


}
