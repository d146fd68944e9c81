/*
 * Keeps one Path with the width and height it was designed for, and scales that path in place when
 * asked for another size. It is built either directly or from a PathFrame. In the PathFrame case
 * the entries' paths are appended into a single new Path and their colours are not kept.
 */
package app.shape;

import android.graphics.Matrix;
import android.graphics.Path;

/**
 * 可缩放的矢量图形
 */
public class ScalablePath {

    private int height;
    private int width;
    private Path path;

    public ScalablePath() {
    }

    public int getHeight() {
        return height;
    }

    public Path getPath() {
        return path;
    }

    public int getWidth() {
        return width;
    }

    public boolean isValid() {
        return width > 0 && height > 0 && path != null && !path.isEmpty();
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setPath(Path path) {
        this.path = path;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * 由PathFrame数据实例化
     */
    public ScalablePath(PathFrame pathFrame) {
        // A null or invalid frame leaves width 0, height 0 and path null, so isValid is false and
        // resize does nothing.
        if (pathFrame == null || !pathFrame.isValid()) {
            return;
        }
        this.width = pathFrame.getWidth();
        this.height = pathFrame.getHeight();
        Path path = new Path();
        for (PathFrame.PathEntry pathEntry : pathFrame.getPaths()) {
            // Null and empty entry paths are skipped, since a frame filled through setPaths may
            // contain them.
            if (pathEntry.getPath() == null) {
                continue;
            }
            if (pathEntry.getPath() == null || pathEntry.getPath().isEmpty()) {
                continue;
            }
            // Path.addPath appends a copy of the entry's geometry, so later transforms of the
            // merged path leave the frame's entries unchanged.
            path.addPath(pathEntry.getPath());
        }
        this.path = path;
    }

    public ScalablePath(int width, int height, Path path) {
        this.width = width;
        this.height = height;
        this.path = path;
    }

    /**
     * Scale factors are ratios of the new size to the current size: going from 100x50 to 200x25
     * gives sx 2.0 and sy 0.5. The stored size then becomes the new size, so repeated calls scale
     * from the current shape, not the original.
     */
    public void resize(int newWidth, int newHeight) {
        if (path == null || path.isEmpty()) {
            return;
        }
        if (newWidth != this.width || newHeight != this.height) {
            Matrix matrix = new Matrix();
            float sx = 1f * newWidth / width;
            float sy = 1f * newHeight / height;
            matrix.setScale(sx, sy);
            this.width = newWidth;
            this.height = newHeight;
            // Transforms the path object in place, so anyone holding getPath sees the scaled
            // shape.
            path.transform(matrix);
        }
    }

}
