/*
 * Handles the same MO_HOT_BEACON_ACTION broadcast, picks the nearest beacon, and reports it to the
 * listener without throttling whenever the list is non-empty. The isNear flag is true only when
 * the UUID passes CheckUtil's check and the beacon is within 2 meters by estimate or has an
 * absolute RSSI of at most 70.
 */
package nornetro.fit.booking.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import nornetro.fit.booking.Util.CheckUtil;

import org.altbeacon.beacon.Beacon;

public class CheckInBeaconBroadcastReceiver extends BroadcastReceiver {
    private static final long keepTime = 0;
    private OnBeaconReceiverActionListener onBeaconReceiverActionListener;

    @Override
    public void onReceive(Context context, Intent intent) {

        if ("MO_HOT_BEACON_ACTION".equals(intent.getAction())) {
            List<Beacon> listTemp = intent.getParcelableArrayListExtra("beacon");
            // Sort nearest first by estimated distance so index 0 is the closest beacon.
            if (listTemp.size() > 1) {
                Collections.sort(listTemp, new Comparator<Beacon>() {
                    public int compare(Beacon o1, Beacon o2) {
                        return Double.compare(o1.getDistance(), o2.getDistance());
                    }
                });
            }

            if (listTemp.size() > 0) {
                Beacon beacon = listTemp.get(0);
                String id1 = String.valueOf(beacon.getId1());
                String id2 = String.valueOf(beacon.getId2());
                String id3 = String.valueOf(beacon.getId3());
                // Starts false, so a beacon with an unknown UUID or a weak, distant signal is
                // still reported, as not near.
                boolean isNear = false;
                //判斷是否是合法的 UUID
                if (CheckUtil.getInstance().checkNornetroUUID(id1)) {
                    //判斷當前 beacon 的 訊號強度
                    if (beacon.getDistance() <= 2 || Math.abs(beacon.getRssi()) <= 70) {
                        // Either test suffices: distance 3.5 with rssi -65 is near (65 <= 70),
                        // distance 1.2 with rssi -80 is near, and distance 3.5 with rssi -80 is
                        // not.
                        isNear = true;
                    }
                }

                // Called on every broadcast with at least one beacon and no time limit, so the
                // listener sees one call per broadcast.
                upLoadData(isNear, id2, id3);
            }
        }
    }

    private void upLoadData(boolean isNear, String major, String minor) {
        if (onBeaconReceiverActionListener != null) {
            onBeaconReceiverActionListener.upLoadByNear(isNear, major, minor);
        }
    }

    public void setOnBeaconReceiverActionListener(OnBeaconReceiverActionListener onBeaconReceiverActionListener) {
        this.onBeaconReceiverActionListener = onBeaconReceiverActionListener;
    }

    /**
     * isNear reflects only the beacon from this one broadcast.
     */
    public interface OnBeaconReceiverActionListener {
        void upLoadByNear(boolean isNear, String major, String minor);
    }
}
