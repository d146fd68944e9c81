/*
 * Lazily created singleton that turns numeric ids or classes into ItemCell instances. Ids are
 * resolved to classes through loaders that the application registers on first use. Instances are
 * fetched from, or added to, the inherited cache keyed by class name.
 */
package app.list.cell;

import cn.quavatro.core.BaseApplication;
import cn.quavatro.core.widget.adapter.cell.ItemCell;

import app.data.KeyedLoader;
import app.cache.store.WeakMemoryCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 列表单元格工厂
 */
public class ItemCellFactory extends WeakMemoryCache<String, ItemCell> {

    private static volatile ItemCellFactory instance = null;
    private List<KeyedLoader<Integer, Class<? extends ItemCell>>> cellClasses = null;

    private ItemCellFactory() {
    }

    /**
     * Clears the cache and drops the singleton; the next getInstance builds a new one, whose
     * loaders are registered again on its first createCell.
     */
    public static void reset() {
        if(instance != null){
            instance.clear();
        }
        instance = null;
    }

    public static ItemCellFactory getInstance() {
        if (instance == null) {
            synchronized (ItemCellFactory.class) {
                if(instance == null) {
                    instance = new ItemCellFactory();
                }
            }
        }
        return instance;
    }

    public ItemCell createCell(int index){
        if(cellClasses == null){
            cellClasses = Collections.synchronizedList(new ArrayList<>());
            BaseApplication.getInstance().registerCellTypes(cellClasses);
        }
        Class cellClass = null;
        // Loaders are asked in registration order and the first non-null class wins; if none knows
        // the id, null is returned, which addCell ignores.
        for(KeyedLoader<Integer, Class<? extends ItemCell>> loader : cellClasses){
            if(loader == null){
                continue;
            }
            cellClass = loader.get(index);
            if(cellClass != null){
                break;
            }
        }

        if(cellClass == null){
            return null;
        }

        return createCellOf(cellClass);
    }

    public ItemCell createCellOf(Class<? extends ItemCell> clazz){
        return getOrCreate(clazz.getName(), clazz);
    }
}
