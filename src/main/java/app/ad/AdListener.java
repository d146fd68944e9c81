/*
 * Callbacks an ad reports by numeric id: countdown ticks, shown, completion, failure and countdown
 * end.
 */
package app.ad;

public interface AdListener {
    void onTick(int id,long u);
    void onShown(int id);
    void onCompleted(int id,boolean success);
    void onFailed(int id,String msg);

    /**
     * 倒计时结束时回调
     */
    void onFinish2(int id);
}
