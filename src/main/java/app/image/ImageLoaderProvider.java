/*
 * Gives static access to the ImageLoader, taken from the application singleton's resource cache.
 */
package app.image;

import cn.quavatro.core.BaseApplication;

public final class ImageLoaderProvider {
    /**
     * 获取加载器实例对象
     */
    public static ImageLoader getLoader(ImageLoaderHolder loader) {
        return BaseApplication.getInstance().getResourceCache();
    }
}
