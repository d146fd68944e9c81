/*
 * Declares the callbacks a pull-to-refresh header implementation provides, plus a mutable
 * RefreshParams holder for its settings. The interface carries no behavior itself: the state
 * values are byte constants and every method is left to implementers.
 */
package app.widget.pull;

import android.view.View;

/**
 * 下拉处理
 */
public interface PullHandler {


    /**
     * States run from 1 to 5 in the order none, pulling, ready, refreshing, done; each later
     * constant is derived from STATE_NONE, so changing it shifts all of them.
     */
    byte STATE_NONE = 1;
    byte STATE_PULLING = STATE_NONE + 1;
    byte STATE_READY = STATE_NONE + 2;
    byte STATE_REFRESHING = STATE_NONE + 3;
    byte STATE_DONE = STATE_NONE + 4;

    RefreshParams getRefreshParamConfig();

    void resetView(View header);

    void onPull(View header, int state, float delta, float trigger, float max, float fill, float offset);

    boolean canRefresh(View content);

    void setRefreshing(View header, boolean show);

    /**
     * Plain settings holder: setters store values unchecked, and the no-argument constructor
     * leaves every field at zero.
     */
    class RefreshParams {

        private int type;
        private float pullFactor;
        private float triggerDistance;
        private float maxDistance;
        private int gravity;
        private int duration;

        public RefreshParams() {
        }

        /**
         * Arguments map one to one onto the fields in the order listed, so swapping two float
         * arguments still compiles.
         */
        public RefreshParams(int type, float pullFactor, float triggerDistance, float maxDistance, int gravity, int duration) {
            this.type = type;
            this.pullFactor = pullFactor;
            this.triggerDistance = triggerDistance;
            this.maxDistance = maxDistance;
            this.gravity = gravity;
            this.duration = duration;
        }

        public int getDuration() {
            return duration;
        }

        public int getGravity() {
            return gravity;
        }

        public float getPullFactor() {
            return pullFactor;
        }

        public float getTriggerDistance() {
            return triggerDistance;
        }

        public int getType() {
            return type;
        }

        public float getMaxDistance() {
            return maxDistance;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public void setGravity(int gravity) {
            this.gravity = gravity;
        }

        public void setPullFactor(float pullFactor) {
            this.pullFactor = pullFactor;
        }

        public void setTriggerDistance(float triggerDistance) {
            this.triggerDistance = triggerDistance;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setMaxDistance(float maxDistance) {
            this.maxDistance = maxDistance;
        }
    }
}
