/*
 * Wraps a set of app.layer2.Layer entries whose content layers keep their own absolute
 * coordinates, and keeps a box around them so they can be moved, scaled and rotated together.
 * Moves, scales and rotations on the group are pushed to each content layer, and adding or
 * removing an entry refits the box. isValid is always false, unlike a LayerGroup.
 */
package app.layer;

import android.graphics.RectF;

import app.image3.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectionGroup extends Layer {

	private List<app.layer2.Layer> layers;

	private SelectionGroup(String cate) {
		super(cate);
		setLockScale(true);
	}

	public boolean addLayer(app.layer2.Layer layer2) {
		if (getLayers().add(layer2)) {
			computeGroupSize();
			return true;
		}
		return false;
	}

	/**
	 * Same union of rotated bounds as LayerGroup, but the box is placed at the union's absolute
	 * left/top and the children are not shifted.
	 */
	public void computeGroupSize() {
		if (layers == null) {
			return;
		}
		float right = 0;
		float bottom = 0;
		float top = Float.MAX_VALUE;
		float left = Float.MAX_VALUE;
		for (app.layer2.Layer l : layers) {
			Layer layer = l.getContent();
			if (layer == null) {
				continue;
			}
			RectF mBounds = ImageUtils.getRotatedRect(layer.getX(), layer
					.getY(), layer.getW(), layer.getH(), layer.getRotation());
			left = Math.min(mBounds.left, left);
			right = Math.max(mBounds.right, right);
			top = Math.min(mBounds.top, top);
			bottom = Math.max(mBounds.bottom, bottom);
		}
		if (left == Float.MAX_VALUE || top == Float.MAX_VALUE) {
			return;
		}
		resize(left, top, right - left, bottom - top);
	}

	@Override
	public boolean contain(Layer l) {
		for (app.layer2.Layer l2 : getLayers()) {
			if (l2.getContent() == l) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String getContentValue() {
		return null;
	}

	public List<app.layer2.Layer> getLayers() {
		if (layers == null) {
			layers = new ArrayList<>();
		}
		return layers;
	}

	@Override
	public boolean isValid() {
		return false;
	}

	@Override
	public void offset(float dx, float dy) {
		super.offset(dx, dy);
		for (app.layer2.Layer l : getLayers()) {
			Layer layer = l.getContent();
			if (layer == null) {
				continue;
			}
			layer.offset(dx, dy);
		}
	}

	public boolean removeLayer(app.layer2.Layer layer) {
		if (getLayers().remove(layer)) {
			computeGroupSize();
			return true;
		}
		return false;
	}

	@Override
	public void scale(float scaleX, float scaleY) {
		super.scale(scaleX, scaleY);
		for (app.layer2.Layer l : getLayers()) {
			Layer layer = l.getContent();
			if (layer == null) {
				continue;
			}
			layer.scale(scaleX, scaleY);
		}
	}

	@Override
	public void setContentValue(String text) {

	}

	/**
	 * Takes the delta from the rotation still stored, so super.setRotation must come last. Going
	 * from 30 to 45 turns each child by 15 and swings its center 15 around the group center,
	 * keeping the child's size.
	 */
	@Override
	public void setRotation(float rotation) {
		float cx = getCenterX();
		float cy = getCenterY();
		float dr = rotation - getRotation();
		// rotate each child's center around the group center
		for (app.layer2.Layer l : getLayers()) {
			Layer layer = l.getContent();
			if (layer == null) {
				continue;
			}
			layer.setRotation(layer.getRotation() + dr);
			float[] point = ImageUtils.rotatePoint(layer.getCenterX() - cx, layer
					.getCenterY() - cy, dr);
			layer.setX(point[0] + cx - layer.getW() / 2f);
			layer.setY(point[1] + cy - layer.getH() / 2f);
		}
		super.setRotation(rotation);
	}

	/**
	 * Routes through offset so the members move with the group, not only the box.
	 */
	@Override
	public void setX(float x) {
		offset(x - getX(), 0);
	}

	@Override
	public void setY(float y) {
		offset(0, y - getY());
	}

	/**
	 * Keeps the caller's list itself, so later changes to that list are seen by this group.
	 */
	public SelectionGroup(List<app.layer2.Layer> layers) {
		this("select");
		if (layers == null) {
			return;
		}
		this.layers = layers;
		computeGroupSize();
	}
}
