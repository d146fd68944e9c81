// Stand-in for the RenderScript runtime, which Robolectric (the host here) runs without computing anything: a plain
// Robolectric shadow that makes RenderScript unavailable, as on a device without its runtime, so creating it throws
// RSRuntimeException and the app's blur takes its own FastBlur fallback. Registered for every run in
// src/test/resources/robolectric.properties.
package com.fenlazo.host;

import android.content.Context;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(RenderScript.class)
public class ShadowRenderScript {

    @Implementation
    protected static RenderScript create(Context context) {
        throw new RSRuntimeException("no RenderScript runtime on this host");
    }
}
