package data.loader;

import java.util.List;

/**
 * 数据加载监听
 */
public interface DataLoaderListener {

    /**
     * 错误
     */
    void onError(String key,boolean refresh,int errorCode,String errorMsg);

    /**
     * 收到扩展信息
     */
    void onExtend(String key, Object extend);

    /**
     * 数据
     */
    void onData(String key,boolean refresh,boolean hasMore,List header,List data);

    /**
     * 没有数据
     */
    void onEmpty(String key,boolean refresh);
}
