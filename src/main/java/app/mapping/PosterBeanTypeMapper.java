/*
 * Maps integer type codes to the BaseBean subclass for that kind of data, returning null for codes
 * it does not list.
 */
package app.mapping;

import cn.quavatro.core.bean.BaseBean;

import com.fenlazo.module.bean.ElementBean;
import com.fenlazo.module.bean.PosterBean;
import com.fenlazo.module.bean.PosterBucketBean;
import com.fenlazo.module.bean.PosterSource;
import com.fenlazo.module.bean.common.HeaderHintBean;
import com.fenlazo.module.bean.drawing.image.ImageBeanEx;
import com.fenlazo.module.bean.poster.PosterContributeBean;
import com.fenlazo.module.bean.resource.impl.ResourceImageBean;
import com.fenlazo.module.bean.resource.impl.ResourceLayerBean;
import com.fenlazo.module.bean.resource.impl.ResourceMaskingBean;
import com.fenlazo.module.bean.resource.impl.ResourceSVGBean;
import com.fenlazo.module.bean.resource.impl.ResourceTextureBean;

import app.data.KeyedLoader;

public class PosterBeanTypeMapper implements KeyedLoader<Integer,Class<? extends BaseBean>>{
    @Override
    public Class<? extends BaseBean> get(Integer key) {
        // A null key throws NullPointerException when the Integer is unboxed for the switch. Codes
        // 100, 102, 105 and 75 have bean classes here but no entry in CellTypeMapper. Code 61 maps
        // to ImageBeanEx here, while CellTypeMapper maps 61 to ElementSelectItemCell.
        switch (key){
            case 101:
                return PosterBean.class;
            case 100:
                return PosterSource.class;
            case 105:
                return PosterBucketBean.class;
            case 106:
                return PosterContributeBean.class;
            case 102:
                return ElementBean.class;
            case 72:
                return ResourceSVGBean.class;
            case 61:
                return ImageBeanEx.class;
            case 71:
                return ResourceImageBean.class;
            case 74:
                return ResourceTextureBean.class;
            case 73:
                return ResourceMaskingBean.class;
            case 75:
                return ResourceLayerBean.class;
            case 33:
                return HeaderHintBean.class;
        }
        // Unknown codes fall through to this null.
        return null;
    }
}
