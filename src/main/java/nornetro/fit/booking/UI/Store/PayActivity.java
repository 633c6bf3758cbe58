/*
 * Creates an order on the server for the globally selected product, with any coach, specialist and
 * start date passed in. It then posts the returned payment fields to a payment page in a WebView.
 * The WebView client watches requested URLs and sets isCanBack and isSuccess. onBackPressed uses
 * those flags to either close normally or delete the unpaid order. deleteOrder closes the screen
 * only after the server confirms the deletion.
 */
package nornetro.fit.booking.UI.Store;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

import nornetro.fit.booking.NorneTroApplication;
import nornetro.fit.booking.Model.CoachData;
import nornetro.fit.booking.Model.RespData;
import nornetro.fit.booking.Model.ResponseData;
import nornetro.fit.booking.Model.SendDataObject;
import nornetro.fit.booking.R;
import nornetro.fit.booking.UI.Store.PayUtil.WriteHandlingWebResourceRequest;
import nornetro.fit.booking.UI.Store.PayUtil.WriteHandlingWebViewClient;
import nornetro.fit.booking.Util.DownloadDataCallback;
import nornetro.fit.booking.Util.DownloadTask;
import nornetro.fit.booking.Util.Helper;

import org.apache.http.util.EncodingUtils;

public class PayActivity extends AppCompatActivity {
    /**
     * Payment fields and the order id from appNewOrder. It stays null until that reply arrives,
     * and while it is null deleteOrder just finishes.
     */
    private RespData respData;
    WebView webView;
    /**
     * Becomes true once the WebView requests the payment return page or a URL containing
     * Status=SUCCESS. It is never set back to false here.
     */
    private boolean isCanBack = false;
    private boolean isSuccess = false;
    /**
     * A single toast is reused so that whether its view is still shown decides if a back press
     * warns or deletes the order.
     */
    private Toast mToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        Window w = getWindow();
        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        w.setStatusBarColor(getResources().getColor(R.color.black));
        setSupportActionBar(findViewById(R.id.toolbar));
        // No Up arrow, so leaving goes only through onBackPressed and its order handling.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setTitle(R.string.pay);

        isCanBack = false;
        isSuccess = false;
        mToast = Toast.makeText(this, getString(R.string.closeBuy), Toast.LENGTH_LONG);
        webView = findViewById(R.id.webView);
        // The payment page needs JavaScript.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);

        webView.setWebViewClient(new WriteHandlingWebViewClient(webView) {
            @Override
            public WebResourceResponse shouldInterceptRequest(final WebView view, final WriteHandlingWebResourceRequest request) {
                Helper.log("get url " + request.getUrl().toString());
                // Plain substring tests on the full URL of each request the WebView makes.
                if (request.getUrl().toString().contains("Status=SUCCESS")) {
                    isCanBack = true;
                    isSuccess = true;
                }
                if (request.getUrl().toString().contains("app/app_payreturn.php")) {
                    isCanBack = true;
                }
                return super.shouldInterceptRequest(view, request);
            }
        });

        CoachData coachData = (CoachData) getIntent().getSerializableExtra("COACHDATA");
        CoachData specialistData = (CoachData) getIntent().getSerializableExtra("SPECIALIST_DATA");
        SendDataObject sendDataObject = new SendDataObject();
        sendDataObject.customerId = NorneTroApplication.getSelectGym().customerData.id;
        sendDataObject.gymId = NorneTroApplication.getSelectGym().gymData.gymId;

        // NorneTroApplication.selectProductData must still be set. Cancelling the monthly-plan
        // warning clears it.
        sendDataObject.productId = NorneTroApplication.selectProductData.id;
        if (coachData != null) {
            sendDataObject.coachIds = coachData.id;
        }
        if (specialistData != null) {
            sendDataObject.opUserId = specialistData.id;
        }

        if (getIntent().getStringExtra("START_DATE") != null) {
            sendDataObject.startDate = getIntent().getStringExtra("START_DATE");
            Helper.log("START_DATE: " + sendDataObject.startDate);
        }

        // On success the payment form is posted at once. On failure only the error shows, and a
        // later back press finishes because respData is still null.
        DownloadTask.getInstance().appNewOrder(PayActivity.this, sendDataObject, new DownloadDataCallback() {
            @Override
            public void serverRequest_Callback(Object obj) {
                if (obj instanceof ResponseData) {
                    respData = ((ResponseData) obj).resp;
                    getUrlBody();
                } else {
                    Helper.showServerError(PayActivity.this);
                }
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Three outcomes: after a success, back closes normally. After the return page without
        // success, back deletes the order. Before the return page, the first press warns and a
        // press while the warning is still showing deletes the order.
        if (isCanBack) {
            if (isSuccess) {
                super.onBackPressed();
            } else {
                deleteOrder();
            }
        } else {
            if (!isCanBack && !Objects.requireNonNull(mToast.getView()).isShown()) {
                mToast.show();
            } else {
                deleteOrder();
            }
        }
    }

    private void getUrlBody() {
        StringBuilder body = new StringBuilder();
        // The body is form-encoded. MerchantID and Version are URL-encoded, while TradeInfo and
        // TradeSha are appended exactly as the server sent them.
        body.append("MerchantID=")
                .append(URLEncoder.encode(respData.MerchantID, StandardCharsets.UTF_8));
        body.append("&Version=")
                .append(URLEncoder.encode(String.valueOf(respData.Version), StandardCharsets.UTF_8));
        body.append("&TradeInfo=").append(respData.TradeInfo);

        body.append("&TradeSha=").append(respData.TradeSha);
        // Sends the body as a POST to the payment URL from resources.
        webView.postUrl(getString(R.string.blue_star_url), EncodingUtils.getBytes(body.toString(), "UTF-8"));
    }

    private void deleteOrder() {
        // Without a created order there is nothing to delete, and the screen just closes.
        if (respData == null) {
            finish();
            return;
        }
        SendDataObject sendDataObject = new SendDataObject();
        sendDataObject.customerId = NorneTroApplication.getSelectGym().customerData.id;
        sendDataObject.orderId = respData.orderId;
        // The screen closes only on a ResponseData reply. On any other result it stays open and
        // nothing is shown.
        DownloadTask.getInstance().appDeleteOrder(PayActivity.this, sendDataObject, new DownloadDataCallback() {
            @Override
            public void serverRequest_Callback(Object obj) {
                if (obj instanceof ResponseData) {
                    // Hides a warning toast that is still up so it does not linger after the
                    // screen closes.
                    if (Objects.requireNonNull(mToast.getView()).isShown()) {
                        mToast.cancel();
                    }
                    finish();
                }
            }
        });
    }
}
