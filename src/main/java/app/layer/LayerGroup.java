/*
 * Owns child layers whose coordinates are relative to the group's origin, and keeps the group's
 * box fitted to them. After each add, remove or list construction, computeGroupSize resizes the
 * box and shifts the children so their bounds start at zero. Scale applies the same factors to the
 * group and to every child.
 */
package app.layer;

import android.graphics.RectF;

import app.image3.ImageUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class LayerGroup extends Layer {

	@SerializedName("l")
	private ArrayList<Layer> layers;

	public LayerGroup() {
		this("group");
	}

	public void addLayer(Layer layer) {
		if (getLayers().add(layer)) {
			computeGroupSize();
		}
	}

	/**
	 * Unions each child's rotated bounds, moves the group origin by the union's left/top and
	 * shifts the children back by the same amount: a group at x=100 whose children's bounds start
	 * at 20 ends at x=120 with that child at x=0. With no non-null children nothing changes.
	 */
	public void computeGroupSize() {
		if (layers == null) {
			return;
		}
		float top = Float.MAX_VALUE;
		float left = Float.MAX_VALUE;
		float right = 0;
		float bottom = 0;
		for (Layer layer : layers) {
			if (layer == null) {
				continue;
			}
			RectF mBounds = ImageUtils.getRotatedRect(layer.getX(), layer.getY(), layer.getW(), layer.getH(), layer.getRotation());
			left = Math.min(mBounds.left, left);
			right = Math.max(mBounds.right, right);
			top = Math.min(mBounds.top, top);
			bottom = Math.max(mBounds.bottom, bottom);
		}
		if (left == Float.MAX_VALUE || top == Float.MAX_VALUE) {
			return;
		}
		resize(getX() + left, getY() + top, right - left, bottom - top);
		for (Layer layer : layers) {
			if (layer == null) {
				continue;
			}
			layer.offset(-left, -top);
		}
	}

	public ArrayList<Layer> getLayers() {
		if (layers == null) {
			layers = new ArrayList<>();
		}
		return layers;
	}

	@Override
	public boolean isValid() {
		return layers != null && layers.size() > 0;
	}

	public LayerGroup(String cate) {
		super(cate);
		setLockScale(true);
	}

	/**
	 * The group holds a new list built from the ImageUtils.deepCopy result, never the caller's
	 * list.
	 */
	public LayerGroup(List<Layer> layers) {
		this();
		if (layers == null) {
			return;
		}

		this.layers = new ArrayList<>(ImageUtils.deepCopy(layers));
		computeGroupSize();

	}

	@Override
	public void scale(float scaleX, float scaleY) {
		super.scale(scaleX, scaleY);
		if (layers == null) {
			return;
		}
		for (Layer l : layers) {
			if (l != null) {
				l.scale(scaleX, scaleY);
			}
		}
	}

	@Override
	public String getContentValue() {
		return null;
	}

	@Override
	public void setContentValue(String text) {

	}

	public void removeLayer(Layer item) {
		if (getLayers().remove(item)) {
			computeGroupSize();
		}
	}

}
