/*
 * Maps each server action to a URL and hands that URL, along with the caller's payload and
 * callback, to a new SendDataPost, whose object is not kept. Most actions sit under the customers/
 * path of the base string read from R.string.api, and the two order actions sit under orders/. The
 * one shared instance holds no state of its own.
 */
package nornetro.fit.booking.Util;

import android.content.Context;

import nornetro.fit.booking.NorneTroApplication;
import nornetro.fit.booking.Model.SendDataObject;
import nornetro.fit.booking.R;

public class DownloadTask {
    private static DownloadTask instance = null;

    /**
     * Double-checked locking: the unsynchronized check skips the lock once the instance exists,
     * and the second check inside the lock stops two threads that both saw null from creating two
     * instances.
     */
    public static DownloadTask getInstance() {
        if (DownloadTask.instance == null) {
            synchronized (DownloadTask.class) {
                if (DownloadTask.instance == null) {
                    DownloadTask.instance = new DownloadTask();
                }
            }
        }
        return DownloadTask.instance;
    }

    /**
     * The path is appended to the base string as it is, so the base has to end with a slash: a
     * base B yields B + "customers/appLogin".
     */
    public void login(Context context, SendDataObject sendDataObject, DownloadDataCallback downloadDataCallback) {
        new SendDataPost(context, context.getString(R.string.api) + "customers/appLogin", sendDataObject, downloadDataCallback);
    }

    public void getCustomerData(Context context, SendDataObject sendDataObject, DownloadDataCallback downloadDataCallback) {
        new SendDataPost(context, context.getString(R.string.api) + "customers/appGetCustomerData", sendDataObject, downloadDataCallback);
    }

    public void getCustomerWSInRange(Context context, SendDataObject sendDataObject, DownloadDataCallback downloadDataCallback) {
        new SendDataPost(context, context.getString(R.string.api) + "customers/appGetCustomerWSInRange", sendDataObject, downloadDataCallback);
    }

    /**
     * Returns nothing, so the caller's downloadDataCallback is the only handle this call passes
     * on.
     */
    public void reserveGroupClass(Context context, SendDataObject sendDataObject, DownloadDataCallback downloadDataCallback) {
        new SendDataPost(context, context.getString(R.string.api) + "customers/appReserveGroupClass", sendDataObject, downloadDataCallback);
    }

    public void checkReserveStatus(Context context, SendDataObject sendDataObject, DownloadDataCallback downloadDataCallback) {
        new SendDataPost(context, context.getString(R.string.api) + "customers/appCheckReserveStatus", sendDataObject, downloadDataCallback);
    }

    public void cancelGroupClass(Context context, SendDataObject sendDataObject, DownloadDataCallback downloadDataCallback) {
        new SendDataPost(context, context.getString(R.string.api) + "customers/appCancelGroupClass", sendDataObject, downloadDataCallback);
    }

    public void appBLEScanToPOS(Context context, SendDataObject sendDataObject, DownloadDataCallback downloadDataCallback) {
        new SendDataPost(context, context.getString(R.string.api) + "customers/appBLEScanToPOS", sendDataObject, downloadDataCallback);
    }

    public void appGetGymCoach(Context context, SendDataObject sendDataObject, DownloadDataCallback downloadDataCallback) {
        new SendDataPost(context, context.getString(R.string.api) + "customers/appGetGymCoach", sendDataObject, downloadDataCallback);
    }

    public void appQRCodeScanToPOS(Context context, SendDataObject sendDataObject, DownloadDataCallback downloadDataCallback) {
        new SendDataPost(context, context.getString(R.string.api) + "customers/appQRCodeScanToPOS", sendDataObject, downloadDataCallback);
    }

    public void appAddUserFCMToken(Context context, SendDataObject sendDataObject, DownloadDataCallback downloadDataCallback) {
        new SendDataPost(context, context.getString(R.string.api) + "customers/appAddUserFCMToken", sendDataObject, downloadDataCallback);
    }

