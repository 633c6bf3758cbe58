/*
 * Starts LoadingActivity as the launcher with no saved login, expects the next started activity to
 * be LoginActivity, then launches that intent to check that the id field, phone field and login
 * button are shown.
 */
package nornetro.fit.booking;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;

import nornetro.fit.booking.UI.LoadingActivity;
import nornetro.fit.booking.UI.Login.LoginActivity;

public class LaunchTest extends AppTestBase {

    @Test
    public void launcherWithoutLoginOpensLoginScreen() {
        launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, LoadingActivity.class));
        Intent next = nextActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = launch(next);
        assertShown(login.findViewById(R.id.id_et));
        assertShown(login.findViewById(R.id.phone_et));
        assertShown(login.findViewById(R.id.login_btn));
    }
}
