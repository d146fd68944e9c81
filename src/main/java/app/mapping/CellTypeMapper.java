/*
 * Maps integer view-type codes to the ItemCell class that renders them, returning null for any
 * code not listed.
 */
package app.mapping;

import cn.quavatro.core.widget.adapter.cell.ItemCell;

import com.fenlazo.module.cell.common.HeaderHintItemCell;
import com.fenlazo.module.cell.common.ImageMenuItemCell;
import com.fenlazo.module.cell.poster.ElementSelectItemCell;
import com.fenlazo.module.cell.poster.PosterContributeItemCell;
import com.fenlazo.module.cell.poster.PosterItemCell;
import com.fenlazo.module.cell.poster.PosterSelectItemCell;
import com.fenlazo.module.cell.resource.ResourceMaskingItemCell;
import com.fenlazo.module.cell.resource.ResourceSVGItemCell;
import com.fenlazo.module.cell.resource.select.ResourceImageSelectItemCell;

import app.cell.preview.ImagePreviewCell;
import app.cell.preview.TexturePreviewCell;
import app.data.KeyedLoader;

public class CellTypeMapper implements KeyedLoader<Integer, Class<? extends ItemCell>> {
    @Override
    public Class<? extends ItemCell> get(Integer key) {
        // Switching on the Integer unboxes it, so a null key throws NullPointerException. Several
        // codes match PosterBeanTypeMapper: 72 gives ResourceSVGItemCell here and ResourceSVGBean
        // there. Codes 34, 60 and 81 have a cell here but no bean type there.
        switch (key){
            case 101:
                return PosterItemCell.class;
            case 33:
                return HeaderHintItemCell.class;
            case 34:
                return ImageMenuItemCell.class;
            case 60:
                return PosterSelectItemCell.class;
            case 61:
                return ElementSelectItemCell.class;
            case 72:
                return ResourceSVGItemCell.class;
            case 71:
                return ImagePreviewCell.class;
            case 81:
                return ResourceImageSelectItemCell.class;
            case 74:
                return TexturePreviewCell.class;
            case 73:
                return ResourceMaskingItemCell.class;
            case 106:
                return PosterContributeItemCell.class;
        }
        // Every unlisted code ends here, so callers must handle a null class.
        return null;
    }
}
