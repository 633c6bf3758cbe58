/*
 * Changes order and class status on four ONE_GYM orders on the server before login. It then checks
 * the full context text of each order row, and also Helper.numberFormat. Rows are collected by
 * order number into a map, so their display order does not matter, and every expected order must
 * be present with no extra rows.
 */
package nornetro.fit.booking;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nornetro.fit.booking.Util.Helper;

/** Helper.getOrderContext for each product kind and status, and Helper.numberFormat, as the order rows show them. */
public class OrderContextTest extends AppTestBase {

    @Test
    public void orderTextPerKindAndStatus() {
        server.orders.get("od-2").orderStatus = "new";
        server.orders.get("od-7").orderStatus = "delete";
        server.orders.get("od-4").classStatus = "complete";
        // Pointing od-8 at pd-9 leaves its row with only price, expiry and payment and order
        // status.
        server.orders.get("od-8").productId = "pd-9";
        RecyclerView list = open(loginToMain(ONE_GYM), R.id.nav_order).getView().findViewById(R.id.swipe_target);
        Map<String, String> shown = new HashMap<>();
        List<String> ids = OrderTest.ids(list);
        for (int i = 0; i < ids.size(); i++) {
            shown.put(ids.get(i), ((TextView) list.getChildAt(i).findViewById(R.id.context_tv)).getText().toString());
        }
        String[][] want = {
                {"DAAN1", "總價:$1,800", "生效日: " + day(-10), "到期日: " + day(-10).plusMonths(1), "付款狀態: 已付款", "狀態: 進行中"},
                {"DAAN2", "總價:$3,000", "未付金額: $3,000", "總點數: 20", "生效日: " + day(-30), "到期日: " + day(150), "付款狀態: 未付款", "狀態: 進行中"},
                {"DAAN3", "總價:$12,000", "剩餘課數/總堂數: 7.0/ 10", "生效日: " + day(-20), "到期日: " + day(345), "付款狀態: 結清", "狀態: 進行中"},
                {"DAAN4", "總價:$2,500", "剩餘課數/總堂數: 4.0/ 10", "生效日: " + day(-15), "到期日: " + day(75), "付款狀態: 已付款", "狀態: 已上完"},
                {"DAAN5", "總價:$600", "數量:2", "付款狀態: 結清"},
                {"DAAN6", "總價:$1,500", "退款金額: $1,500", "總票券數: 10", "生效日: " + day(-60), "付款狀態: 退款", "狀態: 暫停"},
                {"DAAN7", "總價:$500", "未付金額: $500", "總點數: 5", "生效日: " + day(-2), "到期日: " + day(28), "付款狀態: 取消", "狀態: 進行中"},
                {"DAAN8", "總價:$0", "到期日: " + day(-20), "付款狀態: 已付款", "狀態: 進行中"},
        };
        for (String[] w : want) {
            // Lines are joined by blank lines with a trailing newline. The order number is the
            // failure message.
            assertEquals(w[0], String.join("\n\n", List.of(w).subList(1, w.length)) + "\n", shown.get(w[0]));
        }
        assertEquals(8, shown.size());
        // Thousands are grouped with commas after a "$" sign.
        assertEquals("$1,234,567", Helper.numberFormat(1234567));
    }

    private static LocalDate day(int fromToday) {
        return LocalDate.now().plusDays(fromToday);
    }
}
