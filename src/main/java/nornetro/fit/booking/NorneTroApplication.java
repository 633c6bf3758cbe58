/*
 * Application that holds process-wide static state (gym list, selected gym, product, news, booking
 * counters and a shared number formatter) and sets up Helper and Fresco at startup. The gym list
 * and selected gym load lazily from Helper storage when their fields are null. The save setters
 * write through to Helper, while setSelectGymNoSave changes only memory. The beacon region
 * callbacks are empty.
 */
package nornetro.fit.booking;

import android.app.ActivityManager;
import android.app.Application;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;

import java.text.DecimalFormat;
import java.util.List;

import nornetro.fit.booking.Model.CustomerAtGym;
import nornetro.fit.booking.Model.NewsData;
import nornetro.fit.booking.Model.ProductData;
import nornetro.fit.booking.Util.ConfigConstants;
import nornetro.fit.booking.Util.FrescoCacheParams;
import nornetro.fit.booking.Util.Helper;

import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.startup.BootstrapNotifier;

public class NorneTroApplication extends Application implements BootstrapNotifier {

    public static final String OPEN_NEWS = "OPEN_NEWS";

    /**
     * Assigned in onCreate, so it is null before the Application is created.
     */
    public static NorneTroApplication application;
    public static ProductData selectProductData;

    /**
     * At most one fractional digit, with trailing zeros dropped: 2.0 formats as "2".
     */
    public static DecimalFormat formatter = new DecimalFormat("#.#");
    private static List<CustomerAtGym> allGymData;
    private static CustomerAtGym selectGym;

    public static List<NewsData> gymNews;

    public static int bookingClass = 0;
    public static boolean isOverBookingClass = false;

    /**
     * Writes through, so getAllGymData can reload the same list after the process restarts.
     */
    public static void saveAllGymData(List<CustomerAtGym> datas) {
        allGymData = datas;
        Helper.saveAllGym(allGymData);
    }

    public static List<CustomerAtGym> getAllGymData() {
        if (allGymData == null) {
            allGymData = Helper.getAllGym();
        }
        return allGymData;
    }

    /**
     * Memory only; after a restart getSelectGym reloads whatever setSelectGym last persisted.
     */
    public static void setSelectGymNoSave(CustomerAtGym data) {
        selectGym = data;
    }

    public static CustomerAtGym getSelectGym() {
        if (selectGym == null) {
            selectGym = Helper.getSelectGymData();
        }
        return selectGym;
    }

    public static void setSelectGym(CustomerAtGym data) {
        selectGym = data;
        Helper.saveSelectGym(selectGym);
    }

    public static void setOverBookingClassType(int limit) {
        // A limit of 0 or less means no cap. With limit 3, bookingClass 3 gives true and 2 gives
        // false.
        isOverBookingClass = limit > 0 && bookingClass >= limit;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        // Set before anything else so that Helper calls made later, including the lazy getters
        // above, have a context.
        Helper.setContext(this);


        // The ActivityManager feeds FrescoCacheParams for the memory cache. Fresco is initialized
        // here so it is ready before any Fresco view, such as the coach images, is inflated.
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

        // Disk cache: 40 MB, 10 MB on low space, 5 MB on very low space
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(getApplicationContext())
                .setDownsampleEnabled(true)
                .setMainDiskCacheConfig(DiskCacheConfig.newBuilder(this)
                        .setBaseDirectoryPath(getCacheDir())
                        .setBaseDirectoryName("nornetro_mp_cache")
                        .setMaxCacheSize(ConfigConstants.MAX_DISK_CACHE_SIZE)
                        .setMaxCacheSizeOnLowDiskSpace(10485760L)
                        .setMaxCacheSizeOnVeryLowDiskSpace(5242880L)
                        .build())
                .setResizeAndRotateEnabledForNetwork(true)
                .setBitmapMemoryCacheParamsSupplier(new FrescoCacheParams(am))
                .build();

        // Initialize Fresco
        Fresco.initialize(this.getApplicationContext(), config);
    }

    /**
     * Region callbacks required by BootstrapNotifier; beacon events are ignored.
     */
    @Override
    public void didEnterRegion(Region region) {

    }

    @Override
    public void didExitRegion(Region region) {

    }

    @Override
    public void didDetermineStateForRegion(int i, Region region) {

    }

    @Override
    public void onLowMemory() {
        // Only logs, then lets Application handle the event normally.
        Helper.log("IS ON LOW MEMORY!!!     IS ON LOW MEMORY!!!     IS ON LOW MEMORY!!!     IS ON LOW MEMORY!!!     IS ON LOW MEMORY!!!");
        super.onLowMemory();
    }
}
