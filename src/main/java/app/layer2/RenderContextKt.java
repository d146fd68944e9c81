/*
 * Parent-forwarding bodies for the RenderContext defaults. At a root with no parent, text comes
 * back unchanged, overlays are dropped, scale is 1 and property matches are false. getDensity
 * returns 1 for any renderer.
 */
package app.layer2;

import app.message.Command;

public final class RenderContextKt {
    public static String resolveString(RenderContext renderer, String text){
        return renderer.getParent() != null ? renderer.getParent().resolveString(text) : text;
    }

    public static void setOverlay(RenderContext renderer, Command overlay){
        if(renderer.getParent() != null){
            renderer.getParent().setOverlay(overlay);
        }
    }

    public static float getScale(RenderContext renderer){
        return renderer.getParent() != null ? renderer.getParent().getScale() : 1f;
    }

    public static boolean matchesProperty(RenderContext renderer, String property, String value){
        return renderer.getParent() != null && renderer.getParent().matchesProperty(property, value);
    }

    public static float getDensity(RenderContext renderer){
        return 1f;
    }
}
