/*
 * Reports a double click when the same key arrives twice within 1000 ms. A hit resets state, so a
 * third click starts a new pair.
 */
package app.drawing.panel.style;

import android.text.TextUtils;

public class DoubleClickGuard {

    private String lastKey = "none";
    private long lastTime = 0;

    public boolean isDoubleClick(String key){
        long clickTime = System.currentTimeMillis();
        if(!TextUtils.equals(lastKey,key)
                || clickTime - lastTime >= 1000){
            lastKey = key;
            lastTime = clickTime;
            return false;
        }
        lastKey = "none";
        lastTime = 0;
        return true;
    }


}