    public void appGetGymNews(Context context, SendDataObject sendDataObject, DownloadDataCallback downloadDataCallback) {
        new SendDataPost(context, context.getString(R.string.api) + "customers/appGetGymNews", sendDataObject, downloadDataCallback);
    }

    public void appGetNotifyGroupWS(Context context, SendDataObject sendDataObject, DownloadDataCallback downloadDataCallback) {
        new SendDataPost(context, context.getString(R.string.api) + "customers/appGetNotifyGroupWS", sendDataObject, downloadDataCallback);
    }

    public void appConfirmAddGroupWS(Context context, SendDataObject sendDataObject, DownloadDataCallback downloadDataCallback) {
        new SendDataPost(context, context.getString(R.string.api) + "customers/appConfirmAddGroupWS", sendDataObject, downloadDataCallback);
    }

    public void appGetCustomerCoachWSInDays(Context context, SendDataObject sendDataObject, DownloadDataCallback downloadDataCallback) {
        new SendDataPost(context, context.getString(R.string.api) + "customers/appGetCustomerCoachWSInDays", sendDataObject, downloadDataCallback);
    }

    public void appSignWorksheet(Context context, SendDataObject sendDataObject, DownloadDataCallback downloadDataCallback) {
        new SendDataPost(context, context.getString(R.string.api) + "customers/appSignWorksheet", sendDataObject, downloadDataCallback);
    }

    public void appGetGymProducts(Context context, SendDataObject sendDataObject, DownloadDataCallback downloadDataCallback) {
        new SendDataPost(context, context.getString(R.string.api) + "customers/appGetGymProducts", sendDataObject, downloadDataCallback);
    }

    /**
     * This is one of only two calls that use the orders/ path instead of customers/.
     */
    public void appNewOrder(Context context, SendDataObject sendDataObject, DownloadDataCallback downloadDataCallback) {
        new SendDataPost(context, context.getString(R.string.api) + "orders/appNewOrder", sendDataObject, downloadDataCallback);
    }

    /**
     * Pairs with appNewOrder under the same orders/ path.
     */
    public void appDeleteOrder(Context context, SendDataObject sendDataObject, DownloadDataCallback downloadDataCallback) {
        new SendDataPost(context, context.getString(R.string.api) + "orders/appDeleteOrder", sendDataObject, downloadDataCallback);
    }

    public void appAddSign(Context context, SendDataObject sendDataObject, DownloadDataCallback downloadDataCallback) {
        new SendDataPost(context, context.getString(R.string.api) + "customers/appAddSign", sendDataObject, downloadDataCallback);
    }

    public void appGetMyGroupWorksheetHistory(Context context, SendDataObject sendDataObject, DownloadDataCallback downloadDataCallback) {
        new SendDataPost(context, context.getString(R.string.api) + "customers/appGetMyGroupWorksheetHistory", sendDataObject, downloadDataCallback);
    }

    public void appGetMyWorksheetHistory(Context context, SendDataObject sendDataObject, DownloadDataCallback downloadDataCallback) {
        new SendDataPost(context, context.getString(R.string.api) + "customers/appGetMyWorksheetHistory", sendDataObject, downloadDataCallback);
    }

    public void appGetGymERPUser(Context context, SendDataObject sendDataObject, DownloadDataCallback downloadDataCallback) {
        new SendDataPost(context, context.getString(R.string.api) + "customers/appGetGymERPUser", sendDataObject, downloadDataCallback);
    }

    /**
     * Unlike the other calls, this URL does not use R.string.api. It uses a fixed host with the
     * selected gym's id in the query string, sends no SendDataObject, and goes through
     * SendDataPostByFakePeople. getSelectGym() and its gymData must be non-null here, or this
     * throws NullPointerException.
     */
    public void getFakeGymPeople(Context context, DownloadDataCallback downloadDataCallback) {
        new SendDataPostByFakePeople(context, "https://gym-service.example/inout/get_inum2.php?gymId=" + NorneTroApplication.getSelectGym().gymData.gymId, downloadDataCallback);
    }
}
