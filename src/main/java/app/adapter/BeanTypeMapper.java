/*
 * Maps an integer type code to a BaseBean subclass: 20 gives BannerBean, 10 gives ImageBean, and
 * any other code gives null.
 */
package app.adapter;

import cn.quavatro.core.bean.BaseBean;
import cn.quavatro.core.bean.banner.BannerBean;
import cn.quavatro.core.bean.common.ImageBean;

import app.data.KeyedLoader;

public class BeanTypeMapper implements KeyedLoader<Integer, Class<? extends BaseBean>> {

    @Override
    public Class<? extends BaseBean> get(Integer key) {

        // A null key throws NullPointerException when it is unboxed here.
        int type=key;
        switch (type) {
            case 20:
                return BannerBean.class;
            case 10:
                return ImageBean.class;
        }
        return null;
    }
}
