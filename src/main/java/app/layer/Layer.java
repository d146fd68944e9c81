/*
 * Holds the geometry, appearance flags and naming data shared by every layer kind, serialized with
 * Gson under short keys and also Java-serializable. Subclasses supply text content through
 * getContentValue and setContentValue, and may widen contain, isValid, offset, scale and
 * setRotation. Geometry is an x/y origin with a width and height. Padding shrinks the content box,
 * and the four-value background rounding array is clamped against the size when set and is scaled
 * along with the layer.
 */
package app.layer;

import com.google.gson.annotations.SerializedName;

import app.style.ShaderSpec;

import java.io.Serializable;

public abstract class Layer implements Serializable {

	private static final long serialVersionUID = 8911374556305162189L;
	/**
	 * Kind tag, set once by the constructor; the subclasses shown pass fixed values such as
	 * "group" and "select".
	 */
	@SerializedName("ct")
	private final String cate;
	@SerializedName("n")
	private String name;
	@SerializedName("sn")
	private String subname;
	@SerializedName("p")
	private String property;
	@SerializedName("rel")
	private String relation;
	@SerializedName("x")
	private float x;
	@SerializedName("y")
	private float y;
	@SerializedName("w")
	private float w;
	@SerializedName("h")
	private float h;
	@SerializedName("r")
	private float rotation;
	@SerializedName("a")
	private float alpha = 1f;
	@SerializedName("lk")
	private boolean lock = false;
	@SerializedName("di")
	private boolean disabled = false;
	@SerializedName("vi")
	private boolean visible = true;
	@SerializedName("ls")
	private boolean lockScale = false;
	@SerializedName("b")
	private int background;
	/**
	 * Corner radii in the order of setBackgroundRounding's parameters; getBackgroundRounding and
	 * setBackgroundRounding replace a null or wrong-length array with four zeros.
	 */
	@SerializedName("brd")
	private float[] background_rounding = new float[] {0, 0, 0, 0};
	@SerializedName("sh")
	private ShaderSpec shader;
	@SerializedName("fx")
	private boolean flipX;
	@SerializedName("fy")
	private boolean flipY;
	@SerializedName("pd")
	private float padding = 0;

	public Layer(String cate) {
		this.cate = cate;
		getCate();
	}

	/**
	 * Copies every field of l except the kind, which comes from cate. The rounding array is cloned
	 * so corner edits on one layer don't reach the other, and the shader is replaced by its
	 * clone(). A null l leaves the field defaults.
	 */
	public Layer(String cate, Layer l) {
		this(cate);
		if (l != null) {
			name = l.name;
			subname = l.subname;
			property = l.property;
			relation = l.relation;
			x = l.x;
			y = l.y;
			w = l.w;
			h = l.h;
			rotation = l.rotation;
			alpha = l.alpha;
			lock = l.lock;
			disabled = l.disabled;
			visible = l.visible;
			lockScale = l.lockScale;
			background = l.background;
			background_rounding = l.background_rounding == null ? null : l.background_rounding.clone();
			shader = l.shader != null ? l.shader.clone() : null;
			flipX = l.flipX;
			flipY = l.flipY;
			padding = l.padding;
		}
	}

	public float getAlpha() {
		return alpha;
	}

	public int getBackground() {
		return background;
	}

	/**
	 * Repairs a null or wrong-length array before returning it; the live array is returned, so
	 * writes through it change this layer.
	 */
	public float[] getBackgroundRounding() {
		if (background_rounding == null || background_rounding.length != 4) {
			background_rounding = new float[] {0, 0, 0, 0};
		}
		return background_rounding;
	}

	public abstract String getContentValue();

	public String getCate() {
		return cate;
	}

	public float getCenterX() {
		return x + w / 2f;
	}

	public float getCenterY() {
		return y + h / 2f;
	}

	/**
	 * The content box is the size minus padding on both sides, floored at zero: h=10 with padding
	 * 8 gives max(0, 10-16)=0.
	 */
	public float getContentH() {
		return Math.max(0, h - padding * 2);
	}

	public float getContentW() {
		return Math.max(0, w - padding * 2);
	}

	public float getH() {
		return h;
	}

	public String getName() {
		return name;
	}

	public float getPadding() {
		return padding;
	}

	public String getProperty() {
		return property;
	}

	public String getRelation() {
		return relation;
	}

	public float getRotation() {
		return rotation;
	}

