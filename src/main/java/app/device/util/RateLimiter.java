/*
 * Throttles an action to once per interval, 2000 ms by default.
 */
package app.device.util;

public class RateLimiter {

    private long interval;
    /** 上一次执行的时间 */
    private long lastTime = 0;
    public RateLimiter(){
        this.interval=2000;
    }
    /**
     * 限制指定间隔实现一次操作
     * @param interval 间隔时间 单位毫秒
     * */
    public RateLimiter(long interval){
        this.interval=interval;
    }

    /**
     * 是否在间隔时间内
     * @return 在间隔时间内为真
     * */
    public boolean isTooSoon(){
        long current = System.currentTimeMillis();
        // Blocked calls leave lastTime alone, so the window runs from the last allowed call.
        // lastTime starts at 0, so the first call passes.
        if (current - lastTime < interval) {
            return true; // 在时间间隔内触发多次，阻止操作
        }else {
            lastTime = current; // 更新上一次执行的时间
        }
        return  false;
    }
}
