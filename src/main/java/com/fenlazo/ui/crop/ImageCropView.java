/*
 * Shows an image inside an inner zoomable layout and draws a movable, resizable crop frame over it
 * in this view's own coordinates. loadImage stores a CropConfig and starts the image load. While
 * the view is not ready, the loader's onProgress callback resets the zoom and posts relayout. That
 * call fits the image rect, turns the config's fractional edges into the pixel frame, marks the
 * view ready and calls fitCropInside. One-finger drags pan the image or move and resize the frame,
 * pinches zoom, and after a release, a pinch or a rotation fitCropInside animates the zoom layout
 * so the image covers the frame again. buildCropConfig turns the frame back into fractions of the
 * zoomed image.
 */
package com.fenlazo.ui.crop;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlazo.R;

import app.file.DeviceUtils;
import app.image.ImageLoader;
import app.image.ImageLoaderHolder;
import app.image.ImageLoaderProvider;
import app.image.LoadCallback;

import java.io.Serializable;

/**
 * Acts as its own listener for both gesture detectors and as the callback for its own image load.
 */
public class ImageCropView extends FrameLayout implements ScaleGestureDetector.OnScaleGestureListener, GestureDetector.OnGestureListener, ImageLoaderHolder, LoadCallback {
	/**
	 * Upper bound applied in onScale; there is no lower bound there, but fitCropInside enlarges
	 * the zoom whenever the image no longer covers the frame.
	 */
	private static final float MAX_SCALE = 5f;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;
	private CropConfig cropConfig;
	private FrameLayout zoomLayout;
	private boolean ready;
	private ImageView imageView;
	private int touchState = 0; // 1 while a single pointer is down, otherwise 0
	/**
	 * Zoom scale captured in onScaleBegin; onScale multiplies the detector's scale factor onto it.
	 */
	private float startScale;
	/**
	 * Reused buffers for getLocationOnScreen in onScale.
	 */
	private final int[] imageLocation = { 0, 0 };
	private final int[] viewLocation = { 0, 0 };
	/**
	 * Unscaled size of the zoom layout, captured when a pinch begins; onScale refills it if it is
	 * still zero.
	 */
	private final Point imageSize = new Point();

	// crop frame in view coordinates
	private final RectF cropRect = new RectF();
	// bounds of the fitted image before zooming
	private final RectF imageRect = new RectF();
	/**
	 * Shared by every overlay draw, so drawCropOverlay sets style, colour and stroke before each
	 * step.
	 */
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int maskColor;
	private int gridColor;
	private int frameColor;
	private float strokeWidth;
	/**
	 * -99 means not yet hit-tested in this gesture, -1 pans the image, 0 moves the frame, 1 to 4
	 * drag the bottom-right, bottom-left, top-left and top-right corners.
	 */
	private int dragHandle;
	/**
	 * Smallest width or height a corner drag may leave, 50dp in pixels.
	 */
	private float minCropSize;

	/**
	 * Every constructor ends in initView, so the child views and detectors exist before any other
	 * call.
	 */
	public ImageCropView(@NonNull Context context) {
		super(context);
		initView(context, null);
	}

