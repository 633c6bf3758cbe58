/*
 * Startup screen that shows the app version and then routes the user. If there is no user ID,
 * Helper.checkLogin fails or the token is empty, it opens the login screen. Otherwise it fetches
 * the customer's data with the stored token and saves every gym in NorneTroApplication. It then
 * opens MainActivity when Helper.checkSelectGym accepts the gym list, or SelectVenueActivity with
 * that list as JSON. A failed fetch shows a server error and falls back to login. Every route ends
 * with finish(), so Back never returns to this screen.
 */
package nornetro.fit.booking.UI;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;

import nornetro.fit.booking.Model.ResponseData;
import nornetro.fit.booking.Model.SendDataObject;
import nornetro.fit.booking.NorneTroApplication;
import nornetro.fit.booking.R;
import nornetro.fit.booking.UI.Login.LoginActivity;
import nornetro.fit.booking.UI.Venue.SelectVenueActivity;
import nornetro.fit.booking.Util.DownloadTask;
import nornetro.fit.booking.Util.Helper;

/**
 * 啟動頁: 顯示版本, 依登入狀態轉到登入頁、主畫面或選擇場館.
 */
public class LoadingActivity extends AppCompatActivity {
    private TextView version_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        findViews();
        initData();
        setLinstener();
    }

    private void findViews() {
        version_tv = findViewById(R.id.version_tv);
    }

    private void initData() {
        // The version name fills the main_version format string before any routing, so it shows
        // for as long as the fetch takes.
        version_tv.setText(getString(R.string.main_version, Helper.getAppVersionName(this)));

        // 沒有登入、登入超過 7 天或沒有 token 時重新登入
        if (Helper.getUserID(this) == null || !Helper.checkLogin(this) || TextUtils.isEmpty(Helper.getToken(this))) {
            goLogin();
            return;
        }

        SendDataObject sendDataObject = new SendDataObject();
        sendDataObject.appToken = Helper.getToken(this);
        // The application context is used here, and also for the error message, because the
        // callback may run after this activity has finished.
        DownloadTask.getInstance().getCustomerData(getApplicationContext(), sendDataObject, object -> {
            if (object instanceof ResponseData) {
                ResponseData responseData = (ResponseData) object;
                NorneTroApplication.saveAllGymData(responseData.customerAtGym);
                // 已選過的場館還在清單中就直接進主畫面
                if (Helper.checkSelectGym(responseData.customerAtGym)) {
                    startActivity(new Intent(LoadingActivity.this, MainActivity.class));
                } else {
                    Intent intent = new Intent(LoadingActivity.this, SelectVenueActivity.class);
                    // The list goes as JSON under the same extra key that MainActivity uses when
                    // it opens the venue picker.
                    intent.putExtra("GYM_LIST", new Gson().toJson(responseData.customerAtGym));
                    startActivity(intent);
                }
                finish();
            } else {
                Helper.showServerError(getApplicationContext());
                goLogin();
            }
        });
    }

    private void setLinstener() {
    }

    /**
     * finish() after startActivity removes this screen from the back stack.
     */
    private void goLogin() {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }
}
