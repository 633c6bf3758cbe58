/*
 * Handles MO_HOT_BEACON_ACTION broadcasts carrying a list of beacons, picks the one with the
 * smallest distance, and reports it only if its UUID passes CheckUtil's check and its absolute
 * RSSI is within Helper.getRssi(). Reports go to a registered listener with a flag that is true at
 * most once per 2000 ms window, shared by all instances through the static keepTime; reports
 * inside the window pass false.
 */
package nornetro.fit.booking.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import nornetro.fit.booking.Util.CheckUtil;
import nornetro.fit.booking.Util.Helper;

import org.altbeacon.beacon.Beacon;

public class BeaconBroadcastReceiver extends BroadcastReceiver {
    private static final boolean isUploadData = false;
    /**
     * Static, so the 2-second throttle is shared across every receiver instance in the process;
     * the starting value 0 lets the first report pass.
     */
    private static long keepTime = 0;
    private OnBeaconReceiverActionListener onBeaconReceiverActionListener;

    @Override
    public void onReceive(Context context, Intent intent) {

        if ("MO_HOT_BEACON_ACTION".equals(intent.getAction())) {
            List<Beacon> listTemp = intent.getParcelableArrayListExtra("beacon");
            if (listTemp.size() > 1) {
                // Sort nearest first by estimated distance so index 0 is the closest beacon; a
                // single-element list needs no sort.
                Collections.sort(listTemp, new Comparator<Beacon>() {
                    public int compare(Beacon o1, Beacon o2) {
                        return Double.compare(o1.getDistance(), o2.getDistance());
                    }
                });
            }

            if (listTemp.size() > 0) {
                // Only the nearest beacon is considered; if it fails the UUID or signal test
                // nothing is reported, even when a farther one would pass. With getRssi 60, rssi
                // -55 passes (55 <= 60) and -72 does not.
                Beacon beacon = listTemp.get(0);
                String id1 = String.valueOf(beacon.getId1());

                //判斷是否是合法的 UUID
                if (CheckUtil.getInstance().checkNornetroUUID(id1)) {
                    //判斷當前 beacon 的 訊號強度
                    if (Math.abs(beacon.getRssi()) <= Helper.getRssi()) {
                        // id2 and id3 become the major and minor passed to the listener.
                        String id2 = String.valueOf(beacon.getId2());
                        String id3 = String.valueOf(beacon.getId3());
                        upLoadData(id1, id2, id3);
                    }
                }
            }
        }
    }

    private void upLoadData(String uuid, String major, String minor) {
        long currentKeyTime = System.currentTimeMillis();
        // Example: a report at t=10000 sets keepTime to 12000; one at 11500 fails the check and
        // reports false, and one at 12001 reports true and moves keepTime to 14001.
        if (BeaconBroadcastReceiver.keepTime < currentKeyTime) {
            BeaconBroadcastReceiver.keepTime = currentKeyTime + 2000;
            // Without a listener the window still advances, so that throttled slot is used up.
            if (onBeaconReceiverActionListener != null) {
                onBeaconReceiverActionListener.upLoaded(true, major, minor);
            }
        } else {
            if (onBeaconReceiverActionListener != null) {
                onBeaconReceiverActionListener.upLoaded(false, major, minor);
            }
        }

    }

    /**
     * Must be set before broadcasts arrive; until then reports are dropped.
     */
    public void setOnBeaconReceiverActionListener(OnBeaconReceiverActionListener onBeaconReceiverActionListener) {
        this.onBeaconReceiverActionListener = onBeaconReceiverActionListener;
    }

    /**
     * isCheckIn carries the throttle result, not a proximity result.
     */
    public interface OnBeaconReceiverActionListener {
        void upLoaded(boolean isCheckIn, String major, String minor);
    }
}
