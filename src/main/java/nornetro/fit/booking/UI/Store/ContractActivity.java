/*
 * Shows the contract page for the product held in NorneTroApplication.selectProductData, with an
 * optional coach row, a specialist picker and the stored signature. initData reads the coach
 * extra, sets a placeholder specialist and loads the contract page. renderUI runs on every resume
 * and reads the signature from shared preferences, so one saved in SignatureActivity appears when
 * the user comes back. One click listener starts the signature screen, the specialist picker or
 * the payment screen. onActivityResult swaps in the chosen specialist, and checkCanBuy decides
 * whether payment may start.
 */
package nornetro.fit.booking.UI.Store;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Objects;

import nornetro.fit.booking.NorneTroApplication;
import nornetro.fit.booking.Model.CoachData;
import nornetro.fit.booking.R;
import nornetro.fit.booking.Util.Helper;
import nornetro.fit.booking.View.NoScrollWebView;

/**
 * Shows the contract for NorneTroApplication.selectProductData, the optional coach passed in as
 * "COACHDATA", a specialist choice and the stored signature. It moves on to PayActivity only when
 * the contract box is ticked and a signature is shown.
 */
public class ContractActivity extends AppCompatActivity {
    /**
     * Coach from the "COACHDATA" extra. It stays null when no coach was passed, and then the coach
     * row is hidden and nothing is forwarded to PayActivity.
     */
    private CoachData coachData;
    /**
     * Never null after initData. It starts as a placeholder whose empty id means no specialist was
     * chosen, and a RESULT_OK from SelectSpecialistActivity replaces it.
     */
    private CoachData selectSpecialistData;
    private AppCompatButton signatureBT;
    private AppCompatImageView signatureIV;
    private View no_signature;
    private Button pay_BT;
    private NoScrollWebView webView;