	public ShaderSpec getShader() {
		return shader;
	}

	public String getSubname() {
		return subname;
	}

	public float getW() {
		return w;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	/**
	 * True only when all four corners are positive; a null array is first replaced with zeros,
	 * which then yields false.
	 */
	public boolean isBackgroundRoundingValid() {
		if (background_rounding == null) {
			background_rounding = new float[] {0, 0, 0, 0};
		}
		return background_rounding[0] > 0 &&
				background_rounding[1] > 0 &&
				background_rounding[2] > 0 &&
				background_rounding[3] > 0;
	}

	public boolean isDisabled() {
		return disabled;
	}

	public boolean isFlipX() {
		return flipX;
	}

	public boolean isFlipY() {
		return flipY;
	}

	public boolean isLock() {
		return lock;
	}

	public boolean isLockScale() {
		return lockScale;
	}

	public boolean isValid() {
		return true;
	}

	/**
	 * Base identity check; SelectionGroup overrides it to search its members.
	 */
	public boolean contain(Layer l) {
		return this == l;
	}

	public boolean isVisible() {
		return visible;
	}

	public void offset(float dx, float dy) {
		x += dx;
		y += dy;
	}

	/**
	 * Width and height are end minus start without clamping, so corners given in reverse order
	 * produce negative sizes.
	 */
	public void rect(float startX, float startY, float endX, float endY) {
		x = startX;
		y = startY;
		w = endX - startX;
		h = endY - startY;
	}

	public void resize(float x, float y, float w, float h) {
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
	}

	public void scale(float scale) {
		scale(scale, scale);
	}

	/**
	 * Position and height follow their own axis, but padding and all four corner radii scale by
	 * scaleX only.
	 */
	public void scale(float scaleX, float scaleY) {
		x *= scaleX;
		w *= scaleX;
		y *= scaleY;
		h *= scaleY;
		padding *= scaleX;
		if (background_rounding != null) {
			background_rounding[0] *= scaleX;
			background_rounding[1] *= scaleX;
			background_rounding[2] *= scaleX;
			background_rounding[3] *= scaleX;
		}
	}

	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}

	public void setBackground(int background) {
		this.background = background;
	}

	/**
	 * Each corner is capped by the width minus one neighbouring corner and the height minus
	 * another, then floored at zero. Slots 1 to 3 read already clamped earlier slots, so the order
	 * matters. With w=100, h=50 and all inputs 40: [0]=min(40,60,10)=10, [1]=min(40,90,10)=10,
	 * [2]=min(40,60,40)=40, [3]=min(40,60,40)=40.
	 */
	public void setBackgroundRounding(float br_tl, float br_tr, float br_br, float br_bl) {
		if (background_rounding == null || background_rounding.length != 4) {
			background_rounding = new float[] {0, 0, 0, 0};
		}
		background_rounding[0] = Math.max(0, Math.min(br_tl, Math.min(w - br_tr, h - br_bl)));
		background_rounding[1] = Math.max(0, Math.min(br_tr, Math.min(w - background_rounding[0], h - br_br)));
		background_rounding[2] = Math.max(0, Math.min(br_br, Math.min(w - br_bl, h - background_rounding[1])));
		background_rounding[3] = Math.max(0, Math.min(br_bl, Math.min(w - background_rounding[2], h - background_rounding[0])));
	}

	public abstract void setContentValue(String text);

	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}

	public void setFlipX(boolean flip) {
		flipX = flip;
	}

	public void setFlipY(boolean flip) {
		flipY = flip;
	}

	public void setH(float h) {
		this.h = h;
	}

	public void setLock(boolean lock) {
		this.lock = lock;
	}

	public void setLockScale(boolean ls) {
		lockScale = ls;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPadding(float padding) {
		this.padding = padding;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	/**
	 * Stores the relation with surrounding whitespace trimmed; null stays null.
	 */
	public void setRelation(String relation) {
		this.relation = relation == null ? null : relation.trim();
	}

	public void setRotation(float rotation) {
		this.rotation = rotation;
	}

	public void setShader(ShaderSpec shader) {
		this.shader = shader;
	}

	public void setSubname(String subname) {
		this.subname = subname;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setW(float w) {
		this.w = w;
	}

	public void setX(float x) {
		this.x = x;
	}

	public void setY(float y) {
		this.y = y;
	}

	public boolean visible() {
		return visible;
	}
}
