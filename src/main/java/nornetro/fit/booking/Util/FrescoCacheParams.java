/*
 * Supplies Fresco's bitmap memory cache settings, building new MemoryCacheParams on each get()
 * call. Only the byte totals from ConfigConstants limit the cache.
 */
package nornetro.fit.booking.Util;

import android.app.ActivityManager;

import com.facebook.common.internal.Supplier;
import com.facebook.imagepipeline.cache.MemoryCacheParams;

/**
 * Fresco's bitmap memory cache: ConfigConstants.MAX_MEMORY_CACHE_SIZE bytes, no entry limits.
 */
public class FrescoCacheParams implements Supplier<MemoryCacheParams> {

    public FrescoCacheParams(ActivityManager activityManager) {
    }

    @Override
    public MemoryCacheParams get() {
        // In order: cache bytes, cache entries, eviction-queue bytes, eviction-queue entries and
        // the largest single entry; Integer.MAX_VALUE leaves every count and the per-entry size
        // uncapped.
        return new MemoryCacheParams(ConfigConstants.MAX_MEMORY_CACHE_SIZE, Integer.MAX_VALUE,
                ConfigConstants.MAX_MEMORY_CACHE_SIZE, Integer.MAX_VALUE, Integer.MAX_VALUE);
    }
}
