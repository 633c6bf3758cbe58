/*
 * Signs a member in with a national ID and phone number, then routes them by how many gyms their
 * account belongs to. A tap on the button, or the keyboard's Done action on the phone field, runs
 * checkLoginData. Only if both fields pass does login disable the button and send the login
 * request. The returned token fetches the customer record, whose gym list is stored in
 * NorneTroApplication. The number of gyms then decides between MainActivity, SelectVenueActivity
 * or an error dialog, and every callback path re-enables the button so a failed attempt can be
 * retried.
 */
package nornetro.fit.booking.UI.Login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;

import java.util.Objects;

import nornetro.fit.booking.NorneTroApplication;
import nornetro.fit.booking.Model.ErrorObject;
import nornetro.fit.booking.Model.ResponseData;
import nornetro.fit.booking.Model.SendDataObject;
import nornetro.fit.booking.R;
import nornetro.fit.booking.UI.MainActivity;
import nornetro.fit.booking.UI.Venue.SelectVenueActivity;
import nornetro.fit.booking.Util.CheckUtil;
import nornetro.fit.booking.Util.DownloadTask;
import nornetro.fit.booking.Util.Helper;

public class LoginActivity extends AppCompatActivity {
    private TextView phone_error_tv, id_error_tv;
    private TextInputEditText id_et, phone_et;
    private Button login_btn;

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_login);

        findViews();
        initData();

        setLinstener();
    }

    private void findViews() {
        // Clearing the translucent flag and adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS are both
        // needed for setStatusBarColor below to take effect.
        Window window = this.getWindow();
        //繪製系統狀態欄
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        //設置狀態欄顏色
        window.setStatusBarColor(getResources().getColor(R.color.black));

        login_btn = findViewById(R.id.login_btn);
        id_et = findViewById(R.id.id_et);
        phone_error_tv = findViewById(R.id.phone_error_tv);
        id_error_tv = findViewById(R.id.id_error_tv);


        phone_et = findViewById(R.id.phone_et);

        TextView contract_tv = findViewById(R.id.contract_tv);
        // The contract string is parsed as HTML, and LinkMovementMethod makes the links inside it
        // tappable.
        contract_tv.setText(Html.fromHtml(getString(R.string.contract)));
        contract_tv.setMovementMethod(LinkMovementMethod.getInstance());
    }


    private void initData() {
    }


    private void setLinstener() {
        login_btn.setOnClickListener(listener);
        phone_et.setOnEditorActionListener(new DoneOnEditorActionListener());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * One click handler dispatched by view id; only the login button is wired to it.
     */
    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.login_btn:
                    if (checkLoginData()) {
                        // Stays disabled until a callback in login re-enables it, which blocks a
                        // second request while one is in flight.
                        login_btn.setEnabled(false);
                        login();
                    }
                    break;
            }
        }
    };

    /**
     * Both checks always run, so both error messages can show at once. The messages are cleared
     * first so that an earlier failure does not linger once the field is corrected.
     */
    private boolean checkLoginData() {
        id_error_tv.setText("");
        phone_error_tv.setText("");
        boolean result = true;

        if (CheckUtil.getInstance().checkIDNo(Objects.requireNonNull(id_et.getText(), "ID TEXT NULL").toString()) == false) {
            id_error_tv.setText(getString(R.string.id_error));
            result = false;
        }

        // Length is taken before trimming, so spaces count: ten digits pass, while the same ten
        // digits with a trailing space give 11 and fail.
        if (Objects.requireNonNull(phone_et.getText(), "PHONE TEXT NULL").toString().length() != 10) {
            phone_error_tv.setText(getString(R.string.phone_error));
            result = false;
        }

        return result;
    }

    private void login() {
        SendDataObject sendDataObject = new SendDataObject();

        // The ID is trimmed and uppercased before sending, so " ab12 " becomes "AB12"; the phone
        // is only trimmed.
        sendDataObject.socialId = Objects.requireNonNull(id_et.getText()).toString().trim().toUpperCase();
        sendDataObject.phone = Objects.requireNonNull(phone_et.getText()).toString().trim();

        DownloadTask.getInstance().login(getApplicationContext(), sendDataObject, object -> {
            if (object instanceof ResponseData) {
                // A separate request object carries only the token returned by the login call.
                SendDataObject customerRequest = new SendDataObject();
                customerRequest.appToken = ((ResponseData) object).appToken;
                DownloadTask.getInstance().getCustomerData(getApplicationContext(), customerRequest, customerResult -> {
                    if (customerResult instanceof ResponseData) {
                        ResponseData responseData = (ResponseData) customerResult;
                        // The gym list is stored before branching, even when it is null or empty.
                        NorneTroApplication.saveAllGymData(responseData.customerAtGym);
                        // Exactly one gym: save the token and that gym's customer id, select the
                        // gym, and open MainActivity as the top screen.
                        if (responseData.customerAtGym != null && responseData.customerAtGym.size() == 1) {
                            Helper.saveLoginData(getApplicationContext(), customerRequest.appToken, responseData.customerAtGym.get(0).customerData.id);
                            NorneTroApplication.setSelectGym(responseData.customerAtGym.get(0));

                            Intent i = new Intent(LoginActivity.this, MainActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                            finish();
                        } else if (responseData.customerAtGym != null && responseData.customerAtGym.size() >= 1) {
                            Intent intent = new Intent(LoginActivity.this, SelectVenueActivity.class);
                            intent.putExtra("GYM_LIST", new Gson().toJson(responseData.customerAtGym));
                            intent.putExtra("token", customerRequest.appToken);
                            startActivity(intent);
                            finish();
                        } else {
                            // Null or empty gym list: the user stays on this screen behind a
                            // dialog that must be dismissed with its button.
                            new AlertDialog.Builder(Objects.requireNonNull(LoginActivity.this), R.style.AlertDialogCustom)
                                    .setTitle(getString(R.string.dialog_title_error))
                                    .setMessage(getString(R.string.no_gym_error))
                                    .setNegativeButton(getString(android.R.string.ok), (dialog, which) -> dialog.dismiss())
                                    .setCancelable(false)
                                    .show();
                        }
                    } else {
                        Helper.showServerError(getApplicationContext());
                    }
                    // Runs after every branch of the customer request, including the branches that
                    // have already called finish.
                    login_btn.setEnabled(true);
                });
            } else {
                // A non-null result that is not ResponseData is read as an ErrorObject. Codes 102
                // and 999 show the login error message; any other code, or a null result, shows
                // the generic server error.
                if (object != null) {
                    ErrorObject errorObject = (ErrorObject) object;
                    if (errorObject.code == 102 || errorObject.code == 999) {
                        new android.app.AlertDialog.Builder(LoginActivity.this, R.style.AlertDialogCustom)
                                .setMessage(R.string.login_error)
                                .setNegativeButton(android.R.string.ok, (dialog, which) -> dialog.dismiss()).show();
                    } else {
                        Helper.showServerError(getApplicationContext());
                    }
                } else {
                    Helper.showServerError(getApplicationContext());
                }

                login_btn.setEnabled(true);
            }
        });

    }

    /**
     * Lets the phone field's Done key submit the form. It hides the keyboard and performs the
     * button click, so validation and button disabling run exactly as for a tap. Returning true
     * consumes the action; other actions return false and keep default handling.
     */
    class DoneOnEditorActionListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                InputMethodManager imm = (InputMethodManager) v.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                login_btn.performClick();
                return true;
            }
            return false;
        }
    }


}
