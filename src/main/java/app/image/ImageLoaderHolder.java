/*
 * Anything that can hand out an ImageLoader. The raw type leaves the loader's view type
 * unspecified.
 */
package app.image;

public interface ImageLoaderHolder {
    ImageLoader getLoader();
}
