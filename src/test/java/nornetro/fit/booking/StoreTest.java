/*
 * Tests the purchase path: store list and filter, coach choice, contract page, signature pad,
 * specialist picker and the pay page with its order. Helpers chain these steps. store logs in and
 * opens the list. buy clicks a product and returns the next intent. contract builds the contract
 * screen. specialist and sign finish their sub-screens and hand their results back. The two
 * shadows let the pay WebView's POST be captured and replayed over real HTTP. They also give text
 * toasts a view. Server maps are read, and in one test changed, to check what the app sent and to
 * make an upload fail.
 */
package nornetro.fit.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import apiserver.ApiServer;
import nornetro.fit.booking.Model.CoachData;
import nornetro.fit.booking.UI.Store.ContractActivity;
import nornetro.fit.booking.UI.Store.PayActivity;
import nornetro.fit.booking.UI.Store.SelectCoachActivity;
import nornetro.fit.booking.UI.Store.SelectSpecialistActivity;
import nornetro.fit.booking.UI.Store.SignatureActivity;
import nornetro.fit.booking.Util.Helper;
import nornetro.fit.booking.View.DoodleView;

/**
 * Store, coach choice, contract, signature, specialist and pay.
 * Native graphics to read the signature's pixels; the shadows stand in for the host's WebView and toast.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {StoreTest.PostingWebView.class, StoreTest.TextToast.class})
public class StoreTest extends AppTestBase {
    // Product names as shown in the store, used both to find a row and to choose which screen
    // follows.
    private static final String CLASS = "私人教練課 10 堂", POINT = "點數 20 點";

    @Test
    public void storeListsByTypeFiltersAndBuys() {
        RecyclerView list = store(ONE_GYM);
        // The expected order is the list order the store shows for the one-gym account, and the
        // buy helpers locate rows by this position.
        assertEquals(List.of(CLASS, "體驗點數 5 點", "團體課 10 堂", "月費會員", POINT, "小班課 8 堂", "入場票券 10 張", "運動毛巾"), names(list));
        // The first row shows its gifts on separate lines between the type and the price.
        assertTrue(rows(list).get(0).contains("課程|贈品：\n體驗點數 5 點\n運動毛巾\n\n"));
        assertTrue(rows(list).get(0).contains("$12,000／效期 365 天"));

        buy(list, CLASS);
        // A coach product goes to the coach picker first, while the point product opens the
        // contract directly.
        assertEquals(SelectCoachActivity.class.getName(), nextActivity().getComponent().getClassName());
        buy(list, POINT);
        Intent contract = nextActivity();
        assertEquals(ContractActivity.class.getName(), contract.getComponent().getClassName());
        // Without a running month plan there is no start date to carry to the contract.
        assertNull(contract.getStringExtra("START_DATE"));

        // The spinner sits two levels above the list, and picking "月費" leaves only the monthly
        // plan.
        OrderTest.pick(((View) list.getParent().getParent()).findViewById(R.id.spinner), "月費");
        assertEquals(List.of("月費會員"), names(list));
        buy(list, "月費會員");
        // The expected end is one month after ten days ago. The warning text and the START_DATE
        // extra must both carry this date.
        String end = LocalDate.now().minusDays(10).plusMonths(1).toString();
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(warning.getWindow().getDecorView()).contains("月費方案至 " + end + " 才到期"));
        // The negative button continues the purchase with the new plan starting where the old one
        // ends.
        warning.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(end, nextActivity().getStringExtra("START_DATE"));
    }

    @Test
    public void noEmailShowsDialogAndBuysNothing() {
        // The account without an email sees a blocking dialog as soon as the store opens.
        RecyclerView list = store(NO_EMAIL);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("尚未設定電子郵件，無法購買商品"));
        dialog.dismiss();
        assertEquals(List.of("板橋月費", "點數 10 點"), names(list));
        // Buying must start no activity for this account, even though the products are listed.
        buy(list, "點數 10 點");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void coachChoiceGoesToContract() {
        ContractActivity contract = contract(coachContract()).get();
        // A contract reached through the coach picker shows the coach row with the picked coach.
        assertShown(contract.findViewById(R.id.coach_ll));
        assertEquals("Kevin", text(contract, R.id.coach_name_tv));
    }

    @Test
    public void contractPaysOnlyWhenTickedAndSigned() {
        ActivityController<ContractActivity> c = contract(buy(ONE_GYM, POINT));
        ContractActivity a = c.get();
        // The contract page URL is built from the server base, the gym code and the product type.
        assertEquals(server.base + "contract/DAAN/point", shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals("不指定專員", text(a, R.id.specialist_name_tv));
        assertEquals(View.GONE, a.findViewById(R.id.coach_ll).getVisibility());
        // The placeholder is shown while no signature exists.
        assertShown(a.findViewById(R.id.no_signature));
        CheckBox tick = a.findViewById(R.id.contract_CB);
        tick.setChecked(true);
        // Ticking the agreement alone is refused.
        payRefused(a);
        sign(c);
        assertShown(a.findViewById(R.id.signatureIV));
        assertEquals(View.GONE, a.findViewById(R.id.no_signature).getVisibility());
        tick.setChecked(false);
        // A signature without the tick is refused as well; only both together start payment.
        payRefused(a);
        tick.setChecked(true);
        a.findViewById(R.id.pay_BT).performClick();
        Intent pay = nextActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        // Neither a specialist nor a coach was chosen, so the pay intent carries neither extra.
        assertFalse(pay.hasExtra("SPECIALIST_DATA") || pay.hasExtra("COACHDATA"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void signatureDrawsResetsAndSaves() {
        ActivityController<ContractActivity> c = contract(buy(ONE_GYM, POINT));
        // The signature screen can also be opened from the menu, not only from the button used in
        // sign().
        shadowOf(c.get()).clickMenuItem(R.id.action_signature);
        SignatureActivity s = launch(nextActivity());
        DoodleView doodle = s.findViewById(R.id.doodleView);
        draw(doodle);
        // Each check reads the DoodleView's current bitmap, so clearing must repaint it without
        // dark pixels.
        assertTrue(inked(doodle.getBitmap()));
        s.findViewById(R.id.resetBT).performClick();
        assertFalse(inked(doodle.getBitmap()));
        draw(doodle);
        Map<String, String> tokens = new HashMap<>(server.tokens);
        // Emptying server.tokens makes the upload fail, so the server_error toast appears and
        // nothing is saved.
        server.tokens.clear(); // the upload is refused: nothing is kept and the screen stays
        s.findViewById(R.id.saveBT).performClick();
        waitFor(() -> app.getString(R.string.server_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(s.isFinishing());
        assertNull(app.getSharedPreferences("SignData", Context.MODE_PRIVATE).getString("SignBitMap", null));
        // Restoring the saved tokens lets the second save succeed without a new login.
        server.tokens.putAll(tokens);
        s.findViewById(R.id.saveBT).performClick();
        waitFor(s::isFinishing);
        String sign = server.signs.get("cu-1");
        // The stored preference must be the same base64 string the server received.
        assertEquals(sign, app.getSharedPreferences("SignData", Context.MODE_PRIVATE).getString("SignBitMap", null));
        assertTrue(inked(Helper.base64ToBitmap(sign)));
    }

    @Test
    public void specialistChosenBySearch() {
        ContractActivity a = contract(buy(ONE_GYM, POINT)).get();
        specialist(a);
        assertEquals("吳建宏", text(a, R.id.specialist_name_tv));
    }

    @Test
    public void payPostsTradeAndLeavingDeletesOrder() throws Exception {
        ActivityController<ContractActivity> c = contract(coachContract());
        specialist(c.get());
        sign(c);
        ((CheckBox) c.get().findViewById(R.id.contract_CB)).setChecked(true);
        c.get().findViewById(R.id.pay_BT).performClick();
        PayActivity pay = launch(nextActivity());
        WebView web = pay.findViewById(R.id.webView);
        PostingWebView posted = Shadow.extract(web);
        // The WebView call is recorded by PostingWebView, so the test waits until a URL has been
        // captured.
        waitFor(() -> posted.url != null);
        ApiServer.Order o = server.orders.get("od-101");
        // The order must already exist when the pay page is requested, holding customer, product,
        // coach, specialist and status "new".
        assertEquals(List.of("cu-1", "pd-3", "co-1", "op-2", "new"), List.of(o.customerId, o.productId, o.coachIds, o.opUserId, o.orderStatus));
        assertEquals(server.base + "pay", posted.url);
        // The captured form body is replayed by a real HTTP POST, giving the page a WebView would
        // have shown.
        String page = load(posted.url, posted.body);
        assertTrue(page.contains("訂單編號：" + o.gymOrderId));

        // The first back press only warns and keeps the order.
        pay.onBackPressed();
        assertEquals("再按一次返回鍵將取消本次訂單", ShadowToast.getTextOfLatestToast());
        assertTrue(server.orders.containsKey(o.id));
        // The user follows the page's link back to the shop; the WebView requests it.
        Uri back = Uri.parse(page.replaceAll("(?s).*href=\"([^\"]+)\".*", "$1").replace("&amp;", "&"));
        // The proxy answers every WebResourceRequest method with the back Uri, so the client's
        // getUrl() sees the shop link.
        shadowOf(web).getWebViewClient().shouldInterceptRequest(web, (WebResourceRequest) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{WebResourceRequest.class}, (p, m, args) -> back));
        // After the link has been requested, back finishes the screen and the order is deleted on
        // the server.
        pay.onBackPressed();
        waitFor(pay::isFinishing);
        assertFalse(server.orders.containsKey(o.id));
    }

    /** The WebView's engine is the host's: this records what the app posts to it. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * Stays null until the app posts, which is what payPostsTrade waits for.
         */
        String url;
        byte[] body;

        @Implementation
        protected void postUrl(String url, byte[] body) {
            this.url = url;
            this.body = body;
        }
    }

    /** A text toast has a view on the host at targetSdk 29 (Robolectric's has none). */
    @Implements(Toast.class)
    public static class TextToast extends ShadowToast {
        @Implementation
        protected static Toast makeText(Context context, CharSequence text, int duration) {
            Toast toast = ShadowToast.makeText(context, text, duration);
            // Code that reads the toast's view then gets a TextView rather than null.
            toast.setView(new TextView(context));
            return toast;
        }
    }

    /** Loads the page as the WebView does: a form POST. */
    private static String load(String url, byte[] body) throws Exception {
        // setDoOutput makes the request a POST, and the body is sent as a form, matching the
        // WebView's postUrl.
        HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = http.getOutputStream()) {
            out.write(body);
        }
        // The page is read fully and decoded as UTF-8 so its Chinese text can be matched.
        return new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    private RecyclerView store(String[] login) {
        // Both calendar permissions are held before the store fragment starts.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        View v = open(loginToMain(login), R.id.nav_store).getView();
        RecyclerView list = v.findViewById(R.id.swipe_target);
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    private Intent buy(String[] login, String product) {
        buy(store(login), product);
        return nextActivity();
    }

    private static void buy(RecyclerView list, String product) {
        List<String> names = names(list);
        if (!names.contains(product)) fail(product + " not in " + names);
        // Uses the row's index as a child index, so it needs every row before it laid out as a
        // child; a scrolled list would pick the wrong row.
        list.getChildAt(names.indexOf(product)).findViewById(R.id.buy_bt).performClick();
        idle();
    }

    static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // Each row text starts with the product name up to the first '|'; a row without '|' would
        // throw here.
        for (String row : rows(list)) names.add(row.substring(0, row.indexOf('|')));
        return names;
    }

    /** Buys the coach product and picks its only coach; returns the contract's intent. */
    private Intent coachContract() {
        SelectCoachActivity select = launch(buy(ONE_GYM, CLASS));
        RecyclerView coaches = select.findViewById(R.id.coach_rv);
        waitFor(() -> coaches.getAdapter() != null);
        // The coach product has one coach, so its row is the only child clicked below.
        assertEquals(List.of("Kevin|重量訓練、體態雕塑|"), rows(coaches));
        coaches.getChildAt(0).performClick();
        Intent next = nextActivity();
        assertTrue(select.isFinishing());
        assertEquals("co-1", ((CoachData) next.getSerializableExtra("COACHDATA")).id);
        return next;
    }

    private static ActivityController<ContractActivity> contract(Intent intent) {
        assertEquals(ContractActivity.class.getName(), intent.getComponent().getClassName());
        // setup().visible() attaches the views; the controller is returned so sign() can pause and
        // resume the screen.
        return Robolectric.buildActivity(ContractActivity.class, intent).setup().visible();
    }

    /** Opens the specialist list from the contract, searches "吳" and picks the one row left. */
    private void specialist(ContractActivity contract) {
        contract.findViewById(R.id.select_specialist_v).performClick();
        Intent request = nextActivity();
        SelectSpecialistActivity select = launch(request);
        RecyclerView list = select.findViewById(R.id.swipe_target);
        waitFor(() -> list.getAdapter() != null);
        // Before searching, three rows are listed: the no-preference row and two specialists.
        assertEquals(List.of("不指定專員|", "黃怡君|", "吳建宏|"), rows(list));
        ((EditText) select.findViewById(R.id.search_et)).setText("吳");
        waitFor(() -> rows(list).size() == 1);
        assertEquals(List.of("吳建宏|"), rows(list));
        list.getChildAt(0).performClick();
        assertTrue(select.isFinishing());
        // The picker's result code and intent are handed back as if the contract had started it
        // with this request.
        shadowOf(contract).receiveResult(request, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
    }

    // Signs through the pad and waits for the upload to finish.
    private void sign(ActivityController<ContractActivity> c) {
        c.get().findViewById(R.id.signatureBT).performClick();
        SignatureActivity s = launch(nextActivity());
        draw(s.findViewById(R.id.doodleView));
        s.findViewById(R.id.saveBT).performClick();
        waitFor(s::isFinishing);
        // The pause and resume make the contract run its resume path, after which the signature
        // image is shown.
        c.pause().resume();
    }

    private static void payRefused(ContractActivity a) {
        a.findViewById(R.id.pay_BT).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertTrue(texts(d.getWindow().getDecorView()).contains("請勾選同意合約並完成簽名"));
        d.dismiss();
        // No activity may start when payment is refused.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    private static void draw(View v) {
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            // Three events 10 ms apart go from (20,20) through (100,60) to (180,100), one stroke
            // of two segments.
            v.dispatchTouchEvent(MotionEvent.obtain(0, 10 * i, actions[i], 20 + 80 * i, 20 + 40 * i, 0));
        }
    }

    /** Whether the image has a dark pixel. */
    private static boolean inked(Bitmap b) {
        for (int x = 0; x < b.getWidth(); x++) {
            // A red channel under 100 counts as ink, so a white pad with red 255 has none; the
            // first such pixel returns at once.
            for (int y = 0; y < b.getHeight(); y++) if (Color.red(b.getPixel(x, y)) < 100) return true;
        }
        return false;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
