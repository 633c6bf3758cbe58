/*
 * Shows the order list held in MainActivity.orders, sorted oldest first by createDTUTC, with a
 * spinner that filters it by product-type title. Each onResume and each resetData call empties the
 * grouping map, the title list and the remembered selection before sortData rebuilds them, so
 * groups never carry over from an earlier pass. sortData fills dataMap with one list per title
 * plus an all-products entry. The spinner listener then hands the adapter the list stored under
 * the chosen title.
 */
package nornetro.fit.booking.UI.History;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import nornetro.fit.booking.Adapter.OrderHistoryAdapter;
import nornetro.fit.booking.Model.OrdersData;
import nornetro.fit.booking.R;
import nornetro.fit.booking.UI.MainActivity;
import nornetro.fit.booking.View.MyLinearLayoutManager;

public class OrderFragment extends Fragment {

    private RecyclerView swipe_target;
    private Spinner spinner;
    private TextView no_data_tv;

    private OrderHistoryAdapter mAdapter;
    /**
     * Spinner position now shown. It starts at 0, the all-products entry, so the listener's call
     * for the initial selection causes no reload.
     */
    private int keepSelect = 0;
    /**
     * Keys are spinner titles. The all-products key maps to the shared order list itself, and the
     * others map to lists built in sortData.
     */
    private final Map<String, List<OrdersData>> dataMap = new HashMap<>();
    private final List<String> productTitleList = new ArrayList<>();

    public static OrderFragment newInstance() {
        OrderFragment fragment = new OrderFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    public OrderFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_itemlist, container, false);
        findViews(v);

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        // Cleared first because sortData only adds to these collections; without it a second
        // resume would list every title twice.
        dataMap.clear();
        productTitleList.clear();
        keepSelect = 0;

        initData();
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void findViews(View v) {
        swipe_target = v.findViewById(R.id.swipe_target);
        spinner = v.findViewById(R.id.spinner);
        no_data_tv = v.findViewById(R.id.no_data_tv);
    }

    private void initData() {
        swipe_target.setLayoutManager(new MyLinearLayoutManager(getActivity()));
        sortData();
    }

    private void sortData() {
        // Shared static list that the sort below reorders in place, so every other reader of
        // MainActivity.orders sees the same order.
        List<OrdersData> mItems = MainActivity.orders ;
        if (mItems == null || mItems.size() < 1) {
            no_data_tv.setVisibility(View.VISIBLE);
            swipe_target.setVisibility(View.GONE);
            spinner.setVisibility(View.GONE);
            return;
        } else if (mItems.size() == 1) {
            no_data_tv.setVisibility(View.GONE);
            swipe_target.setVisibility(View.VISIBLE);
            spinner.setVisibility(View.GONE);
        } else {
            no_data_tv.setVisibility(View.GONE);
            swipe_target.setVisibility(View.VISIBLE);
        }

        //order item date
        Collections.sort(mItems, (object1, object2) -> Long.compare(object1.createDTUTC, object2.createDTUTC));

        //init map and spinner title
        dataMap.put(getString(R.string.all_product), mItems);
        productTitleList.add(getString(R.string.all_product));
        for (int i = 0; i < mItems.size(); i++) {
            String title ;
            try {
                // getIdentifier returns 0 when no product_type_ string exists for this type, and
                // getString(0) then throws, so such types fall into the other-product group. Types
                // that resolve to the same title share one group.
                title = getString(getResources().getIdentifier("product_type_" + mItems.get(i).type, "string", getActivity().getPackageName()));
            } catch (Exception e) {
                title = getString(R.string.other_product);
            }

            // Titles are added in the order they first occur in the sorted list, and the spinner
            // shows them in that order.
            if (dataMap.containsKey(title)) {
                Objects.requireNonNull(dataMap.get(title)).add(mItems.get(i));
            } else {
                List<OrdersData> orderItemList = new ArrayList<>();
                orderItemList.add(mItems.get(i));

                dataMap.put(title, orderItemList);
                productTitleList.add(title);
            }

        }

        // Two entries means all-products plus a single type, so filtering would show nothing new.
        // For example, types A, A give [all, A] and the spinner is hidden, while A, A, B give
        // three entries and it is shown.
        if (productTitleList.size() <= 2) {
            dataMap.clear();
            productTitleList.clear();
            spinner.setVisibility(View.GONE);
        } else {

            spinner.setVisibility(View.VISIBLE);
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, productTitleList);
            spinner.setAdapter(adapter);
            spinner.setSelection(0);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // mAdapter is assigned below before any user selection can reach here, and the
                    // guard skips reloading when the same position fires again.
                    if (keepSelect != position) {
                        keepSelect = position;
                        mAdapter.reSetData(dataMap.get(productTitleList.get(keepSelect)));
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        }

        //add adapter
        mAdapter = new OrderHistoryAdapter(getActivity(), mItems);
        swipe_target.setAdapter(mAdapter);

    }

    /**
     * Rebuilds the groups and the adapter from the current MainActivity.orders without replacing
     * the layout manager. It needs the views found in onCreateView.
     */
    public void resetData() {
        dataMap.clear();
        productTitleList.clear();
        keepSelect = 0;
        sortData();
    }
}
