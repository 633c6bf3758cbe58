/*
 * Shows a two-column grid of shortcut tiles and hands each tap to the host MainActivity. The tiles
 * are built from the selected gym's flags. onCreateView binds the RecyclerView, then initData
 * builds the tile list (through makeData when none exists yet) and the adapter, and attaches both.
 * The list and adapter live in fields, so a recreated view reuses them instead of reading the gym
 * flags again.
 */
package nornetro.fit.booking.UI.HomePage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import nornetro.fit.booking.Adapter.HomePageAdapter;
import nornetro.fit.booking.NorneTroApplication;
import nornetro.fit.booking.Model.HomeItemData;
import nornetro.fit.booking.R;
import nornetro.fit.booking.UI.MainActivity;

/**
 * Home screen grid of shortcuts. Which entries appear depends on flags of the gym currently
 * selected in NorneTroApplication.
 */
public class HomePageFragment extends Fragment {
    RecyclerView itemRv;
    HomePageAdapter adapter;
    /**
     * The same list instance is handed to the adapter, so its order is the grid order.
     */
    List<HomeItemData> dataList;
    /**
     * Tile objects created in makeData; only the ones that pass its gym checks are put into
     * dataList.
     */
    HomeItemData item1, item2, item3, item4, item5, item6, item7;

    public HomePageFragment() {
    }

    public static HomePageFragment newInstance() {
        return new HomePageFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_page, container, false);
        findViews(view);
        initData();

        setAdapter();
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
    public void onStop() {
        saveData();
        releaseObject();

        super.onStop();
    }

    private void findViews(View view) {
        itemRv = view.findViewById(R.id.item_rv);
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
        // A non-empty list from an earlier view of this fragment instance is kept as is; only a
        // missing or empty list is rebuilt, so later changes to the gym flags are not picked up
        // here.
        if (dataList != null && dataList.size() > 0) {

        } else {
            makeData();
        }

        // The adapter is created once per fragment instance and reattached to each new
        // RecyclerView below. Its click handler casts the host to MainActivity, so any other host
        // throws ClassCastException on a tap. It passes the tapped tile's navigation id.
        if (adapter == null) {
            adapter = new HomePageAdapter(getActivity(), dataList);
            adapter.setOnItemClickLitener((position, data) ->
                    ((MainActivity) getActivity()).homeItemClick(data.itemId));
        }
        // Two columns, so for example five tiles fill three rows and the last row holds one tile.
        itemRv.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        itemRv.setAdapter(adapter);
    }

    private void makeData() {
        item1 = new HomeItemData(R.id.nav_store, R.drawable.buy, R.string.store);
        item2 = new HomeItemData(R.id.nav_qr_code_old, R.drawable.qrcode, R.string.qr_code_old);
        item3 = new HomeItemData(R.id.nav_qr_code, R.drawable.qrcode, R.string.qr_code);
        item4 = new HomeItemData(R.id.nav_venue_news, R.drawable.megaphone, R.string.venue_news);
        item5 = new HomeItemData(R.id.nav_venue, R.drawable.location, R.string.venue);
        item6 = new HomeItemData(R.id.nav_coach, R.drawable.coach, R.string.coach);
        item7 = new HomeItemData(R.id.nav_coach_group, R.drawable.group, R.string.coach_group);


        // NorneTroApplication.getSelectGym() must already hold a gym, since its gymData is read
        // without a null check. Add order sets grid order. With appShop 0 and qrcodeEnable 3 the
        // list is old QR, QR, news, coach, coach group. With appShop 1 and qrcodeEnable 0 it is
        // store, news, coach, coach group.
        dataList = new ArrayList<>();

        //商店
        if (NorneTroApplication.getSelectGym().gymData.appShop != 0) dataList.add(item1);

        //QR Code v(舊版)
        if (NorneTroApplication.getSelectGym().gymData.qrcodeEnable == 3) dataList.add(item2);

        //QR Code
        if (NorneTroApplication.getSelectGym().gymData.qrcodeEnable != 0) dataList.add(item3);

        dataList.add(item4);
        dataList.add(item6);
        dataList.add(item7);
    }

    private void setAdapter() {

    }

    private void renderUI() {

    }

    private void setSystemServices() {

    }


}
