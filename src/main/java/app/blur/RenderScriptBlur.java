/*
 * Runs the platform's intrinsic blur on a copy of the pixels held in script memory, then writes
 * the result back over the same bitmap, which is also the return value.
 */
package app.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

/**
 * Blurs the bitmap in place with ScriptIntrinsicBlur (radius 1..25). Any failure of the runtime is
 * reported as RSRuntimeException, on which callers fall back to FastBlur.
 */
public class RenderScriptBlur {

    public static Bitmap blur(Context context, Bitmap bitmap, int radius) throws RSRuntimeException {
        RenderScript rs = null;
        try {
            rs = RenderScript.create(context);
            Allocation input = Allocation.createFromBitmap(rs, bitmap, Allocation.MipmapControl.MIPMAP_NONE,
                    Allocation.USAGE_SCRIPT);
            Allocation output = Allocation.createTyped(rs, input.getType());
            ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            blur.setInput(input);
            // The intrinsic accepts only radii above 0 and up to 25, so 0 becomes 1 and 40 becomes
            // 25.
            blur.setRadius(Math.max(1, Math.min(radius, 25)));
            blur.forEach(output);
            output.copyTo(bitmap);
            return bitmap;
        } catch (RSRuntimeException e) {
            throw e;
        } catch (Throwable e) {
            throw new RSRuntimeException(String.valueOf(e));
        } finally {
            // The RenderScript context is destroyed whether the blur succeeds or fails.
            if (rs != null) {
                rs.destroy();
            }
        }
    }
}
