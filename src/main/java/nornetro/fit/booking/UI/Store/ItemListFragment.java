/*
 * Loads the selected gym's products from the server, sorts them and groups them by type under
 * localized titles. When there is more than one type, a spinner lets the user filter the list.
 * onResume clears the grouping state and fetches again each time. sortData fills dataMap and
 * productTitleList, builds the adapter and wires the spinner, which swaps the adapter's data. A
 * buy click stores the product globally and sends the user to coach selection for "class" products
 * or to ContractActivity otherwise. For "month" products a dialog appears first if an existing
 * monthly plan is still running.
 */
package nornetro.fit.booking.UI.Store;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import nornetro.fit.booking.Adapter.ItemDataAdapter;
import nornetro.fit.booking.NorneTroApplication;
import nornetro.fit.booking.Model.OrdersData;
import nornetro.fit.booking.Model.ProductData;
import nornetro.fit.booking.Model.ResponseData;
import nornetro.fit.booking.Model.SendDataObject;
import nornetro.fit.booking.R;
import nornetro.fit.booking.UI.MainActivity;
import nornetro.fit.booking.Util.DownloadDataCallback;
import nornetro.fit.booking.Util.DownloadTask;
import nornetro.fit.booking.Util.Helper;
import nornetro.fit.booking.View.MyLinearLayoutManager;

public class ItemListFragment extends Fragment {

    private RecyclerView swipe_target;
    private TextView no_data_tv;
    private ItemDataAdapter mAdapter;
    /**
     * Position of the spinner entry currently shown. onItemSelected compares against it so it does
     * not reload the same entry, and it is reset to 0 on every resume.
     */
    private int keepSelect = 0;
    private Spinner spinner;
    /**
     * Spinner titles in insertion order: the "all products" title first, then each type title in
     * the order that type first appears in the sorted list.
     */
    private final List<String> productTitleList = new ArrayList<>();
    /**
     * Maps each spinner title to its products. The "all products" key holds the whole sorted list.
     */
    private final Map<String, List<ProductData>> dataMap = new HashMap<>();