	public ImageCropView(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	public ImageCropView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context, attrs);
	}

	/**
	 * Rotates the four corners of region about the origin by theta degrees and returns them in the
	 * order left-top, right-top, right-bottom, left-bottom. It then overwrites region in place
	 * with the axis-aligned box around them, so callers offset the rect first to put the rotation
	 * centre at the origin. Example: (-1,-2,1,2) rotated by 90 becomes roughly (-2,-1,2,1), so
	 * width and height swap.
	 */
	private float[][] rotateCorners(RectF region, float theta) {
		float cosTheta = (float) Math.cos((float) Math.toRadians(theta));
		float sinTheta = (float) Math.sin((float) Math.toRadians(theta));
		float[][] corner = new float[][] { { 0f, 0f }, { 0f, 0f }, { 0f, 0f }, { 0f, 0f }, };
		corner[0][0] = region.left * cosTheta - region.top * sinTheta;
		corner[0][1] = region.left * sinTheta + region.top * cosTheta;
		corner[1][0] = region.right * cosTheta - region.top * sinTheta;
		corner[1][1] = region.right * sinTheta + region.top * cosTheta;
		corner[2][0] = region.right * cosTheta - region.bottom * sinTheta;
		corner[2][1] = region.right * sinTheta + region.bottom * cosTheta;
		corner[3][0] = region.left * cosTheta - region.bottom * sinTheta;
		corner[3][1] = region.left * sinTheta + region.bottom * cosTheta;

		// create a new region containing the rotated rectangle
		region.left = region.right = corner[0][0];
		region.top = region.bottom = corner[0][1];

		// Starting from corner 0 and folding all four in with min and max gives the bounding box.
		for (int i = 0; i < 4; ++i) {
			region.left = Math.min(corner[i][0], region.left);
			region.right = Math.max(corner[i][0], region.right);
			region.top = Math.min(corner[i][1], region.top);
			region.bottom = Math.max(corner[i][1], region.bottom);
		}
		return corner;
	}

	/**
	 * Returns 1 to 4 for a corner, 0 inside the frame and -1 elsewhere. A corner counts when x and
	 * y are both closer than the radius, and corners are tested in this order, so on a frame
	 * smaller than two radii the bottom-right corner wins.
	 */
	private int hitTestHandle(float x, float y) {
		// With no frame yet, every touch counts as outside and pans the image.
		if(cropRect == null || cropRect.isEmpty()) {
			return -1;
		}
		float radius = strokeWidth * 20; // 20dp
		if(Math.abs(x - cropRect.right) < radius && Math.abs(y - cropRect.bottom) < radius) {
			return 1;
		} else if(Math.abs(x - cropRect.left) < radius && Math.abs(y - cropRect.bottom) < radius) {
			return 2;
		} else if(Math.abs(x - cropRect.left) < radius && Math.abs(y - cropRect.top) < radius) {
			return 3;
		} else if(Math.abs(x - cropRect.right) < radius && Math.abs(y - cropRect.top) < radius) {
			return 4;
		} else if(cropRect.contains(x, y)) {
			return 0;
		} else {
			return -1;
		}
	}

	/**
	 * The image view sits in zoomLayout, and zoom and pan are applied to that layout only. The
	 * overlay, drawn by this view, therefore stays put while the image moves.
	 */
	private void initView(Context context, AttributeSet attrs) {
		scaleDetector = new ScaleGestureDetector(context, this);
		gestureDetector = new GestureDetector(context, this);
		// With clipping off, the scaled zoom layout is not cut to its bounds when it grows past
		// them.
		setClipToPadding(false);
		setClipChildren(false);

		zoomLayout = new FrameLayout(context);
		imageView = getLoader().createView(this, 0, 0, 0f, -1, ImageView.ScaleType.FIT_CENTER);
		zoomLayout.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		addView(zoomLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		maskColor = Color.argb(100, 0, 0, 0);
		gridColor = Color.argb(180, 255, 255, 255);
		frameColor = Color.WHITE;
		// One dp in pixels; the hit radius, frame stroke and handle dots are multiples of it.
		strokeWidth = DeviceUtils.dpToPx(1f);
		minCropSize = DeviceUtils.dpToPx(50f);
	}

	private void relayout(int width, int height) {
		layoutImage(width, height);
	}

	/**
	 * The animator runs value from 1 to 0, and animateTo passes the target scale as initialScale.
	 * Scale therefore moves from target minus delta, the start, to the target. Example: start 1,
	 * target 1.5 gives 1, 1.25 and 1.5 at values 1, 0.5 and 0. The translation moves from initialX
	 * to initialX plus deltaX.
	 */
	private void applyAnimation(float initialScale, float deltaScale, float initialX, float deltaX, float initialY, float deltaY, final ValueAnimator mAnimator) {
		float value = (Float) mAnimator.getAnimatedValue();
		float offsetScale = 1 - value;
		float scale = initialScale - value * deltaScale;
		zoomLayout.setScaleX(scale);
		zoomLayout.setScaleY(scale);
		zoomLayout.setTranslationX(initialX + deltaX * offsetScale);
		zoomLayout.setTranslationY(initialY + deltaY * offsetScale);
	}

	/**
	 * Dims the four bands around the frame, then draws a 3x3 grid, the frame border and a shadowed
	 * dot on each corner.
	 */
	private void drawCropOverlay(Canvas canvas, RectF cropRectF) {
		int w = canvas.getWidth();
		int h = canvas.getHeight();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(maskColor);
		// The top and bottom bands span the full width; the side bands cover only the frame's
		// height, so no area is dimmed twice.
		canvas.drawRect(0, 0, w, cropRectF.top, paint);
		canvas.drawRect(0, cropRectF.bottom, w, h, paint);
		canvas.drawRect(0, cropRectF.top, cropRectF.left, cropRectF.bottom, paint);
		canvas.drawRect(cropRectF.right, cropRectF.top, w, cropRectF.bottom, paint);

		paint.setColor(gridColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
		canvas.save();
		// The grid path is built in frame-local coordinates; save and restore undo the shift for
		// the later draws.
		canvas.translate(cropRectF.left, cropRectF.top);
		// Each step is a third of the frame, and the loops draw two lines per axis. Example: a
		// 300px-wide frame gets vertical lines at 100 and 200.
		float offsetH = (cropRectF.right - cropRectF.left) / 3;
		float offsetV = (cropRectF.bottom - cropRectF.top) / 3;
		Path path = new Path();
		for(int i = 1; i < 3; i++) {
			path.moveTo(offsetH * i, 0);
			path.lineTo(offsetH * i, offsetV * 3);
		}
		for(int i = 1; i < 3; i++) {
			path.moveTo(0, offsetV * i);
			path.lineTo(offsetH * 3, offsetV * i);
		}
		canvas.drawPath(path, paint);
		canvas.restore();

		paint.setColor(frameColor);
		paint.setStrokeWidth(strokeWidth * 1.5f);
		canvas.drawRect(cropRectF, paint);
		paint.setColor(frameColor);
		paint.setStyle(Paint.Style.FILL);
		paint.setShadowLayer(strokeWidth * 2, 0, 0, Color.GRAY);
		float r = strokeWidth * 6.0f;
		canvas.drawCircle(cropRectF.left, cropRectF.top, r, paint);
		canvas.drawCircle(cropRectF.left, cropRectF.bottom, r, paint);
		canvas.drawCircle(cropRectF.right, cropRectF.top, r, paint);
		canvas.drawCircle(cropRectF.right, cropRectF.bottom, r, paint);
		// The paint is shared, so the shadow must be cleared, or the next frame's mask rects would
		// draw with it.
		paint.clearShadowLayer();
	}

	/**
	 * The arguments are only used as an aspect ratio. The rect reproduces FIT_CENTER inside the
	 * image view, which must already be laid out. Example: view 1000x800 and image 2000x1000
	 * (ratio 2) give full width with height 500 and the top at padding plus 150.
	 */
	private void layoutImage(float viewWidth, float viewHeight) {
		float bmpWidth = imageView.getWidth();
		float bmpHeight = imageView.getHeight();
		float viewRatio = 1.0f * viewWidth / viewHeight;
		float paddingTop = getPaddingTop();
		float paddingLeft = getPaddingLeft();
		if(1.0f * bmpWidth / bmpHeight > viewRatio) {
			float bmpW = viewRatio * bmpHeight;
			float bmpH = bmpHeight;
			float bmpL = paddingLeft + (bmpWidth - bmpW) / 2;
			float bmpT = paddingTop;
			imageRect.set(bmpL, bmpT, bmpL + bmpW, bmpT + bmpH);
		} else {
			float bmpW = bmpWidth;
			float bmpH = bmpW / viewRatio;
			float bmpL = paddingLeft;
			float bmpT = paddingTop + (bmpHeight - bmpH) / 2;
			imageRect.set(bmpL, bmpT, bmpL + bmpW, bmpT + bmpH);
		}
		// A config with no valid crop gets the largest centred frame of its ratio, and a ratio
		// below 0.001 takes the image's own ratio. Example: image rect 1000x500 with ratio 1 gives
		// v=250, so the fractions are 0.25, 0, 0.75, 1.
		if(!cropConfig.isCropValid()) {
			if(cropConfig.ratio < 0.001) {
				cropConfig.ratio = 1.0f * imageRect.width() / imageRect.height();
			}
			if(viewRatio > cropConfig.ratio) {
				float v = (imageRect.width() - imageRect.height() * cropConfig.ratio) / 2;
				cropConfig.crop(v / imageRect.width(), 0f, (v + imageRect.height() * cropConfig.ratio) / imageRect.width(), 1f);
			} else {
				float v = (imageRect.height() - imageRect.width() / cropConfig.ratio) / 2;
				cropConfig.crop(0f, v / imageRect.height(), 1f, (v + imageRect.width() / cropConfig.ratio) / imageRect.height());
			}
		}
		//calculate rect relative to viewport
		cropRect.set(imageRect.left + imageRect.width() * cropConfig.left, imageRect.top + imageRect.height() * cropConfig.top,//
				imageRect.left + imageRect.width() * cropConfig.right, imageRect.top + imageRect.height() * cropConfig.bottom);
		// Stores the pixel ratio of the frame, so locked-ratio drags keep exactly this shape.
		cropConfig.ratio = cropRect.width() / cropRect.height();
		// loadImage reset the rotation to 0; the configured one is applied only now that the rects
		// exist.
		imageView.setRotation(cropConfig.rotate);
		// Enables touch handling and the overlay.
		ready = true;
		invalidate();
		// Runs last so a rotated or zoomed image is grown to cover the new frame.
		fitCropInside();
	}

	/**
	 * Eases over 180ms toward the target scale, while targetX and targetY are added to the current
	 * translation. The values are captured when the animation starts.
	 */
	private void animateTo(float targetScale, float targetX, float targetY) {
		float initialX = zoomLayout.getTranslationX();
		float initialY = zoomLayout.getTranslationY();
		float startScale = zoomLayout.getScaleX(), deltaScale = targetScale - startScale;
		ValueAnimator mAnimator = ValueAnimator.ofFloat(1f, 0f);
		mAnimator.addUpdateListener(animation -> {
			applyAnimation(targetScale, deltaScale, initialX, targetX, initialY, targetY, animation);
		});
		mAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
		mAnimator.setDuration(180).start();
	}

	/**
	 * Works in the image's own unrotated axes with the origin at its current centre. The zoomed
	 * image rect is centred there, and the frame is moved into the same space and rotated by
	 * -rotate into its bounding box. The image is grown, keeping its aspect, until it is at least
	 * as large as that box, then shifted until it covers it. Any change is animated.
	 */
	private void fitCropInside() {
		float rotate = imageView.getRotation();
		float cx = imageRect.centerX() + zoomLayout.getTranslationX();
		float cy = imageRect.centerY() + zoomLayout.getTranslationY();
		RectF imageRectTemp = new RectF(0, 0, imageRect.width(), imageRect.height());
		imageRectTemp.offset(-imageRect.width() / 2.f, -imageRect.height() / 2.f);
		float v = zoomLayout.getScaleX();
		// Adds half the extra size on each side, matching a scale about the centre. Example: scale
		// 1.5 on width 1000 adds 250 per side, giving 1500.
		v = (v - 1) / 2;
		float l = v * imageRectTemp.width(), t = v * imageRectTemp.height();
		imageRectTemp.set(imageRectTemp.left - l, imageRectTemp.top - t, imageRectTemp.right + l, imageRectTemp.bottom + t);
		RectF cropRectTemp = new RectF(cropRect);
		cropRectTemp.offset(-cx, -cy);
		rotateCorners(cropRectTemp, -rotate);
		boolean anim = false;
		// Example: image 1000x500 and box height 600 give top and bottom at ±300; then the width
		// grows by (600*2-1000)/2=100 per side to ±600, so the target scale is 1.2.
		if(cropRectTemp.width() > imageRectTemp.width()) {
			anim = true;
			float ratio = imageRectTemp.width() / imageRectTemp.height();
			float w = (cropRectTemp.width() - imageRectTemp.width()) / 2;
			imageRectTemp.left -= w;
			imageRectTemp.right += w;
			w = imageRectTemp.width() / ratio;
			w = (w - imageRectTemp.height()) / 2;
			imageRectTemp.top -= w;
			imageRectTemp.bottom += w;
		}
		if(cropRectTemp.height() > imageRectTemp.height()) {
			anim = true;
			float ratio = imageRectTemp.width() / imageRectTemp.height();
			float h = (cropRectTemp.height() - imageRectTemp.height()) / 2;
			imageRectTemp.top -= h;
			imageRectTemp.bottom += h;
			h = (imageRectTemp.height() * ratio - imageRectTemp.width()) / 2;
			imageRectTemp.left -= h;
			imageRectTemp.right += h;
		}
		// After the size checks the image is at least as large as the box on both axes, so at most
		// one shift per axis can fire.
		if(cropRectTemp.left < imageRectTemp.left) {
			anim = true;
			imageRectTemp.offset(cropRectTemp.left - imageRectTemp.left, 0);
		}
		if(cropRectTemp.top < imageRectTemp.top) {
			anim = true;
			imageRectTemp.offset(0, cropRectTemp.top - imageRectTemp.top);
		}
		if(cropRectTemp.right > imageRectTemp.right) {
			anim = true;
			imageRectTemp.offset(cropRectTemp.right - imageRectTemp.right, 0);
		}
		if(cropRectTemp.bottom > imageRectTemp.bottom) {
			anim = true;
			imageRectTemp.offset(0, cropRectTemp.bottom - imageRectTemp.bottom);
		}
		if(anim) {
			// The shift of the centre is rotated back by +rotate into view axes to become the
			// translation offset.
			float targetScale = imageRectTemp.width() / imageRect.width();
			float cosTheta = (float) Math.cos((float) Math.toRadians(rotate));
			float sinTheta = (float) Math.sin((float) Math.toRadians(rotate));
			float targetX = imageRectTemp.centerX() * cosTheta - imageRectTemp.centerY() * sinTheta;
			float targetY = imageRectTemp.centerX() * sinTheta + imageRectTemp.centerY() * cosTheta;
			animateTo(targetScale, targetX, targetY);
		}
	}

	/**
	 * Returns null when there is no config or its uri is empty; otherwise it updates and returns
	 * the same config object. The frame is expressed as fractions of the image rect after the
	 * current zoom and pan. Example: image (0,0,1000,500) at scale 2 spans (-500,-250,1500,750),
	 * and frame (250,125,750,375) becomes 0.375, 0.375, 0.625, 0.625.
	 */
	public CropConfig buildCropConfig() {
		if(cropConfig == null || !cropConfig.isValid()) return null;
		cropConfig.rotate = imageView.getRotation();
		if(!cropRect.isEmpty()) {
			cropConfig.ratio = 1.0f * cropRect.width() / cropRect.height();
		}
		if(!imageRect.isEmpty()) {
			RectF tempRect = new RectF(imageRect);
			tempRect.offset(zoomLayout.getTranslationX(), zoomLayout.getTranslationY());
			float v = zoomLayout.getScaleX();
			v = (v - 1) / 2;
			float l = v * tempRect.width(), t = v * tempRect.height();
			tempRect.set(tempRect.left - l, tempRect.top - t, tempRect.right + l, tempRect.bottom + t);
			RectF tempCrop = new RectF(cropRect);
			tempCrop.offset(-tempRect.left, -tempRect.top);
			cropConfig.crop(tempCrop.left / tempRect.width(), tempCrop.top / tempRect.height(), tempCrop.right / tempRect.width(), tempCrop.bottom / tempRect.height());
		} else {
			// Without a fitted image rect, the whole image is reported.
			cropConfig.crop(0, 0, 1f, 1f);
		}
		return cropConfig;
	}

	@Override
	public void dispatchDraw(Canvas canvas) {
		// Children draw first so the overlay sits on top of the image; nothing is drawn until
		// layoutImage has run.
		super.dispatchDraw(canvas);
		if(!ready || cropRect.isEmpty()) {
			return;
		}
		drawCropOverlay(canvas, cropRect);
	}

	@Override
	public void onProgress(String uri, int width, int height) {
		// Only acts before the first layout, so later progress callbacks keep the user's zoom.
		// Posting to the image view delays relayout until that view has a size to measure.
		if(!ready) {
			zoomLayout.setTranslationX(0);
			zoomLayout.setTranslationY(0);
			zoomLayout.setScaleX(1f);
			zoomLayout.setScaleY(1f);
			imageView.post(() -> relayout(width, height));
		}
	}

	@Override
	public void onError(String uri, Throwable e) {

	}

	/**
	 * Returns false and changes nothing for a null config or an empty uri. A non-empty
	 * processedImg is loaded in place of the config's uri. Clearing ready blocks touches and the
	 * overlay until onProgress lays the image out.
	 */
	public boolean loadImage(CropConfig config, String processedImg) {
		if(config == null || !config.isValid()) return false;
		cropConfig = config;
		ready = false;
		imageView.setRotation(0);
		getLoader().load(imageView, Uri.parse(processedImg != null && !processedImg.isEmpty() ? processedImg : config.uri), Integer.MAX_VALUE, true, false, this);
		return true;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Marks the handle as unknown so the next onScroll hit-tests.
		dragHandle = -99;
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		if(touchState == 1 && zoomLayout != null) {
			if(dragHandle < -1) {
				dragHandle = hitTestHandle(e2.getX(), e2.getY());
			}
			if(dragHandle < 0) {
				zoomLayout.setTranslationX(zoomLayout.getTranslationX() - distanceX);
				zoomLayout.setTranslationY(zoomLayout.getTranslationY() - distanceY);
			} else if(dragHandle == 0) {
				// Moving keeps the frame's size and pushes it back inside the view's width and
				// height.
				cropRect.offset(-distanceX, -distanceY);
				if(cropRect.left < 0) {
					cropRect.offset(-cropRect.left, 0);
				}
				if(cropRect.top < 0) {
					cropRect.offset(0, -cropRect.top);
				}
				if(cropRect.right > getWidth()) {
					cropRect.offset(getWidth() - cropRect.right, 0);
				}
				if(cropRect.bottom > getHeight()) {
					cropRect.offset(0, getHeight() - cropRect.bottom);
				}
				invalidate();
			} else {
				if(dragHandle == 1) {
					// With a locked ratio the axis that moved more drives the drag, and the other
					// edge is derived from the ratio. Example: ratio 1.5 and width 300 put the
					// bottom at top plus 200. The minimum size is checked only on the driving
					// axis.
					if(cropConfig.lockRatio) {
						if(Math.abs(distanceX) > Math.abs(distanceY)) {
							cropRect.right -= distanceX;
							if(cropRect.width() < minCropSize) cropRect.right = cropRect.left + minCropSize;
							cropRect.bottom = cropRect.top + cropRect.width() / cropConfig.ratio;
						} else {
							cropRect.bottom -= distanceY;
							if(cropRect.height() < minCropSize) cropRect.bottom = cropRect.top + minCropSize;
							cropRect.right = cropRect.left + cropRect.height() * cropConfig.ratio;
						}
					} else {
						// Unlocked, each axis follows the finger and is held to the minimum size
						// on its own.
						cropRect.right -= distanceX;
						cropRect.bottom -= distanceY;
						if(cropRect.width() < minCropSize) cropRect.right = cropRect.left + minCropSize;
						if(cropRect.height() < minCropSize) cropRect.bottom = cropRect.top + minCropSize;
					}
				} else if(dragHandle == 2) {
					if(cropConfig.lockRatio) {
						if(Math.abs(distanceX) > Math.abs(distanceY)) {
							cropRect.left -= distanceX;
							if(cropRect.width() < minCropSize) cropRect.left = cropRect.right - minCropSize;
							cropRect.bottom = cropRect.top + cropRect.width() / cropConfig.ratio;
						} else {
							cropRect.bottom -= distanceY;
							if(cropRect.height() < minCropSize) cropRect.bottom = cropRect.top + minCropSize;
							cropRect.left = cropRect.right - cropRect.height() * cropConfig.ratio;
						}
					} else {
						cropRect.left -= distanceX;
						cropRect.bottom -= distanceY;
						if(cropRect.width() < minCropSize) cropRect.left = cropRect.right - minCropSize;
						if(cropRect.height() < minCropSize) cropRect.bottom = cropRect.top + minCropSize;
					}
				} else if(dragHandle == 3) {
					if(cropConfig.lockRatio) {
						if(Math.abs(distanceX) > Math.abs(distanceY)) {
							cropRect.left -= distanceX;
							if(cropRect.width() < minCropSize) cropRect.left = cropRect.right - minCropSize;
							cropRect.top = cropRect.bottom - cropRect.width() / cropConfig.ratio;
						} else {
							cropRect.top -= distanceY;
							if(cropRect.height() < minCropSize) cropRect.top = cropRect.bottom - minCropSize;
							cropRect.left = cropRect.right - cropRect.height() * cropConfig.ratio;
						}
					} else {
						cropRect.left -= distanceX;
						cropRect.top -= distanceY;
						if(cropRect.width() < minCropSize) cropRect.left = cropRect.right - minCropSize;
						if(cropRect.height() < minCropSize) cropRect.top = cropRect.bottom - minCropSize;
					}
				} else if(dragHandle == 4) {
					if(cropConfig.lockRatio) {
						if(Math.abs(distanceX) > Math.abs(distanceY)) {
							cropRect.right -= distanceX;
							if(cropRect.width() < minCropSize) cropRect.right = cropRect.left + minCropSize;
							cropRect.top = cropRect.bottom - cropRect.width() / cropConfig.ratio;
						} else {
							cropRect.top -= distanceY;
							if(cropRect.height() < minCropSize) cropRect.top = cropRect.bottom - minCropSize;
							cropRect.right = cropRect.left + cropRect.height() * cropConfig.ratio;
						}
					} else {
						cropRect.right -= distanceX;
						cropRect.top -= distanceY;
						if(cropRect.height() < minCropSize) cropRect.top = cropRect.bottom - minCropSize;
						if(cropRect.width() < minCropSize) cropRect.right = cropRect.left + minCropSize;
					}
				}
				invalidate();
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(cropConfig == null || !ready) return false;
		super.onTouchEvent(event);
		boolean result = true;
		switch (event.getPointerCount()) {
			case 1:
				gestureDetector.onTouchEvent(event);
				touchState = 1;
				if(event.getActionMasked() == MotionEvent.ACTION_UP) {
					dragHandle = -99;
					// An unlocked frame adopts its new shape as the ratio, and the image is
					// refitted after every release.
					if(!cropConfig.lockRatio) cropConfig.ratio = 1.0f * cropRect.width() / cropRect.height();
					fitCropInside();
				}
				break;
			case 2:
				touchState = 2;
				result = scaleDetector.onTouchEvent(event);
				// falls through: any multi-pointer event leaves the view in the idle state
			default:
				touchState = 0;
		}
		return result;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		if(!detector.isInProgress()) return false;
		float scale = zoomLayout.getScaleX();
		float newScale = startScale * detector.getScaleFactor();
		if(newScale > MAX_SCALE) newScale = MAX_SCALE;
		double diffScale = newScale - scale;
		// Skips changes too small to matter, which avoids resetting the translation on every
		// event.
		if(diffScale < 0.0001 && diffScale > -0.001) return false;
		zoomLayout.setScaleX(newScale);
		zoomLayout.setScaleY(newScale);
		zoomLayout.getLocationOnScreen(imageLocation);
		getLocationOnScreen(viewLocation);
		if(imageSize.x < 1 || imageSize.y < 1) {
			imageSize.set(zoomLayout.getWidth(), zoomLayout.getHeight());
		}
		if(imageSize.x < 1 || imageSize.y < 1) return false;
		// keep the focus point in place relative to the layout centre
		float px = zoomLayout.getTranslationX() + imageSize.x * (scale - newScale) * ((detector.getFocusX() - (imageLocation[0] - viewLocation[0])) / (imageSize.x * scale) - 0.5f);
		float py = zoomLayout.getTranslationY() + (scale - newScale) * imageSize.y * ((detector.getFocusY() - (imageLocation[1] - viewLocation[1])) / (imageSize.y * scale) - 0.5f);
		zoomLayout.setTranslationX(px);
		zoomLayout.setTranslationY(py);
		return false;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		if (zoomLayout != null) {
			startScale = zoomLayout.getScaleX();
			imageSize.set(zoomLayout.getWidth(), zoomLayout.getHeight());
			return true;
		}
		return false;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
		// After a pinch, the image is refitted to cover the frame.
		fitCropInside();
	}

	/**
	 * Ignored until a config with a uri is set. The degrees are stored in the config and applied
	 * to the image view, then the image is refitted so it still covers the frame.
	 */
	public void setBitmapRotation(float number) {
		if(cropConfig == null || !cropConfig.isValid()) return;
		cropConfig.rotate = number;
		imageView.setRotation(number);
		fitCropInside();
	}

	@Override
	public ImageLoader getLoader() {
		// Looked up from the provider on every call.
		return ImageLoaderProvider.getLoader(this);
	}

	/**
	 * left, top, right and bottom are fractions of the fitted image rect, and ratio is the frame's
	 * width over height in pixels. rotate is in degrees and lockRatio keeps the ratio during
	 * corner drags.
	 */
	public static class CropConfig implements Serializable {
		private static final long serialVersionUID = 8788252719178882694L;
		public String uri;
		public float rotate;
		public float ratio = 1.0f;
		public boolean lockRatio;

		public CropConfig() {}

		public CropConfig(String inputUri, float ratio, boolean lockRatio) {
			this.uri = inputUri;
			this.ratio = ratio;
			this.lockRatio = lockRatio;
		}

		/**
		 * ref becomes ratio and lockReference becomes lockRatio; the edges come in left, top,
		 * right, bottom order.
		 */
		public CropConfig(String inputUri, float ref, boolean lockReference, float l, float t, float r, float b, float rot) {
			this.uri = inputUri;
			this.rotate = rot;
			this.ratio = ref;
			this.lockRatio = lockReference;
			this.left = l;
			this.right = r;
			this.top = t;
			this.bottom = b;

		}

		public float left;
		public float right;
		public float top;
		public float bottom;

		public void crop(float l, float t, float r, float b) {
			this.left = l;
			this.top = t;
			this.right = r;
			this.bottom = b;
		}

		public void crop(float l, float t, float r, float b, float rot) {
			crop(l, t, r, b);
			this.rotate = rot;
		}

		/**
		 * False for the default all-zero edges, which makes layoutImage compute a centred frame.
		 */
		public boolean isCropValid() {
			return left < right && top < bottom;
		}

		/**
		 * Only checks that the uri is non-empty.
		 */
		public boolean isValid() {
			return !TextUtils.isEmpty(uri);
		}

		@Override
		public String toString() {
			return "Config{" + "uri='" + uri + '\'' + ", rotate=" + rotate + ", ratio=" + ratio + ", lockRatio=" + lockRatio + ", left=" + left + ", right=" + right + ", top=" + top + ", bottom=" + bottom + '}';
		}
	}

}
