/*
 * Single process-wide manager that loads ad platform adapters and serves splash, feed and reward
 * ads from them. init reads MediaConfig and keeps each adapter whose bit is set in the config's
 * platform mask and whose setup succeeds; every show method returns false until at least one
 * adapter was kept. A show call copies the platform keys configured for that ad type, picks one by
 * the type's tactic, and falls through the remaining keys until a platform accepts the load.
 * Splash and reward failures reported within 4 seconds of the first attempt retry the keys not yet
 * tried before the caller hears of them.
 */
package app.ad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import app.ad.media.OwnMediaAdapter;
import app.config.AppConfigs;
import app.core.AppContext;
import app.log.Logger;

import cn.quavatro.core.bean.core.MediaConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class AdManager {

    /**
     * Lazily created by getInstance and cleared by release; a new instance starts uninitialized
     * with fresh order counters.
     */
    private static AdManager instance;
    private MediaConfig config;

    /**
     * Keyed by AdPlatform.getKey, "m_" plus the platform id, so a key in a per-type config map is
     * only served when it equals such a key.
     */
    private final Map<String, AdPlatform> platforms = new HashMap<>();
    /**
     * Per ad type counters for the "order" tactic; they persist across show calls until release.
     */
    private final Map<String, Integer> orderCounters = new HashMap<>();
    /**
     * True once init kept at least one platform; while true, further init calls return at once.
     */
    private boolean ready = false;
    private boolean initializing = false;
    private Typeface font;

    /**
     * Consumes list by removing each key it tries, and the failure callback captures that same
     * list, so a retry only sees keys not yet tried. time is the start of the whole request and
     * passes unchanged through retries.
     */
    private boolean trySplash(Activity activity, List<String> list, long time, ViewGroup span, View skip, AdListener listener) {
        // Checks are repeated because this method is re-entered from failure callbacks, not only
        // from showSplash.
        if(!ready || null == activity || null == span || null == skip) {
            return false;
        }
        if(null == config.getSplash() || config.getSplash().size() < 1) {
            return false;
        }

        if(null == list || list.size() < 1) {
            return false;
        }

        // 增加失败重试 4秒
        if(list.size() == 1) {
            // With one key left it is tried without removal and with the caller's listener
            // unwrapped, so a failure from this last platform goes straight to the caller.
            String id = list.get(0);
            boolean result = false;
            if(platforms.containsKey(id) && platforms.get(id).checkConfig("splash", config.getSplash(id))) {
                result = platforms.get(id).loadSplash(activity, config.getSplash(id), span,skip,listener);
            }
            return result;
        }

        // Tactic for this ad type; "random", "order" or anything else, as handled in pickIndex.
        String scheme = config.getTactics("splash");
        // Example with keys [a, b, c], tactic "order" and a fresh counter: the counter becomes 1,
        // 1 % 3 = 1, so b is removed and tried first, leaving [a, c].
        String id = list.remove(pickIndex(scheme, "splash", list.size()));
        boolean result = false;
        while(true) {
            // 找到id对应的平台配置,尝试广告开启
            if(platforms.containsKey(id)) {
                // checkConfig short-circuits, so loadSplash runs only for a config the platform
                // accepts; the proxy lets a later onFailed be intercepted.
                result = platforms.get(id).checkConfig("splash", config.getSplash(id))
                        && platforms.get(id).loadSplash(activity, config.getSplash(id), span, skip,new AdListenerProxy(listener){
                    @Override
                    public void onFailed(int i, String msg) {
                        Logger.error("onMediaFailed:" + msg);
                        // Measured from the original request: a failure 3 s in retries the
                        // remaining keys, one 5 s in is forwarded. If the retry starts another
                        // platform, this failure is never forwarded.
                        if(System.currentTimeMillis() - time < 4000L && trySplash(activity,list,time,span,skip,listener)) {
                            return;
                        }
                        // Forwards the failure and clears this proxy's listener.
                        super.onFailed(i,msg);
                    }
                });
                // Stop at the first platform whose load call returns true; unknown keys and
                // refused loads fall through to the next key.
                if (result) {
                    break;
                }
            }
            // 没有剩余的平台可以尝试,退出
            if (list.size() < 1) {
                break;
            }
            id = list.remove(pickIndex(scheme, "splash", list.size()));
        }
        return result;
    }

    /**
     * Same key selection and 4-second retry as trySplash, applied to reward ads with the "reward"
     * tactic and counter; this retry callback does not log.
     */
    private boolean tryReward(Activity activity, List<String> list, long time, boolean sound, AdRewardListener listener) {
        if(!ready || null == activity) {
            return false;
        }
        if(null == list || list.size() < 1) {
            return false;
        }

        // 增加失败重试 4秒
        if(list.size() == 1) {
            String id = list.get(0);
            boolean result = false;
            if(platforms.containsKey(id) && platforms.get(id).checkConfig("reward", config.getReward(id))) {
                result = platforms.get(id).loadReward(activity, config.getReward(id),sound, listener);
            }
            return result;
        }

        String scheme = config.getTactics("reward");
        String id = list.remove(pickIndex(scheme, "reward", list.size()));
        boolean result = false;
        while(true) {
            // 找到id对应的平台配置,尝试广告开启
            if(platforms.containsKey(id)) {
                result = platforms.get(id).checkConfig("reward", config.getReward(id))
                        && platforms.get(id).loadReward(activity, config.getReward(id),sound, new AdListenerProxy(listener){
                    @Override
                    public void onFailed(int i, String msg) {
                        if(System.currentTimeMillis() - time < 4000L && tryReward(activity,list,time,sound,listener)) {
                            return;
                        }
                        super.onFailed(i,msg);
                    }
                });
                if (result) {
                    break;
                }
            }
            // 没有剩余的平台可以尝试,退出
            if (list.size() < 1) {
                break;
            }
            id = list.remove(pickIndex(scheme, "reward", list.size()));
        }
        return result;
    }

    /**
     * Copies the map's keys, in its iteration order, into a new mutable list that the show paths
     * consume by removal; a null map gives null.
     */
    private List<String> keysOf(Map map) {
        if(null == map) {
            return null;
        }
        List list = new ArrayList<>();
        for (Object key : map.keySet()) {
            list.add(key);
        }
        return list;
    }

    /**
     * "random" draws uniformly from 0 to size - 1, "order" cycles through positions via the
     * per-type counter, and any other or null tactic returns 0, the first remaining key. size must
     * be positive; callers only pick from non-empty lists.
     */
    private int pickIndex(String scheme, String type, int size) {
        int index = 0;
        if ("random".equals(scheme)) {
            Random randGenerator = new Random();
            index = randGenerator.nextInt(size);
        } else if ("order".equals(scheme)) {
            index = nextOrderIndex(type) % size;
        }
        return index;
    }

    /**
     * Pre-increments, so the first value for a type is 1, then 2, 3 and so on.
     */
    private int nextOrderIndex(String key) {
        int v = orderCounters.containsKey(key) ? orderCounters.get(key) : 0;
        orderCounters.put(key, ++v);
        return v;
    }

    private void releasePlatforms() {
        // Cleared too, so a later getFont loads the asset again.
        font = null;
        if (platforms.size() > 0) {
            for (Map.Entry<String, AdPlatform> item : platforms.entrySet()) {
                item.getValue().destroy();
            }
            platforms.clear();
        }
    }

    /**
     * Instantiates each given class, keeps those enabled by the config's platform mask that set up
     * successfully, and sets ready from the result.
     */
    private void initPlatforms(Context context,Class<? extends AdPlatform>... platform) {
        // Disabled status or a zero mask skips everything, leaving ready false.
        if(null == config || !config.isStatus() || config.getPlatform() == 0) {
            return;
        }
        for (Class item : platform) {
            AdPlatform adPlatform = null;
            try {
                // Needs an accessible no-argument constructor; a failure is printed and that class
                // skipped.
                adPlatform = (AdPlatform) item.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Mask check example: mask 3 with platform id 2 gives 3 & 2 = 2, kept; id 4 gives 0,
            // skipped. setup only runs after the mask matches, with the config stored under the
            // platform's key.
            if (null != adPlatform && (config.getPlatform() & adPlatform.getPlatformId()) == adPlatform.getPlatformId() &&
                    adPlatform.setup(context, config.getConfig(adPlatform.getKey()))) {
                // Platforms with the same id share a key, so a later one replaces an earlier one.
                platforms.put(adPlatform.getKey(), adPlatform);
            }
        }
        ready = platforms.size() > 0 ? true : false;
    }

    /**
     * Static entry into the private retry logic on a given manager; the list passed in is consumed
     * by removal.
     */
    public static boolean showSplashOn(AdManager manager,Activity activity, List list, long time, ViewGroup span, View skip, AdListener listener) {
        return manager.trySplash(activity,list,time,span,skip,listener);
    }

    public static boolean showRewardOn(AdManager manager,Activity activity, List list, long time, boolean sound,AdRewardListener listener) {
        return manager.tryReward(activity,list,time,sound,listener);
    }

    /**
     * Destroys every adapter and drops the instance, so the next getInstance returns a manager
     * that needs init again.
     */
    public static void release() {
        if (null != instance) {
            instance.releasePlatforms();
            instance = null;
        }
    }


    public static AdManager getInstance() {
        if (null == instance) {
            instance = new AdManager();
        }
        return instance;
    }

    /**
     * Loads fonts/media.ttf from app assets once and caches it; a failure is swallowed and leaves
     * font null, so each later call tries again.
     */
    public Typeface getFont() {
        if(null == font) {
            try {
                font = Typeface.createFromAsset(AppContext.getContext().getAssets(), "fonts/media.ttf");
            } catch (Exception e) {}
        }
        return font;
    }

    /**
     * Same guards as init, checked first so the class lookups are skipped when init would return
     * anyway.
     */
    public void initDefault(Context context) {
        if (ready || initializing || context == null) {
            return;
        }
        // Platform classes are loaded by name, and absent ones are skipped. OwnMediaAdapter is
        // always added last.
        String[] list = new String[]{"cn.quavatro.media.tt.TTMediaPlatform","cn.quavatro.media.gdt.GDTMediaPlatform"};
        List<Class<? extends AdPlatform>> classes = new ArrayList<>();
        for (String item: list) {
            try {
                // Class.forName throws for an absent class, which the catch below handles.
                Class claxx = Class.forName(item);
                if(null != claxx) {
                    classes.add(claxx);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        classes.add(OwnMediaAdapter.class);
        init(context, classes.toArray(new Class[classes.size()]));
    }

    /**
     * Loads MediaConfig and sets up the given platform classes; it does nothing once ready, while
     * already initializing, or for a null context.
     */
    public void init(Context context, Class<? extends AdPlatform>... platform) {
        if (ready || initializing || context == null) {
            return;
        }
        // Set for the duration of setup so a nested call returns instead of re-entering.
        initializing = true;
        try {
            // AppConfigs substitutes a default MediaConfig when none is cached; an exception here
            // leaves config as it was.
            this.config = AppConfigs.getMediaConfig();
        } catch (Exception e) {}
        if (null != this.config) {
            initPlatforms(context,platform);
        }
        // Cleared after setup, so a later call can retry init when no platform was kept.
        initializing = false;
    }

    /**
     * ready can only be true after config was loaded, so the short-circuit keeps config from being
     * read before then.
     */
    public boolean isEnabled() {
        return ready && config.isStatus();
    }



    /**
     * Same key selection as the other show methods under the "feed" tactic, but with no retry: the
     * caller's listener goes straight to the platform and size is forwarded unchanged.
     */
    public boolean showFeed(Context context, ViewGroup span, Map<String, Integer> size, AdListener listener) {
        if(!ready || null == context  || null == span) {
            return false;
        }
        if(null == config.getFeed() || config.getFeed().size() < 1) {
            return false;
        }

        List<String> list = keysOf(config.getFeed());
        if(null == list || list.size() < 1) {
            return false;
        }

        if(list.size() == 1) {
            String id = list.get(0);
            boolean result = false;
            if(platforms.containsKey(id) && platforms.get(id).checkConfig("feed", config.getFeed(id))) {
                result = platforms.get(id).loadFeed(context, config.getFeed(id), span,size,listener);
            }
            return result;
        }


        String scheme = config.getTactics("feed");
        String id = list.remove(pickIndex(scheme, "feed", list.size()));
        boolean result = false;
        while(true) {
            // 找到id对应的平台配置,尝试广告开启
            if(platforms.containsKey(id)) {
                result = platforms.get(id).checkConfig("feed", config.getFeed(id))
                        && platforms.get(id).loadFeed(context, config.getFeed(id), span, size,listener);
                if (result) {
                    break;
                }
            }
            // 没有剩余的平台可以尝试,退出
            if (list.size() < 1) {
                break;
            }
            id = list.remove(pickIndex(scheme, "feed", list.size()));
        }
        return result;
    }

    /**
     * Starts the 4-second retry window now and hands tryReward a fresh key list to consume.
     */
    public boolean showReward(Activity activity, boolean sound,AdRewardListener listener) {
        if(!ready || null == activity) {
            return false;
        }
        if(null == config.getReward() || config.getReward().size() < 1) {
            return false;
        }

        return this.tryReward(activity,keysOf(config.getReward()),System.currentTimeMillis(),sound,listener);
    }

    /**
     * Starts the 4-second retry window now and hands trySplash a fresh key list to consume.
     */
    public boolean showSplash(Activity activity, ViewGroup span, View skip, AdListener listener) {
        if(!ready || null == activity || null == span || null == skip) {
            return false;
        }
        if(null == config.getSplash() || config.getSplash().size() < 1) {
            return false;
        }
        return this.trySplash(activity,keysOf(config.getSplash()),System.currentTimeMillis(),span,skip,listener);
    }



    /**
     * Does nothing unless isEnabled; otherwise asks each kept platform to prepare the ad types it
     * has usable config for.
     */
    public void preload(Context context) {
        if(!isEnabled()) {
            return;
        }
        // 检查预加载
        for(Map.Entry<String, AdPlatform> item: platforms.entrySet()) {
            String id = item.getKey();
            AdPlatform platform = item.getValue();
            // Shadows the config field, which is reached through this.config below.
            HashMap<String,String> config;
            config = this.config.getSplash(id);
            if(null != config && platform.checkConfig("splash", config)) {
                // A type is passed to show only when this platform has an entry for it that passes
                // checkConfig.
                platform.show(context,"splash", config);
            }
            config = this.config.getFeed(id);
            if(null != config && platform.checkConfig("feed", config)) {
                platform.show(context,"feed", config);
            }
            config = this.config.getReward(id);
            if(null != config && platform.checkConfig("reward", config)) {
                platform.show(context,"reward", config);
            }
        }
    }

    /**
     * Forwards a non-empty user id to every kept platform; ignored when disabled or the id is
     * empty.
     */
    public void setUserId(String s) {
        if(!isEnabled() || TextUtils.isEmpty(s) || platforms.size() < 1) {
            return;
        }
        for(Map.Entry<String, AdPlatform> item: platforms.entrySet()) {
            item.getValue().setUserId(s);
        }
    }
}
