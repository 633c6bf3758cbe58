/*
 * Main screen: a drawer menu swaps pages into main_content, and the booking item instead builds
 * one tab per class date. On create it sets up the toolbar and drawer, hides the store and QR
 * items by the selected gym's settings, asks for calendar permission, opens the home page and
 * calls getAllData. getAllData fetches the selected gym's classes, held classes and orders into
 * fields shared with the pages, groups the classes by date into dataMap and recounts
 * NorneTroApplication.bookingClass. It then refreshes the page on screen. A beacon receiver,
 * registered only between onResume and onPause, reports check-ins to the server.
 */
package nornetro.fit.booking.UI;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import nornetro.fit.booking.Model.CustomerAtGym;
import nornetro.fit.booking.Model.GymData;
import nornetro.fit.booking.Model.GymGroupWorkSheet;
import nornetro.fit.booking.Model.OrdersData;
import nornetro.fit.booking.Model.ResponseData;
import nornetro.fit.booking.Model.SendDataObject;
import nornetro.fit.booking.NorneTroApplication;
import nornetro.fit.booking.R;
import nornetro.fit.booking.Receiver.BeaconBroadcastReceiver;
import nornetro.fit.booking.UI.Booking.BookingFragment;
import nornetro.fit.booking.UI.Booking.NewBookingFragment;
import nornetro.fit.booking.UI.CoachBooking.CoachBookingFragment;
import nornetro.fit.booking.UI.CoachData.CoachListFragment;
import nornetro.fit.booking.UI.History.BookingHistoryFragment;
import nornetro.fit.booking.UI.History.OrderFragment;
import nornetro.fit.booking.UI.History.WorksheetHistoryFragment;
import nornetro.fit.booking.UI.HomePage.HomePageFragment;
import nornetro.fit.booking.UI.Login.LoginActivity;
import nornetro.fit.booking.UI.News.NewFragment;
import nornetro.fit.booking.UI.Qrcode.QrcodeFragment;
import nornetro.fit.booking.UI.Qrcode.ScanQrcodeFragment;
import nornetro.fit.booking.UI.Store.ItemListFragment;
import nornetro.fit.booking.UI.Venue.RegulationFragment;
import nornetro.fit.booking.UI.Venue.SelectVenueActivity;
import nornetro.fit.booking.UI.VenueIntroduction.VenueIntroductionFragment;
import nornetro.fit.booking.Util.DownloadTask;
import nornetro.fit.booking.Util.Helper;

