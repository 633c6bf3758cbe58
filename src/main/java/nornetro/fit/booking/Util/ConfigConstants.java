/*
 * Cache limits: the memory cache is a quarter of the max heap, so 256 MiB gives 64 MiB, and the
 * disk cache is 40 MiB.
 */
package nornetro.fit.booking.Util;

public class ConfigConstants {
    private static final int MAX_HEAP_SIZE
            = (int)Runtime.getRuntime().maxMemory();

    public static final int MAX_MEMORY_CACHE_SIZE
            = MAX_HEAP_SIZE / 4;

    public static final int MAX_DISK_CACHE_SIZE
            = 1024 * 1024 * 40;
}
