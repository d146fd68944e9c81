/*
 * Presents a SelectionGroup of layers as a single layer and draws nothing of its own. Removal,
 * index updates and resizing are passed on to every non-null member. A resize scales each member's
 * position about the group centre, and its content, by the same ratios. When the group has no
 * renderer of its own, it borrows the first member's.
 */
package app.layer2;

import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import app.layer.SelectionGroup;

import java.util.Map;

public class GroupController extends Layer<SelectionGroup> {
    public GroupController(@NonNull SelectionGroup groupElement) {
        super(groupElement);
    }

    @Override
    public boolean onRelationChanged(String position) {
        return false;
    }

    @Override
    public void updateIndex(String key, int index) {
        // Every member receives the key that was passed in.
        for(Layer layer : getContent().getLayers()){
            if(layer == null) continue;
            layer.updateIndex(key, index);
        }
    }

    @Override
    public boolean removeFromParent() {
        for(Layer layer : getContent().getLayers()){
            if(layer == null) continue;
            layer.removeFromParent();
        }
        // Members are removed first, then one redraw covers all of them.
        redraw();
        return true;
    }

    @Override
    public void resize3(float x, float y, float w, float h) {
        SelectionGroup group = getContent();
        // The ratios are taken before super.resize3, so they compare the requested size with the
        // group's size before the call; a group 100 wide resized to 200 gives scaleW 2.
        float scaleW = w / group.getW();
        float scaleH = h / group.getH();
        float groupCenterX = group.getCenterX();
        float groupCenterY = group.getCenterY();

        super.resize3(x, y, w, h);

        int count = group.getLayers().size();
        Layer last = null;
        for (int i = 0; i < count; ++i) {
            last = group.getLayers().get(i);
            if(last == null) continue;
            // Each member's offset from the group centre is stretched by the ratio: with centre
            // 50, member x 60 and scaleW 2, newX is 70.
            float newX = groupCenterX + (last.getContent().getX() - groupCenterX) * scaleW;
            float newY = groupCenterY + (last.getContent().getY() - groupCenterY) * scaleH;
            last.getContent().scale(scaleW, scaleH);
            last.getContent().setX(newX);
            last.getContent().setY(newY);
            last.release();
        }
        if (last != null && last.getParent() != null) {
            // let the renderer attach the last resized member again
            last.getParent().attachLayer(last);
        }
    }

    @Override
    public void drawContent(Canvas canvas, boolean selected, SelectionGroup group, Paint paint, Map<String, String> params){

    }

    @Override
    public RenderContext getParent() {
        RenderContext renderer = super.getParent();
        // With no renderer of its own, the group reports the first member's parent, which may
        // itself be null.
        if(renderer == null && getContent().getLayers().size()>0) {
            return getContent().getLayers().get(0).getParent();
        }
        return renderer;
    }

    public void addLayer2(Layer child) {
        getContent().addLayer(child);
    }

    public boolean containsLayer(Layer layer) {
        return getContent().getLayers().contains(layer);
    }

    public void removeLayer2(Layer layer){
        getContent().removeLayer(layer);
    }
}