/**
 * 主畫面: 側邊選單切換各頁面, 並保存會員的課程與訂單資料給各頁面使用.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * 商品/扣課種類. 點數類為 4, 團課 5, 教練課 6.
     */
    public enum ProductType {
        /**
         * POINT, EE_POINT and TK_POINT all carry value 4, so value alone cannot tell them apart;
         * only the constant itself can.
         */
        MONTH(1), CLASS(2), UNIT(3), POINT(4), EE_POINT(4), TK_POINT(4), GCLASS(5), PROCLASS(6), SPLAN(7);

        public final int value;

        ProductType(int value) {
            this.value = value;
        }
    }

    /**
     * Matched in onRequestPermissionsResult to pick out the calendar request.
     */
    private static final int REQUEST_CALENDAR = 1001;

    /**
     * 團課依日期 (scheduleDate) 分類, 日期排序.
     */
    public static Map<String, List<GymGroupWorkSheet>> dataMap = new TreeMap<>();
    /**
     * Static and replaced wholesale on each successful getAllData; it stays null if the answer has
     * no worksheet list.
     */
    public static List<GymGroupWorkSheet> gymGroupWorkSheet;
    public static List<OrdersData> orders;
    /**
     * Held classes from the last load; getAllData counts the ones not yet started toward
     * bookingClass.
     */
    public List<GymGroupWorkSheet> gymWSIn;
    /**
     * True only when both calendar read and write are granted, from the check at startup or from
     * the permission result.
     */
    public boolean canChangeEvent = false;

    private DrawerLayout drawer;
    private NavigationView navigationView;
    private TabLayout date_tabs;
    private Toolbar toolbar;
    private ProgressDialog progressDialog;
    /**
     * The last content item chosen; getAllData uses it to rebuild the date tabs when the booking
     * page is showing.
     */
    private int navId = R.id.nav_home;
    /**
     * One receiver for the activity's lifetime; its listener is set once in setLinstener, and it
     * is registered and unregistered in matching onResume and onPause calls.
     */
    private final BeaconBroadcastReceiver beaconReceiver = new BeaconBroadcastReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        findViews();
        initData();
        setLinstener();

        // The home page opens before the data arrives, so dataMap at this point holds whatever the
        // static field kept from an earlier load, or is empty.
        homeItemClick(R.id.nav_home);
        getAllData();
    }

    private void findViews() {
        Window window = this.getWindow();
        //繪製系統狀態欄
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        //設置狀態欄顏色
        window.setStatusBarColor(getResources().getColor(R.color.black));

        toolbar = findViewById(R.id.toolbar);
        drawer = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        date_tabs = findViewById(R.id.date_tabs);
    }

    private void initData() {
        setSupportActionBar(toolbar);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.main_drawer_open, R.string.main_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.main_loading));
        progressDialog.setCancelable(false);

        // 商店與 QR Code 依場館設定顯示, 與首頁相同
        GymData gymData = NorneTroApplication.getSelectGym().gymData;
        // getSelectGym() is dereferenced without a null check, so a gym must already be selected
        // when this screen opens.
        Menu menu = navigationView.getMenu();
        menu.findItem(R.id.nav_store).setVisible(gymData.appShop != 0);
        // qrcodeEnable picks the QR items: 0 hides both, 3 shows both the old scan item and the
        // new one, and any other value, e.g. 1, shows only the new one.
        menu.findItem(R.id.nav_qr_code_old).setVisible(gymData.qrcodeEnable == 3);
        menu.findItem(R.id.nav_qr_code).setVisible(gymData.qrcodeEnable != 0);

        // 行事曆權限
        canChangeEvent = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED;
        // The answer arrives asynchronously in onRequestPermissionsResult; until then
        // canChangeEvent stays false.
        if (!canChangeEvent) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR}, REQUEST_CALENDAR);
        }
    }

    private void setLinstener() {
        navigationView.setNavigationItemSelectedListener(this);
        date_tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tag is the scheduleDate string that setDateTabs stored on the tab.
                showDateFragment((String) tab.getTag());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        beaconReceiver.setOnBeaconReceiverActionListener((isCheckIn, major, minor) -> {
            // Only check-in events are reported; other beacon events are ignored.
            if (!isCheckIn) return;
            CustomerAtGym gym = NorneTroApplication.getSelectGym();
            SendDataObject sendDataObject = new SendDataObject();
            sendDataObject.customerId = gym.customerData.id;
            sendDataObject.gymId = gym.gymData.gymId;
            // Integer.parseInt throws NumberFormatException if the beacon sends a non-numeric
            // major or minor.
            sendDataObject.major = Integer.parseInt(major);
            sendDataObject.minor = Integer.parseInt(minor);
            DownloadTask.getInstance().appBLEScanToPOS(this, sendDataObject, object -> {
                // The toast appears only for a ResponseData with no err; any other answer is
                // dropped silently.
                if (object instanceof ResponseData && ((ResponseData) object).err == null) {
                    Toast.makeText(MainActivity.this, R.string.check_in, Toast.LENGTH_SHORT).show();
                }
            });
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only broadcasts with this exact action string reach the receiver while the screen is in
        // front.
        registerReceiver(beaconReceiver, new IntentFilter("MO_HOT_BEACON_ACTION"));
    }

    @Override
    protected void onPause() {
        // Unregistered before super, mirroring the registration in onResume, so each register is
        // paired with one unregister.
        unregisterReceiver(beaconReceiver);
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CALENDAR) {
            // Both results must be granted; an empty array, as when the request is interrupted,
            // gives false.
            canChangeEvent = grantResults.length == 2
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        menu.findItem(R.id.action_signature).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_reload) {
            // Reload fetches everything again and refreshes the current page through the same
            // callback used at startup.
            getAllData();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 首頁項目點擊, 開啟與側邊選單相同的頁面.
     */
    public void homeItemClick(int navId) {
        // The item is checked first and then sent through the drawer handler, so home-page taps
        // and drawer taps take the same path.
        navigationView.setCheckedItem(navId);
        onNavigationItemSelected(navigationView.getMenu().findItem(navId));
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        drawer.closeDrawer(GravityCompat.START);
        // The venue picker and logout return false, so the drawer does not mark them as selected
        // and navId keeps the last content page.
        if (id == R.id.nav_select_venue) {
            Intent intent = new Intent(this, SelectVenueActivity.class);
            intent.putExtra("GYM_LIST", new Gson().toJson(NorneTroApplication.getAllGymData()));
            startActivity(intent);
            return false;
        } else if (id == R.id.nav_logout) {
            // The cached gym news is cleared as well, so the next user does not see it.
            Helper.logout();
            NorneTroApplication.gymNews = null;
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return false;
        }

        // navId changes only for items that show a page in main_content.
        navId = id;
        setTitle(item.getTitle());
        // Date tabs are visible only on the booking page; every other item hides them.
        date_tabs.setVisibility(id == R.id.nav_booking ? View.VISIBLE : View.GONE);
        switch (id) {
            case R.id.nav_booking:
                // The booking page has no fragment of its own here; selecting a tab in setDateTabs
                // shows it.
                setDateTabs();
                break;
            case R.id.nav_booking_list:
                showFragment(BookingFragment.newInstance());
                break;
            case R.id.nav_booking_history:
                showFragment(BookingHistoryFragment.newInstance());
                break;
            case R.id.nav_coach_booking:
                showFragment(CoachBookingFragment.newInstance());
                break;
            case R.id.nav_worksheet_history:
                showFragment(WorksheetHistoryFragment.newInstance());
                break;
            case R.id.nav_order:
                showFragment(OrderFragment.newInstance());
                break;
            case R.id.nav_store:
                showFragment(ItemListFragment.newInstance());
                break;
            case R.id.nav_qr_code:
                showFragment(QrcodeFragment.newInstance());
                break;
            case R.id.nav_qr_code_old:
                showFragment(new ScanQrcodeFragment());
                break;
            case R.id.nav_venue_news:
                showFragment(NewFragment.newInstance());
                break;
            case R.id.nav_venue:
                showFragment(new VenueIntroductionFragment());
                break;
            case R.id.nav_regulation:
                showFragment(RegulationFragment.Companion.newInstance());
                break;
            case R.id.nav_coach:
                showFragment(CoachListFragment.Companion.instance(false));
                break;
            case R.id.nav_coach_group:
                showFragment(CoachListFragment.Companion.instance(true));
                break;
            // Any id not listed, the home item included, shows the home page.
            default:
                showFragment(HomePageFragment.newInstance());
                break;
        }
        return true;
    }

    private void showFragment(Fragment fragment) {
        // replace() is not added to the back stack, so Back closes the drawer if it is open and
        // otherwise leaves the activity.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_content, fragment).commit();
    }

    private void showDateFragment(String date) {
        NewBookingFragment fragment = new NewBookingFragment();
        Bundle args = new Bundle();
        // The date goes under "Data"; an empty string means there are no class dates.
        args.putString("Data", date);
        fragment.setArguments(args);
        showFragment(fragment);
    }

    /**
     * 每個日期一個分頁, 保留目前選的日期, 沒有時選第一個.
     */
    private void setDateTabs() {
        // With no tab selected the position is -1, getTabAt returns null and nothing is kept.
        TabLayout.Tab selected = date_tabs.getTabAt(date_tabs.getSelectedTabPosition());
        Object keep = selected != null ? selected.getTag() : null;
        // The tabs are rebuilt from scratch on each call, so dates missing from the new dataMap
        // disappear.
        date_tabs.removeAllTabs();
        TabLayout.Tab select = null;
        for (String date : dataMap.keySet()) {
            TabLayout.Tab tab = date_tabs.newTab().setText(Helper.getWeek(date)).setTag(date);
            // Tabs are added without selecting them, so the listener fires once, on the select()
            // below, and not once per tab.
            date_tabs.addTab(tab, false);
            // The first tab is the fallback, and a tab whose date equals the kept one replaces it.
            // Example: dates A, B, C with B kept gives A, then B, and C leaves B selected; if B is
            // gone, A stays selected.
            if (select == null || date.equals(keep)) select = tab;
        }
        if (select != null) {
            select.select();
        } else {
            // With no dates at all, the booking page is still shown, with an empty date.
            showDateFragment("");
        }
    }

    public void showProgressDialog(boolean show) {
        if (show) {
            progressDialog.show();
        } else {
            progressDialog.dismiss();
        }
    }

    /**
     * 取得會員的團課、已預約課程與訂單, 再更新目前的頁面.
     */
    public void getAllData() {
        // The request is for the selected gym's customer and gym IDs.
        CustomerAtGym gym = NorneTroApplication.getSelectGym();
        SendDataObject sendDataObject = new SendDataObject();
        sendDataObject.customerId = gym.customerData.id;
        sendDataObject.gymId = gym.gymData.gymId;
        // The dialog cannot be cancelled and is dismissed as the first step of the callback,
        // whatever the result.
        showProgressDialog(true);
        DownloadTask.getInstance().getCustomerWSInRange(this, sendDataObject, object -> {
            showProgressDialog(false);
            // On failure the shared fields keep the data from the previous load.
            if (!(object instanceof ResponseData)) {
                Helper.showServerError(this);
                return;
            }
            ResponseData responseData = (ResponseData) object;
            gymGroupWorkSheet = responseData.gymGroupWorkSheet;
            gymWSIn = responseData.gymWSIn;
            orders = responseData.orders;

            // A fresh TreeMap is filled and then assigned, so dataMap is never seen half-built;
            // its keys sort in the string order of scheduleDate.
            Map<String, List<GymGroupWorkSheet>> map = new TreeMap<>();
            if (gymGroupWorkSheet != null) {
                for (GymGroupWorkSheet data : gymGroupWorkSheet) {
                    // Classes on the same date share one list in arrival order, e.g. three classes
                    // on date X and one on Y give X with 3 entries and Y with 1.
                    if (!map.containsKey(data.scheduleDate)) map.put(data.scheduleDate, new ArrayList<>());
                    map.get(data.scheduleDate).add(data);
                }
            }
            dataMap = map;

            // Held classes still ahead count toward the gym's booking limit; those already started do not.
            NorneTroApplication.bookingClass = 0;
            // Each held class builds a "date time" string for Helper.isCanCancel with 0 as the
            // second argument. Example: three held classes, one already started, leave
            // bookingClass at 2.
            if (gymWSIn != null) {
                for (GymGroupWorkSheet held : gymWSIn) {
                    if (Helper.isCanCancel(held.scheduleDate + " " + held.scheduleAt, 0)) NorneTroApplication.bookingClass++;
                }
            }
            // Called only after bookingClass is recounted, together with the gym's group-class
            // limit.
            NorneTroApplication.setOverBookingClassType(gym.gymData.gcBookingLimit);

            // 更新顯示中的頁面
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_content);
            // A page that is not created yet or has no view gets no refresh.
            if (fragment == null || fragment.getView() == null) return;
            // Pages that can refresh in place reload from the shared fields; the booking page has
            // to be rebuilt through setDateTabs, and only when it is the current page.
            if (fragment instanceof BookingFragment) {
                ((BookingFragment) fragment).resetData();
            } else if (fragment instanceof BookingHistoryFragment) {
                ((BookingHistoryFragment) fragment).resetData();
            } else if (fragment instanceof OrderFragment) {
                ((OrderFragment) fragment).resetData();
            } else if (navId == R.id.nav_booking) {
                setDateTabs();
            }
        });
    }
}
