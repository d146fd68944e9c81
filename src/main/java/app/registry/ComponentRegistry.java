/*
 * Keeps one lazily created ResourceCache per class, keyed by class name, inside a lazily created
 * singleton. get builds the instance through the no-argument constructor on the first request and
 * returns the cached one afterwards. reset clears the memory of every cached component and drops
 * the singleton, so the next call starts with an empty registry.
 */
package app.registry;

import app.cache.resource.ResourceCache;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ComponentRegistry {
    private final Map<String, ResourceCache> components = new HashMap<>();

    private static ComponentRegistry instance;

    public static void reset() {
        if (instance != null) {
            instance.clearAll();
        }
        instance = null;
    }

    public static <T extends ResourceCache> T get(Class<T> clazz) {
        return getInstance().create(clazz);
    }

    public static ComponentRegistry getInstance() {
        if (instance == null) {
            instance = new ComponentRegistry();
        }
        return instance;
    }

    private void init() {
    }

    private <T extends ResourceCache> T create(Class<T> clazz) {
        String name = clazz.getName();
        ResourceCache component = components.get(name);
        if (component == null) {
            try {
                component = clazz.newInstance();
                components.put(name, component);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        }
        // This is null when reflection failed. Nothing is cached in that case, so a later call
        // tries again.
        return (T) component;
    }

    private void clearAll() {
        Collection<ResourceCache> values = components.values();
        for (ResourceCache value : values) {
            value.clearMemory();
        }
        components.clear();
    }

}
