/*
 * Lists the selected gym's news, newest first, and opens an item's link with ACTION_VIEW when it
 * is tapped. onCreateView sets up the RecyclerView, then initData calls getData. getData either
 * renders the cached NorneTroApplication.gymNews, or requests news for the current user and gym
 * and caches the reply. setAdapter fills in missing times, sorts the list, and then either creates
 * the adapter or hands the existing one the new data.
 */
package nornetro.fit.booking.UI.News;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

import nornetro.fit.booking.Adapter.NewsAdapter;
import nornetro.fit.booking.NorneTroApplication;
import nornetro.fit.booking.Model.NewsData;
import nornetro.fit.booking.Model.ResponseData;
import nornetro.fit.booking.Model.SendDataObject;
import nornetro.fit.booking.R;
import nornetro.fit.booking.Util.CheckUtil;
import nornetro.fit.booking.Util.DownloadTask;
import nornetro.fit.booking.Util.Helper;
import nornetro.fit.booking.View.MyLinearLayoutManager;

/**
 * Gym news list. Fetched news is cached in NorneTroApplication.gymNews and reused by later views
 * instead of requested again.
 */
public class NewFragment extends Fragment {

    private RecyclerView news_list;
    private NewsAdapter adapter;

    public NewFragment() {}

    public static NewFragment newInstance() {
        return new NewFragment();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);


    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new, container, false);

        findViews(view);
        initData();

        setSystemServices();
        setLinstener();

        return view;
    }

    @Override
    public void onStart() {
        queryDataBase();

        super.onStart();
    }

    @Override
    public void onResume() {
        renderUI();

        super.onResume();
    }

    @Override
    public void onDestroyView() {
        releaseObject();

        super.onDestroyView();
    }

    @Override
    public void onStop() {
        saveData();

        super.onStop();
    }

    private void findViews(View view) {
        news_list = view.findViewById(R.id.news_list);
        // requireActivity throws if the fragment is not attached; it is attached here because this
        // runs from onCreateView.
        MyLinearLayoutManager layoutManager = new MyLinearLayoutManager(requireActivity().getApplicationContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        news_list.setLayoutManager(layoutManager);
    }

    private void setLinstener() {

    }

    private void queryDataBase() {

    }

    private void saveData() {

    }

    private void releaseObject() {

    }

    private void initData() {
        getData();

    }

    private void setAdapter(List<NewsData> dataList) {
        // These nested checks skip rendering when the reply arrives after the activity is gone or
        // destroyed, or after the fragment has been removed. Adapter creation and the click
        // handler both need a live activity.
        if (getActivity() != null) {
            if (getActivity().isDestroyed() == false) {
                if (isAdded()) {
                    if (dataList != null) {
                        for (NewsData data : dataList) {
                            // Items that were never modified take their creation time, so they
                            // sort by that instead.
                            if (data.modifyDTUTC == 0) data.modifyDTUTC = data.createDTUTC;
                        }

                        // Sorting is in place, so the cached gymNews list is reordered and keeps
                        // its filled-in times. Values are compared as decimal text in descending
                        // order. This matches numeric order when the values have the same number
                        // of digits; as text, "999" ranks above "1000".
                        Collections.sort(dataList, (o1, o2) ->
                                Long.toString(o2.modifyDTUTC).compareTo(Long.toString(o1.modifyDTUTC)));

                        // One adapter per fragment instance; later lists replace its data instead
                        // of creating a new adapter.
                        if (adapter == null) {
                            adapter = new NewsAdapter(getActivity(), dataList);
                            adapter.setOnItemClickLitener((position, data) -> {
                                // A link opens only when it is non-empty and accepted by checkURL;
                                // surrounding spaces are trimmed before parsing.
                                if (TextUtils.isEmpty(data.linkUrl) == false) {
                                    if (CheckUtil.getInstance().checkURL(data.linkUrl)) {
                                        final String uri = data.linkUrl.trim();
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                                        startActivity(intent);
                                    }
                                }
                            });
                        } else {
                            adapter.setData(dataList);
                        }

                        // Set on every call, because a recreated view brings a new RecyclerView
                        // that has no adapter.
                        news_list.setAdapter(adapter);
                    }
                }
            }
        }
    }

    public void getData() {
        // A cached list, even an empty one, skips the request; nothing in this class clears the
        // cache.
        if (NorneTroApplication.gymNews != null) {
            setAdapter(NorneTroApplication.gymNews);
        } else {
            SendDataObject sendDataObject = new SendDataObject();
            sendDataObject.customerId = Helper.getUserID(getContext());
            sendDataObject.gymId = Helper.getSelectGymData().gymData.gymId;
            DownloadTask.getInstance().appGetGymNews(getActivity(), sendDataObject, object -> {
                if (object instanceof ResponseData) {
                    // The reply is cached before rendering, so it is kept even when setAdapter
                    // skips drawing it.
                    NorneTroApplication.gymNews = ((ResponseData) object).gymNews;
                    setAdapter(((ResponseData) object).gymNews);
                } else {
                    // On failure nothing is cached, so the next view sends the request again.
                    Helper.showServerError(getContext());
                }
            });
        }
    }


    private void renderUI() {

    }

    private void setSystemServices() {

    }


}
