/*
 * Checks that the type spinner on the order and store screens filters each list. The order test
 * picks every spinner entry after the first and checks that each visible row's type label matches
 * the picked title. It also adds up the rows shown across those passes. The store test adds two
 * products to the fake server before logging in. It then checks the spinner's entries, the price
 * order within one type, and how a product with an unlisted type is shown. Both tests use
 * OrderTest's titles and pick helpers.
 */
package nornetro.fit.booking;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.util.List;

import apiserver.ApiServer;
import nornetro.fit.booking.UI.MainActivity;

/** Grouping of orders and products by type behind the screens' filter spinner. */
public class FilterSpinnerTest extends AppTestBase {

    @Test
    public void eachOrderTypeFiltersToItsOrders() {
        View v = open(loginToMain(ONE_GYM), R.id.nav_order).getView();
        Spinner spinner = v.findViewById(R.id.spinner);
        RecyclerView list = v.findViewById(R.id.swipe_target);
        int shown = 0;
        // subList(1, ...) skips entry 0 ("全部", the unfiltered view in the other test), so each
        // pass shows only one type.
        for (String title : OrderTest.titles(spinner).subList(1, spinner.getCount())) {
            OrderTest.pick(spinner, title);
            // rows(list) runs before the loop, so the children counted belong to the newly picked
            // type.
            rows(list);
            for (int i = 0; i < list.getChildCount(); i++) {
                assertEquals(title, ((TextView) list.getChildAt(i).findViewById(R.id.type_tv)).getText().toString());
            }
            shown += list.getChildCount();
        }
        // 8 is the whole order count that MainScreenTest asserts, so every order falls under
        // exactly one type: none is missed and none is counted twice.
        assertEquals(8, shown);
    }

    @Test
    public void productsGroupByTypeCheapestFirstUnknownTypeUnderOther() {
        // The products are added before login so the store fetch includes them. The "point" item
        // at 800 is expected to sort ahead of "點數 20 點", and "locker", which is not among the
        // spinner titles, is expected under "其他".
        product("pd-20", "point", "點數 5 點", 800);
        product("pd-21", "locker", "置物櫃月租", 200);
        MainActivity main = loginToMain(ONE_GYM);
        View v = open(main, R.id.nav_store).getView();
        RecyclerView list = v.findViewById(R.id.swipe_target);
        waitFor(() -> list.getAdapter() != null);
        Spinner spinner = v.findViewById(R.id.spinner);
        assertEquals(List.of("全部", "課程", "EE 點數", "團課堂數", "其他", "月費", "點數", "私人課程", "票券", "單品"), OrderTest.titles(spinner));
        OrderTest.pick(spinner, "點數");
        assertEquals(List.of("點數 5 點", "點數 20 點"), StoreTest.names(list));
        OrderTest.pick(spinner, "其他");
        assertEquals(List.of("置物櫃月租"), StoreTest.names(list));
        // Within the "其他" group the row's type label is hidden.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.type_tv).getVisibility());
        OrderTest.pick(spinner, "全部");
        assertEquals(10, StoreTest.names(list).size());
    }

    /**
     * Puts a gym-daan-only product with a fixed duration of 30 into server.products, replacing any
     * product with the same id.
     */
    private void product(String id, String type, String name, int price) {
        ApiServer.Product p = new ApiServer.Product();
        p.id = id;
        p.type = type;
        p.name = name;
        p.unitPrice = price;
        p.duration = 30;
        p.gymIds = List.of("gym-daan");
        server.products.put(id, p);
    }
}
