/*
 * Image layer whose type is "background". Its sized constructors place it at the origin over the
 * given width and height, and put "background" in the property when it is null or empty.
 */
package app.design.layer;

import android.text.TextUtils;

public class BackgroundElement extends ImageElement {

    private static final long serialVersionUID = -6328327527026782670L;

    public BackgroundElement() {
        super("background");
    }

    public BackgroundElement(float width, float height) {
        super("background");
        setProperty("background");
        resize(0, 0, width, height);
    }

    public BackgroundElement(ImageElement ele, float width, float height) {
        super("background", ele);
        resize(0, 0, width, height);
        // A property already present after building from ele is kept; TextUtils.isEmpty is true
        // for both null and "".
        if (TextUtils.isEmpty(getProperty())) {
            setProperty("background");
        }
    }

    @Override
    public String getSubname() {
        return "背景层";
    }
}
