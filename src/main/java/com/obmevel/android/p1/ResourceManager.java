package com.obmevel.android.p1;

import com.obmevel.android.p1.common.log.LOG;
import com.obmevel.android.p1.common.utils.IoUtils;

import java.io.Closeable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registry holding at most one Closeable per exact runtime class.
 */
public class ResourceManager {

    public static class Holder {
        /**
         * Holder idiom: the instance is created lazily and thread-safely on the first getInstance.
         */
        public static final ResourceManager instance = new ResourceManager();
    }

    public static ResourceManager getInstance() {
        return ResourceManager.Holder.instance;
    }

    public volatile Map<Class, Closeable> resources;

    public ResourceManager() {
        resources = new ConcurrentHashMap<>();
    }

    public final void closeAll() {
        // Any Throwable ends the loop early, and the map is then not cleared.
        try {
            for (Closeable closeable : resources.values()) {
                if (closeable != null) {
                    LOG.i("ResourceManager", "close resource: " + closeable);

                    IoUtils.close(closeable);
                }
            }
            resources.clear();
        } catch (Throwable e) {
            // failures while closing are ignored
        }
    }

    public void add(Closeable closeable) {
        // The key is getClass(), so get must be called with that exact class, not an interface or
        // superclass. A later add for the same class closes and replaces the earlier one.
        Closeable earlier = resources.put(closeable.getClass(), closeable);
        if (earlier != closeable) {
            IoUtils.close(earlier);
        }
    }

    public synchronized void destroy() {
        closeAll();
    }

    /**
     * Unchecked cast to the caller's type. Returns null when nothing is registered for the class.
     */
    public <T> T get(Class resourceClass) {
        if (resources.containsKey(resourceClass)) {
            return (T) resources.get(resourceClass);
        }
        return null;
    }

}
