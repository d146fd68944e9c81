/*
 * Wraps an AdListener as an AdRewardListener and forwards each callback while it still holds the
 * listener. After onFailed or onFinish2 has been forwarded, the reference is dropped, so every
 * later callback of any kind is ignored. AdManager subclasses it to intercept onFailed for its
 * retries.
 */
package app.ad;

public class AdListenerProxy implements AdRewardListener {

    private AdListener listener;

    public AdListenerProxy(AdListener listener) {
        this.listener = listener;
    }

    @Override
    public void onTick(int id,long u) {
        if(null != listener) {
            this.listener.onTick(id,u);
        }
    }

    @Override
    public void onShown(int id) {
        if(null != listener) {
            this.listener.onShown(id);
        }
    }


    @Override
    public void onCompleted(int id, boolean success) {
        if(null != listener) {
            this.listener.onCompleted(id,success);
        }
    }

    @Override
    public void onFailed(int id, String msg) {
        if(null != listener) {
            this.listener.onFailed(id,msg);
            // Cleared so the wrapped listener hears about a failure at most once.
            listener = null;
        }
    }

    @Override
    public void onFinish2(int id) {
        if(null != listener) {
            this.listener.onFinish2(id);
            listener = null;
        }
    }

    /**
     * 非AdRewardListener的监听不做处理
     */
    @Override
    public boolean showAdWith(int id, int count, AdHandle handle) {
        // Only a wrapped AdRewardListener can answer; a plain AdListener, or none, yields false.
        if(null != this.listener && this.listener instanceof  AdRewardListener) {
            return ((AdRewardListener) listener).showAdWith(id,count,handle);
        }
        return false;
    }
}
