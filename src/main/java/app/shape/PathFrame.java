/*
 * Collects coloured Path entries together with the frame width and height they were drawn for.
 * addPath drops null or empty paths, and isValid requires at least one entry and a positive size.
 * ScalablePath merges a valid frame into a single path. Both clone and the copy constructor copy
 * the list but share the entries and their Path objects.
 */
package app.shape;

import android.graphics.Path;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class PathFrame{

    private int height;
    private List<PathEntry> paths;
    private int width;

    public PathFrame() {
    }

    /**
     * getPaths returns null until addPath is first called. After that the list exists, even if
     * every entry was rejected.
     */
    public void addPath(PathEntry pathEntry){
        if (paths == null){
            paths = new ArrayList<>();
        }
        if (pathEntry != null && pathEntry.getPath() != null && !pathEntry.getPath().isEmpty()) {
            paths.add(pathEntry);
        }
    }

    @NonNull
    @Override
    public PathFrame clone() {
        // Entries and their Path objects are shared with the copy, so transforming a path changes
        // both frames. A null paths stays null in the copy.
        PathFrame frame = new PathFrame();
        frame.width = width;
        frame.height = height;
        //此处是浅复制....
        frame.paths = paths == null ? null : new ArrayList<>(paths);
        return frame;
    }

    public int getHeight() {
        return height;
    }

    public List<PathEntry> getPaths() {
        return paths;
    }

    public int getWidth() {
        return width;
    }

    /**
     * A frame with entries but zero width or height is invalid, so ScalablePath reads nothing from
     * it.
     */
    public boolean isValid() {
        return paths != null && paths.size() > 0 && width > 0 && height > 0;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Stores the list as passed, and unlike addPath it does not filter out null or empty entries.
     */
    public void setPaths(List<PathEntry> paths) {
        this.paths = paths;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * A null source leaves width and height at 0 and paths null, so the copy is invalid.
     */
    public PathFrame(PathFrame source) {
        if (source == null) {
            return;
        }
        this.width = source.width;
        this.height = source.height;
        this.paths = source.paths == null ? null : new ArrayList<>(source.paths);
    }

    public static class PathEntry {
        /**
         * Public and mutable. ScalablePath reads it through getPath.
         */
        public Path path;

        // The fill colour of the path.
        public int color;

        public PathEntry(Path path, int color) {
            this.path = path;
            this.color = color;
        }

        public int getColor() {
            return color;
        }

        public Path getPath() {
            return path;
        }
    }
}
