/*
 * Receives Firebase Cloud Messaging events. On a new token, when a user ID is stored, it saves the
 * token and registers it with the server through DownloadTask. For incoming messages, the
 * notification payload is only logged, while a data payload's "body" entry is parsed as JSON into
 * FcmData and shown as a system notification that opens LoadingActivity. Notifications use channel
 * "NORNETRO_B", which is created on API 26+ just before each post.
 */
package nornetro.fit.booking;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import nornetro.fit.booking.Model.FcmData;
import nornetro.fit.booking.Model.SendDataObject;
import nornetro.fit.booking.UI.LoadingActivity;
import nornetro.fit.booking.Util.DownloadTask;
import nornetro.fit.booking.Util.Helper;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    @Override
    public void onNewToken(String s) {
        Log.d(TAG, "Refreshed token");
        // Without a stored user ID the new token is neither saved nor sent, so there is no
        // customer to attach it to.
        String userid = Helper.getUserID(getApplicationContext());
        if (!TextUtils.isEmpty(userid)) {
            Helper.saveFCMToken(s);
            SendDataObject data = new SendDataObject();
            data.customerId = userid;
            data.fcmToken = s;
            data.deviceType = "android";
            // A null callback means the registration result is not handled here.
            DownloadTask.getInstance().appAddUserFCMToken(getApplicationContext(), data, null);
        }

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            // Notification-payload messages are only logged; the notification built below comes
            // solely from the data payload.
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());

            Helper.log("A "+remoteMessage.getNotification().getBody());
            Helper.log("B "+remoteMessage.getData().get("body"));
        }

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            // When the data map has entries but no "body" key, null is passed on and dropped by
            // the null check in sendNotification.
            sendNotification(remoteMessage.getData().get("body"));
        }
    }

    private void sendNotification(String jsonData) {


        // The "body" entry must itself be a JSON string matching FcmData. Without it, or with
        // other text, no notification is shown.
        FcmData data;
        try {
            // Gson returns null for null input, which the check below handles alongside malformed
            // JSON.
            data = new Gson().fromJson(jsonData, FcmData.class);
        } catch (JsonSyntaxException e) {
            return;
        }
        if (data == null) {
            return;
        }

        Intent intent = new Intent(this, LoadingActivity.class);
        // NEW_TASK lets the activity start from a service context, and CLEAR_TASK discards any
        // existing task so the app restarts at LoadingActivity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // With request code 0 and FLAG_UPDATE_CURRENT, every notification reuses one PendingIntent
        // instead of creating a new one.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, "NORNETRO_B")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(data.body)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setSound(defaultSoundUri);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);


        // From API 26 a notification is not shown unless its channel exists. This ID must match
        // the builder's "NORNETRO_B". Re-creating an existing channel does not change its importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("NORNETRO_B", getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableLights(true);
            channel.enableVibration(true);
            notificationManager.createNotificationChannel(channel);
        }

        // Fixed ID 0 means each new notification replaces the previous one instead of stacking.
        notificationManager.notify(0 , notificationBuilder.build());
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