    public static ItemListFragment newInstance() {
        ItemListFragment fragment = new ItemListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_itemlist, container, false);
        //Check if can not buy
        if (TextUtils.isEmpty(NorneTroApplication.getSelectGym().customerData.email)) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.dialog_title_error)
                    .setMessage(R.string.no_email_can_not_buy)
                    .setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int idx) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
        findViews(view);
        return view;
    }

    @Override
    public void onResume() {
        // Both collections are cleared before refetching because sortData only appends, and
        // repeated resumes would otherwise duplicate titles.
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

    private void findViews(View view) {
        swipe_target = view.findViewById(R.id.swipe_target);
        spinner = view.findViewById(R.id.spinner);
        no_data_tv = view.findViewById(R.id.no_data_tv);
        no_data_tv.setText(getString(R.string.no_item));

    }

    private void initData() {
        swipe_target.setLayoutManager(new MyLinearLayoutManager(getActivity()));
        SendDataObject sendDataObject = new SendDataObject();
        sendDataObject.customerId = Helper.getUserID(getActivity());
        sendDataObject.gymId = Helper.getSelectGymData().gymData.gymId;

        // The reply arrives later through the callback. Any result that is not a ResponseData
        // shows the server error.
        DownloadTask.getInstance().appGetGymProducts(getActivity(), sendDataObject, new DownloadDataCallback() {
            @Override
            public void serverRequest_Callback(Object obj) {
                // Nothing to show once the user has left the screen.
                if (getActivity() == null) {
                    return;
                }
                if (obj instanceof ResponseData) {
                    sortData(((ResponseData) obj).products);
                } else {
                    Helper.showServerError(getActivity());
                }
            }
        });
    }

    private void sortData(List<ProductData> tmpList) {
        // An empty or null list shows the "no item" text. Null is replaced by an empty list so the
        // grouping loop and the adapter below get a real list.
        if (tmpList == null || tmpList.size() < 1) {
            no_data_tv.setVisibility(View.VISIBLE);
            swipe_target.setVisibility(View.GONE);
            spinner.setVisibility(View.GONE);
            if (tmpList == null) {
                tmpList = new ArrayList<>();
            }
        } else {
            no_data_tv.setVisibility(View.GONE);
            swipe_target.setVisibility(View.VISIBLE);
            // Group by type, then cheapest first
            Collections.sort(tmpList, (first, second) -> {
                if (!first.type.equals(second.type)) {
                    return first.type.compareTo(second.type);
                }
                return Integer.compare(first.unitPrice, second.unitPrice);
            });
        }

        // The "all" entry is the same list object the adapter starts with.
        dataMap.put(getString(R.string.all_product), tmpList);
        productTitleList.add(getString(R.string.all_product));
        for (int i = 0; i < tmpList.size(); i++) {
            String type;
            try {
                // Looks up a string resource named "product_type_" plus the type. getIdentifier
                // returns 0 when none exists, getString(0) then throws, and the type falls back to
                // the "other" title. All unknown types therefore share one group.
                type = getString(getResources().getIdentifier("product_type_" + tmpList.get(i).type, "string", getActivity().getPackageName()));
            } catch (Exception e) {
                type = getString(R.string.other_product);
            }
            if (dataMap.containsKey(type)) {
                Objects.requireNonNull(dataMap.get(type)).add(tmpList.get(i));
            } else {
                List<ProductData> list = new ArrayList<>();
                list.add(tmpList.get(i));
                dataMap.put(type, list);
                productTitleList.add(type);
            }
        }
        // A size of two or less means "all" plus at most one type, so a filter would be pointless.
        // The map and titles are cleared and the spinner is hidden. For example, three "class"
        // products give the titles "all" and "Class", so the spinner is hidden.
        if (productTitleList.size() <= 2) {
            dataMap.clear();
            productTitleList.clear();
            spinner.setVisibility(View.GONE);
        } else {
            spinner.setVisibility(View.VISIBLE);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, productTitleList);
            spinner.setAdapter(adapter);
            // Selecting 0 matches keepSelect, so the selection callback this triggers does not
            // reload the data.
            spinner.setSelection(0);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {
                    if (keepSelect != position) {
                        keepSelect = position;
                        mAdapter.reSetData(dataMap.get(productTitleList.get(position)));
                    }

                }

                public void onNothingSelected(AdapterView<?> arg0) {

                }
            });
        }
        // The adapter always starts with the full list. The last argument enables buying only when
        // the customer has an email.
        mAdapter = new ItemDataAdapter(getActivity(), tmpList, !TextUtils.isEmpty(NorneTroApplication.getSelectGym().customerData.email));
        mAdapter.setOnBuyClickListener(new ItemDataAdapter.OnBuyClickListener() {
            @Override
            public void onClick(ProductData data) {
                // The choice is kept globally, because ContractActivity and PayActivity read the
                // product from NorneTroApplication.
                NorneTroApplication.selectProductData = data;
                // Class products need a coach first, and coach selection comes before the
                // contract.
                if (data.type.equals("class")) {
                    startActivity(new Intent(getActivity(), SelectCoachActivity.class));
                } else if (data.type.equals("month")) {
                    // Finds the customer's "month" order with the latest endUTC in MainActivity's
                    // order list.
                    OrdersData lastMonth = null;
                    if (((MainActivity) getActivity()).orders != null) {
                        for (OrdersData orders : ((MainActivity) getActivity()).orders) {
                            if (orders.type.equals("month")) {
                                if (lastMonth == null) {
                                    lastMonth = orders;
                                } else if (lastMonth.endUTC < orders.endUTC) {
                                    lastMonth = orders;
                                }
                            }
                        }
                    }

                    // Produces today's date at midnight. The current time in seconds is formatted
                    // as yyyy-MM-dd by Helper.getDTUTC and then parsed back in the device's
                    // default time zone.
                    Date startDate = null;
                    long curTime = System.currentTimeMillis();
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    try {
                        startDate = dateFormat.parse(Helper.getDTUTC("yyyy-MM-dd", curTime / 1000L));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // endUTC is in seconds. With a plan ending at second E, the warning shows
                    // while today's midnight in milliseconds is at most (E - 86400) * 1000, that
                    // is, up to one day before the end.
                    if (lastMonth != null && startDate.getTime() <= (lastMonth.endUTC - 86400) * 1000L) {
                        // An effectively final copy so the dialog's inner class can read it.
                        OrdersData finalLastMonth = lastMonth;
                        new AlertDialog.Builder(getActivity(), R.style.AlertDialogCustom)
                                .setMessage(getString(R.string.month_is_not_end, Helper.getDTUTC("yyyy-MM-dd", lastMonth.endUTC)))
                                .setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int idx) {
                                        // Continuing starts the new plan on the day the current
                                        // one ends. That date goes to ContractActivity as
                                        // START_DATE and on to PayActivity.
                                        Intent intent = new Intent(getActivity(), ContractActivity.class);
                                        intent.putExtra("START_DATE", Helper.getDTUTC("yyyy-MM-dd", finalLastMonth.endUTC));
                                        startActivity(intent);
                                        dialog.dismiss();
                                    }
                                })
                                .setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int idx) {
                                        // Cancelling also clears the global product choice.
                                        NorneTroApplication.selectProductData = null;
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    } else {
                        // No running monthly plan, so no start date is passed and the order uses
                        // no explicit start.
                        startActivity(new Intent(getActivity(), ContractActivity.class));
                    }
                } else {
                    startActivity(new Intent(getActivity(), ContractActivity.class));
                }
            }
        });
        swipe_target.setAdapter(mAdapter);
    }
}
