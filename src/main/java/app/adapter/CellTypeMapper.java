/*
 * Maps an integer type code to the ItemCell subclass that renders it: 20 gives BannerItemCell, 10
 * gives ImageItemCell and 9 gives FooterItemCell.
 */
package app.adapter;

import cn.quavatro.core.component.cell.BannerItemCell;
import cn.quavatro.core.component.cell.FooterItemCell;
import cn.quavatro.core.component.cell.ImageItemCell;
import cn.quavatro.core.widget.adapter.cell.ItemCell;

import app.data.KeyedLoader;

public class CellTypeMapper implements KeyedLoader<Integer, Class<? extends ItemCell>> {

    @Override
    public Class<? extends ItemCell> get(Integer key) {

        // A null key throws NullPointerException on unboxing, and an unknown code falls through to
        // null.
        int type=key;
        switch (type) {
            case 20:
                return BannerItemCell.class;
            case 10:
                return ImageItemCell.class;
            case 9:
                return FooterItemCell.class;
        }
        return null;
    }
}
