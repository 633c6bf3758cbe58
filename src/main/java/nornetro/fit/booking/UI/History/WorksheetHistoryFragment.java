/*
 * Shows the customer's worksheet history for the selected gym, split between a personal tab and a
 * group-class tab chosen with two radio buttons. onResume and every radio change go through
 * getData, which reuses the list already fetched for that tab or requests it through DownloadTask.
 * setAdapter then puts that list into one shared WorkSheetAdapter. pList and gList act as per-tab
 * caches for the life of the fragment: null means not fetched yet, and they are filled only when
 * the server returns at least one item. Callbacks check that the fragment is still attached and
 * the same tab still checked before touching views.
 */
package nornetro.fit.booking.UI.History;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import nornetro.fit.booking.Adapter.WorkSheetAdapter;
import nornetro.fit.booking.NorneTroApplication;
import nornetro.fit.booking.Model.ResponseData;
import nornetro.fit.booking.Model.SendDataObject;
import nornetro.fit.booking.Model.WSData;
import nornetro.fit.booking.R;
import nornetro.fit.booking.UI.MainActivity;
import nornetro.fit.booking.Util.DownloadDataCallback;
import nornetro.fit.booking.Util.DownloadTask;
import nornetro.fit.booking.Util.Helper;
import nornetro.fit.booking.View.MyLinearLayoutManager;

public class WorksheetHistoryFragment extends Fragment {

    private RecyclerView swipe_target;
    /**
     * Personal worksheets from the last successful fetch. This stays null until then, and stays
     * null when the server returns none, so the next visit asks again.
     */
    private List<WSData> pList;
    /**
     * Group-class worksheets after the merge and de-duplication in getData. Null follows the same
     * rule as for pList.
     */
    private List<WSData> gList;

    private TextView no_data_tv;

    private AppCompatRadioButton pc_rb, gclass_rb;
    private WorkSheetAdapter mAdapter;
    private RadioGroup rg;

    public static WorksheetHistoryFragment newInstance() {

        WorksheetHistoryFragment fragment = new WorksheetHistoryFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }


    public WorksheetHistoryFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_worksheet_history, container, false);
        findViews(v);
        setLinstener();
        return v;
    }

    private void setLinstener() {


        // Fires for both buttons and reads gclass_rb rather than checkedId, so whichever tab is
        // now checked gets loaded.
        rg.setOnCheckedChangeListener((group, checkedId) -> getData(gclass_rb.isChecked()));
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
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
        no_data_tv = v.findViewById(R.id.no_data_tv);
        swipe_target = v.findViewById(R.id.swipe_target);
        gclass_rb = v.findViewById(R.id.gclass_rb);
        pc_rb = v.findViewById(R.id.pc_rb);

        rg = v.findViewById(R.id.rg);
    }

    private void initData() {
        swipe_target.setLayoutManager(new MyLinearLayoutManager(getActivity()));

        // Makes sure one tab is checked. When pc_rb was unchecked, checking it fires the group
        // listener, so on that path getData(false) runs once from the listener and again below.
        if (!gclass_rb.isChecked()) {
            pc_rb.setChecked(true);
        }

        getData(gclass_rb.isChecked());
    }

    private void getData(boolean isGClassChecked) {

        SendDataObject data = new SendDataObject();

        // Both ids come from the gym selected in the application, and the same request object
        // serves whichever endpoint is called.
        data.gymId = NorneTroApplication.getSelectGym().gymData.gymId;
        data.customerId = NorneTroApplication.getSelectGym().customerData.id;

        if (isGClassChecked) {
            //get group class worksheet
            if (gList != null) {
                setAdapter(true);
            } else {

                // Detaches the previous tab's rows and shows progress so they are not left visible
                // while this tab loads.
                swipe_target.setAdapter(null);
                ((MainActivity) getActivity()).showProgressDialog(true);
                DownloadTask.getInstance().appGetMyGroupWorksheetHistory(getActivity(), data, new DownloadDataCallback() {
                    @Override
                    public void serverRequest_Callback(Object object) {

                        // The fragment may be detached when the reply arrives; without this check
                        // the next line would call showProgressDialog on a null activity.
                        if (getActivity() == null) {
                            return;
                        }
                        ((MainActivity) getActivity()).showProgressDialog(false);
                        // An answer for the tab that is no longer checked is not shown.
                        if (!gclass_rb.isChecked()) {
                            return;
                        }

                        if (object instanceof ResponseData) {

                            ResponseData rst = (ResponseData) object;

                            // Both lists empty leaves gList null, so the next switch to this tab
                            // fetches again.
                            if ((rst.cWSData == null || rst.cWSData.size() == 0)
                                    && (rst.rWSData == null|| rst.rWSData.size() == 0)) {
                                no_data_tv.setVisibility(View.VISIBLE);
                                swipe_target.setVisibility(View.GONE);

                            } else {
                                no_data_tv.setVisibility(View.GONE);
                                swipe_target.setVisibility(View.VISIBLE);

                                //remove duplicate
                                if (rst.cWSData != null && rst.cWSData.size() > 0) {

                                    // Each rWSData entry whose id matches a cWSData entry is
                                    // removed, so every worksheet appears once and the kept copy
                                    // is the cWSData one marked with isGCCheck. For example,
                                    // cWSData ids [5] and rWSData ids [5, 7] leave rWSData as [7].
                                    for (WSData citem : rst.cWSData) {
                                        if (rst.rWSData != null) {
                                            for (Iterator<WSData> iter = rst.rWSData.iterator(); iter.hasNext();
                                                 ) {
                                                WSData ritem = iter.next();

                                                if (citem.id.equals(ritem.id))
                                                    iter.remove();
                                            }
                                        }
                                        citem.isGCCheck = true;
                                    }

                                }

                                // rWSData entries are added first, but the sort below decides the
                                // final order.
                                gList = new ArrayList<>();
                                if (rst.rWSData != null) {
                                    gList.addAll(rst.rWSData);
                                }
                                if (rst.cWSData != null) {
                                    gList.addAll(rst.cWSData);
                                }
                                // Sorts ascending by the text of scheduleDate followed by
                                // scheduleAt, compared character by character.
                                Collections.sort(gList, (o1, o2) -> (o1.scheduleDate + o1.scheduleAt).compareTo(o2.scheduleDate + o2.scheduleAt));

                                setAdapter(true);
                            }


                        } else {
                            // Any reply that is not ResponseData shows the server-error message
                            // and leaves the cache unchanged.
                            Helper.showServerError(getActivity());
                        }

                    }
                });
            }
        } else {

            if (pList != null) {
                setAdapter(false);
            } else {
                swipe_target.setAdapter(null);
                ((MainActivity) getActivity()).showProgressDialog(true);
                DownloadTask.getInstance().appGetMyWorksheetHistory(getActivity(), data, new DownloadDataCallback() {
                    @Override
                    public void serverRequest_Callback(Object object) {

                        if (getActivity() == null) {
                            return;
                        }
                        ((MainActivity) getActivity()).showProgressDialog(false);
                        // Mirrors the group-tab check: a personal reply is dropped if the group
                        // tab was selected meanwhile, leaving pList null for a later fetch.
                        if (gclass_rb.isChecked()) {
                            return;
                        }
                        if (object instanceof ResponseData) {

                            ResponseData rst = (ResponseData) object;

                            if (rst.ws == null || rst.ws.size() == 0) {
                                no_data_tv.setVisibility(View.VISIBLE);
                                swipe_target.setVisibility(View.GONE);

                            } else {
                                no_data_tv.setVisibility(View.GONE);
                                swipe_target.setVisibility(View.VISIBLE);

                                // Keeps the server's list itself as the cache for later switches
                                // back to this tab.
                                pList = rst.ws;
                                setAdapter(false);
                            }


                        } else {
                            Helper.showServerError(getActivity());
                        }

                    }
                });
            }
        }
    }

    /**
     * Shows the cached list for the chosen tab, or the empty message when that list is null or
     * empty. The adapter is created once and reattached each time because getData detaches it
     * before fetching. The boolean passed to setData tells the adapter which tab the data belongs
     * to.
     */
    private void setAdapter(boolean isGClassChecked) {

        if (isGClassChecked) {
            if (gList == null || gList.size() == 0) {
                no_data_tv.setVisibility(View.VISIBLE);
                swipe_target.setVisibility(View.GONE);
                return;
            }
        }

        if (!isGClassChecked) {
            if (pList == null || pList.size() == 0) {
                no_data_tv.setVisibility(View.VISIBLE);
                swipe_target.setVisibility(View.GONE);
                return;
            }
        }

        no_data_tv.setVisibility(View.GONE);
        swipe_target.setVisibility(View.VISIBLE);

        if (mAdapter == null) {
            mAdapter = new WorkSheetAdapter(getActivity());
        }
        swipe_target.setAdapter(mAdapter);

        if (isGClassChecked) {
            mAdapter.setData(gList, true);
        } else {
            mAdapter.setData(pList, false);
        }
    }

}