    private View select_specialist_v;
    /**
     * Request code used for the specialist picker and matched in onActivityResult.
     */
    public static final int SELECT_SPECIALIST_ID = 8964;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contract);

        // Turns off the translucent status bar so the status bar can be painted black.
        Window w = getWindow();
        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        w.setStatusBarColor(getResources().getColor(R.color.black));
        setSupportActionBar(findViewById(R.id.toolbar));
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.contract_title);

        findViews();
        initData();
        setLinstener();
    }

    @Override
    protected void onResume() {
        // Runs on every resume, including the first one after onCreate, so a signature saved while
        // SignatureActivity was on top is shown once the user returns.
        renderUI();
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar signature action opens the same screen as the signature button.
            case R.id.action_signature:
                Intent intent = new Intent(this, SignatureActivity.class);
                startActivity(intent);
                return super.onOptionsItemSelected(item);
            // The Up arrow acts as back.
            case android.R.id.home:
                super.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // Reuses the shared main menu, hiding reload and showing the signature action.
        menu.findItem(R.id.action_reload).setVisible(false);
        menu.findItem(R.id.action_signature).setVisible(true);
        return true;
    }

    private void findViews() {
        signatureBT = findViewById(R.id.signatureBT);
        signatureIV = findViewById(R.id.signatureIV);
        no_signature = findViewById(R.id.no_signature);
        pay_BT = findViewById(R.id.pay_BT);
        webView = findViewById(R.id.webview);
        select_specialist_v = findViewById(R.id.select_specialist_v);
    }

    private void initData() {
        // The placeholder's empty id is what the pay click tests with TextUtils.isEmpty, so "no
        // specialist" is never forwarded as a real choice.
        selectSpecialistData = new CoachData();
        selectSpecialistData.fullName = getString(R.string.no_select_specialist);
        selectSpecialistData.id = "";
        if ((coachData = (CoachData) getIntent().getSerializableExtra("COACHDATA")) != null) {
            findViewById(R.id.coach_ll).setVisibility(View.VISIBLE);
            ((SimpleDraweeView) findViewById(R.id.coach_civ)).setImageURI(Helper.getCoachImageUrl(coachData.imageFileName));
            // Shows the nickname when there is one and falls back to the full name.
            if (TextUtils.isEmpty(coachData.nickName)) {
                ((TextView) findViewById(R.id.coach_name_tv)).setText(coachData.fullName);
            } else {
                ((TextView) findViewById(R.id.coach_name_tv)).setText(coachData.nickName);
            }

        } else {
            findViewById(R.id.coach_ll).setVisibility(View.GONE);
        }


        ((TextView) findViewById(R.id.specialist_name_tv)).setText(selectSpecialistData.fullName);

        // JavaScript stays off for the contract page. A text zoom of 100 keeps the page at 100%
        // whatever font scale the system uses.
        webView.getSettings().setJavaScriptEnabled(false);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setTextZoom(100);
        // The contract page is picked by the selected gym's code and the product type.
        // NorneTroApplication.selectProductData must be non-null before this activity starts.
        webView.loadUrl(getString(R.string.contract_link, NorneTroApplication.getSelectGym().gymData.gymCode, NorneTroApplication.selectProductData.type));
    }

    private void setLinstener() {
        signatureBT.setOnClickListener(listener);
        pay_BT.setOnClickListener(listener);
        select_specialist_v.setOnClickListener(listener);
    }

    private void renderUI() {
        // SignatureActivity stores the signature as a Base64 string under "SignBitMap" in the
        // "SignData" preferences. A missing key is read as "no signature".
        String bitmap = getSharedPreferences("SignData", MODE_PRIVATE).getString("SignBitMap", null);
        if (bitmap != null) {
            no_signature.setVisibility(View.GONE);
            signatureIV.setVisibility(View.VISIBLE);
            // The image view is shown only on this branch, and checkCanBuy tests that visibility.
            signatureIV.setImageBitmap(Helper.base64ToBitmap(bitmap));
        } else {
            no_signature.setVisibility(View.VISIBLE);
            signatureIV.setVisibility(View.GONE);
        }
    }

    /**
     * One listener serves all three clickable views and tells them apart by view id.
     */
    private final View.OnClickListener listener = view -> {
        switch (view.getId()) {
            case R.id.signatureBT:
                startActivity(new Intent(this, SignatureActivity.class));
                break;
            case R.id.pay_BT:
                if (checkCanBuy()) {
                    Intent intent = new Intent(this, PayActivity.class);

                    // Only values that are really present are forwarded. PayActivity reads a
                    // missing extra as null and then leaves that field out of the order.
                    if (coachData != null) {
                        intent.putExtra("COACHDATA", coachData);
                    }
                    if (!TextUtils.isEmpty(selectSpecialistData.id)) {
                        intent.putExtra("SPECIALIST_DATA", selectSpecialistData);
                    }
                    // Pass the start date on to the payment screen
                    if (getIntent().getStringExtra("START_DATE") != null) {
                        intent.putExtra("START_DATE", getIntent().getStringExtra("START_DATE"));
                    }

                    startActivity(intent);
                    // Closes the contract so that going back from payment does not return here.
                    finish();
                } else {
                    new AlertDialog.Builder(ContractActivity.this, R.style.AlertDialogCustom)
                            .setTitle(R.string.dialog_title_error)
                            .setMessage(getString(R.string.contract_error))
                            .setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int idx) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }

                break;
            case R.id.select_specialist_v:
                // The chosen specialist comes back through onActivityResult with this request
                // code.
                startActivityForResult(new Intent(this, SelectSpecialistActivity.class), SELECT_SPECIALIST_ID);
                break;
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SELECT_SPECIALIST_ID) {
            // On cancel or any other result code, the current choice, whether placeholder or
            // earlier pick, is kept.
            if (resultCode == RESULT_OK) {
                selectSpecialistData = (CoachData) data.getSerializableExtra("SPECIALIST_DATA");
                ((TextView) findViewById(R.id.specialist_name_tv)).setText(selectSpecialistData.fullName);
            }
        }
    }

    /**
     * The signature part depends on the visibility set by renderUI, so the check passes only when
     * a signature is stored in preferences and the contract box is ticked.
     */
    private boolean checkCanBuy() {
        return ((AppCompatCheckBox) findViewById(R.id.contract_CB)).isChecked()
                && signatureIV.getVisibility() == View.VISIBLE;
    }


}
