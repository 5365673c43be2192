/*
 * Holds the config it is given and a cache entry it creates itself.
 */
package runtime;

import cache.CacheEntry;

import config.ConfigHolder;

public final class RuntimeContext {
    public final CacheEntry cache = new CacheEntry();
    public final ConfigHolder config;

    public RuntimeContext(ConfigHolder config) {
        this.config = config;
    }
}
