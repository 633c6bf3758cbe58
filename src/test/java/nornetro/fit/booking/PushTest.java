/*
 * Drives the Firebase messaging service directly and checks what reaches the notification manager
 * and the login-bound token store. Each test builds a fresh created service under Robolectric and
 * hands it RemoteMessage objects built from a Bundle. A data message carrying a JSON "body" must
 * post exactly one notification whose tap opens LoadingActivity. A message with no JSON body posts
 * nothing. A token that arrives before login is kept neither locally nor on the server.
 */
package nornetro.fit.booking;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

import nornetro.fit.booking.UI.LoadingActivity;
import nornetro.fit.booking.Util.Helper;

/** Push messages and FCM tokens. */
public class PushTest extends AppTestBase {

    /**
     * Builds and creates a new service instance on each call, so no state carries over from one
     * call to the next.
     */
    private MyFirebaseMessagingService service() {
        return Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    @Test
    public void dataMessageNotifiesAndOpensApp() {
        Bundle data = new Bundle();
        // The notification content sits inside the "body" value as a JSON string; the outer bundle
        // has no other keys.
        data.putString("body", "{\"title\":\"公告\",\"body\":\"本週日重訓區暫停開放\",\"gymId\":\"gym-daan\"}");
        service().onMessageReceived(new RemoteMessage(data));
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(nm).size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("本週日重訓區暫停開放", n.extras.getString(Notification.EXTRA_TEXT));
        // The notification title is the app name, not the "title" field inside the JSON.
        assertEquals(app.getString(R.string.app_name), n.extras.getString(Notification.EXTRA_TITLE));
        // The content intent must target LoadingActivity, so tapping the notification goes through
        // the app's start screen.
        assertEquals(LoadingActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void dataMessageWithoutJsonBodyShowsNothing() {
        MyFirebaseMessagingService service = service();
        Bundle data = new Bundle();
        data.putString("title", "公告");
        service.onMessageReceived(new RemoteMessage(data));
        // The same bundle is reused, so this second message carries both "title" and a plain-text
        // "body" that is not JSON; neither message may notify.
        data.putString("body", "本週日重訓區暫停開放");
        service.onMessageReceived(new RemoteMessage(data));
        assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).size());
    }

    @Test
    public void newTokenSavedAndSentOnlyWithLogin() {
        MyFirebaseMessagingService service = service();
        service.onNewToken("tok-before");
        idle();
        // An empty stored token shows that the token sent before login was dropped rather than
        // saved for later.
        assertEquals("", Helper.getFCMToken());
        typeLogin(ONE_GYM);
        nextActivity();
        service.onNewToken("tok-1");
        // The upload runs in the background, so the test waits until the server has a token under
        // the logged-in customer.
        waitFor(() -> server.fcmTokens.containsKey("cu-1"));
        assertEquals("tok-1", server.fcmTokens.get("cu-1"));
        assertEquals("tok-1", Helper.getFCMToken());
        // Exactly one entry shows that "tok-before" was never sent once a login existed.
        assertEquals(1, server.fcmTokens.size());
    }
}
