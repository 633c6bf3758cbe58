/*
 * Lets the user draw a signature, clear it or save it. Saving encodes the drawing as Base64, sends
 * it to the server and, after a successful reply, stores it under "SignBitMap" in the "SignData"
 * preferences and closes. ContractActivity reads that value on resume.
 */
package nornetro.fit.booking.UI.Store;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import nornetro.fit.booking.NorneTroApplication;
import nornetro.fit.booking.Model.ResponseData;
import nornetro.fit.booking.Model.SendDataObject;
import nornetro.fit.booking.R;
import nornetro.fit.booking.Util.DownloadTask;
import nornetro.fit.booking.Util.Helper;
import nornetro.fit.booking.View.DoodleView;

public class SignatureActivity extends AppCompatActivity {
    private DoodleView doodleView;
    private AppCompatButton resetBT, saveBT;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature);

        Window w = getWindow();
        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        w.setStatusBarColor(getResources().getColor(R.color.black));

        findViews();
        setLinstener();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up item acts as back, and other items go to the default handling.
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void findViews() {
        doodleView = findViewById(R.id.doodleView);
        resetBT = findViewById(R.id.resetBT);
        saveBT = findViewById(R.id.saveBT);
    }

    private void setLinstener() {
        resetBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the drawing so the user can start again.
                doodleView.reset();
            }
        });

        saveBT.setOnClickListener(view -> {
            // The drawing is encoded once, and the same string is sent to the server and stored
            // locally.
            String base64BMP = Helper.bitmapToBase64(doodleView.getBitmap());

            SendDataObject sendDataObject = new SendDataObject();
            sendDataObject.customerId = NorneTroApplication.getSelectGym().customerData.id;
            // The signHex field carries the Base64 string as it is.
            sendDataObject.signHex = base64BMP;
            // The local copy is saved and the screen closes only once the server has the
            // signature; otherwise a server error shows and the drawing stays.
            DownloadTask.getInstance().appAddSign(this, sendDataObject, result -> {
                if (!(result instanceof ResponseData)) {
                    Helper.showServerError(this);
                    return;
                }
                getSharedPreferences("SignData", MODE_PRIVATE)
                        .edit()
                        .putString("SignBitMap", base64BMP)
                        .apply();

                finish();
            });
        });

    }

}
