/*
 * Lists the customer's booked group classes, lets them cancel a booking or show a check-in QR
 * code, and feeds beacon broadcasts into the adapter's near state. The list is not fetched here:
 * sortData reads gymWSIn from MainActivity and sorts it in place, and initData builds a new
 * adapter around it on every resume. resetData lets the activity push a refreshed list into the
 * existing adapter. Cancelling calls the server, then deletes the matching calendar event and asks
 * MainActivity to reload all data. The beacon receiver is registered in onResume and unregistered
 * in onPause, so the two must stay paired.
 */
package nornetro.fit.booking.UI.History;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.google.gson.Gson;
import com.google.zxing.WriterException;
import com.zhangke.qrcodeview.QRCodeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import nornetro.fit.booking.Adapter.BookingHistoryAdapter;
import nornetro.fit.booking.NorneTroApplication;
import nornetro.fit.booking.Model.CoachData;
import nornetro.fit.booking.Model.GymGroupWorkSheet;
import nornetro.fit.booking.Model.QrcodeData;
import nornetro.fit.booking.Model.ResponseData;
import nornetro.fit.booking.Model.SendDataObject;
import nornetro.fit.booking.R;
import nornetro.fit.booking.Receiver.CheckInBeaconBroadcastReceiver;
import nornetro.fit.booking.UI.CoachData.CoachDataActivity;
import nornetro.fit.booking.UI.MainActivity;
import nornetro.fit.booking.Util.DownloadDataCallback;
import nornetro.fit.booking.Util.DownloadTask;
import nornetro.fit.booking.Util.Helper;
import nornetro.fit.booking.View.MyLinearLayoutManager;

public class BookingHistoryFragment extends Fragment {

    private RecyclerView swipe_target;
    private SwipeToLoadLayout swipeToLoadLayout;
    private TextView no_data_tv;

    private BookingHistoryAdapter mAdapter;
    /**
     * True when the selected gym's qrcodeGen1 flag is 1. It is passed to the adapter and also
     * forces the beacon near state to true.
     */
    private boolean isCanCheckIn = false;
    /**
     * After sortData this refers to MainActivity's list itself, so sorting here also reorders the
     * activity's list.
     */
    private List<GymGroupWorkSheet> mDatas = new ArrayList<>();
    /**
     * One receiver instance is reused across resume/pause cycles, and its listener is replaced on
     * each resume.
     */
    private final CheckInBeaconBroadcastReceiver checkInReceiver = new CheckInBeaconBroadcastReceiver();

    public BookingHistoryFragment() {
    }

    public static BookingHistoryFragment newInstance() {
        BookingHistoryFragment fragment = new BookingHistoryFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order, container, false);
        findViews(view);
        return view;
    }

    @Override
    public void onStart() {
        setLinstener();
        queryDataBase();
        super.onStart();
    }

    @Override
    public void onResume() {
        initData();
        renderUI();
        setSystemServices();
        super.onResume();
    }

    @Override
    public void onPause() {
        // Balances the registration in setSystemServices. unregisterReceiver throws for a receiver
        // that is not registered, so every pause must follow a resume that registered it.
        requireActivity().unregisterReceiver(checkInReceiver);
        super.onPause();
    }

    @Override
    public void onStop() {
        saveData();
        releaseObject();
        super.onStop();
    }

    private void findViews(View view) {
        swipe_target = view.findViewById(R.id.swipe_target);
        swipeToLoadLayout = view.findViewById(R.id.swipeToLoadLayout);
        no_data_tv = view.findViewById(R.id.no_data_tv);

        swipeToLoadLayout.setRefreshEnabled(false);
        swipeToLoadLayout.setLoadingMore(false);
    }

    private void initData() {
        // Read on each resume, so a change of selected gym is picked up.
        isCanCheckIn = NorneTroApplication.getSelectGym().gymData.qrcodeGen1==1;
        // Must run before the adapter is built, because it replaces mDatas with the activity's
        // current list.
        sortData();
        swipe_target.setLayoutManager(new MyLinearLayoutManager(getActivity()));
        // The adapter is rebuilt on every resume with the current list and check-in flag.
        mAdapter = new BookingHistoryAdapter(getActivity(), mDatas, isCanCheckIn);
        mAdapter.setOnCancelButtonClickLitener(new BookingHistoryAdapter.OnCancelButtonClickLitener() {
            @Override
            public void onButtonClick(int position, final GymGroupWorkSheet bookingHistoryData) {
                new AlertDialog.Builder(getActivity(), R.style.AlertDialogCustom)
                        .setTitle(R.string.cancel_appointment)
                        .setMessage(getString(R.string.cancel_appointment_dialog_context, bookingHistoryData.title))
                        .setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ((MainActivity) getActivity()).showProgressDialog(true);
                                // The cancel request carries the selected gym's customer id, with
                                // the worksheet id sent as groupClassId.
                                SendDataObject sendDataObject = new SendDataObject();
                                sendDataObject.customerId = NorneTroApplication.getSelectGym().customerData.id;
                                sendDataObject.groupClassId = bookingHistoryData.id;
                                DownloadTask.getInstance().cancelGroupClass(getActivity(), sendDataObject, new DownloadDataCallback() {
                                    @Override
                                    public void serverRequest_Callback(Object result) {
                                        if (getActivity() == null) {
                                            return;
                                        }
                                        ((MainActivity) getActivity()).showProgressDialog(false);
                                        if (result instanceof ResponseData) {
                                            if (((ResponseData) result).err == null) {
                                                // The calendar entry is removed only after the
                                                // server accepts the cancellation, so a failed
                                                // request leaves it in place.
                                                deleteEvent(bookingHistoryData);
                                                new AlertDialog.Builder(Objects.requireNonNull(getActivity()), R.style.AlertDialogCustom)
                                                        .setMessage(getString(R.string.cancel_appointment_done))
                                                        .setNegativeButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                dialog.dismiss();
                                                                ((MainActivity) Objects.requireNonNull(getActivity())).getAllData();
                                                            }
                                                        }).show();
                                            } else {
                                                Helper.showServerError(getActivity());
                                            }
                                        } else {
                                            Helper.showServerError(getActivity());
                                        }
                                    }
                                });
                            }
                        }).setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            }
        });
        mAdapter.setOnCoachClickListener(new BookingHistoryAdapter.OnCoachClickListener() {
            @Override
            public void onClick(CoachData data) {
                Intent mIntent = new Intent(getActivity(), CoachDataActivity.class);
                mIntent.putExtra("COACHDATA", data);
                startActivity(mIntent);
            }
        });

        mAdapter.setOnCardViewClickListener(new BookingHistoryAdapter.OnCardViewClickListener() {
            @Override
            public void onClick(GymGroupWorkSheet data) {
                AlertDialog.Builder dailogBuilder = new AlertDialog.Builder(Objects.requireNonNull(getActivity()));
                // isUserCanCheck and getTimeOut get the same threshold: cancelLimit minutes in
                // milliseconds, minus one minute. For example, cancelLimit 30 gives 30 × 60000 −
                // 60000 = 1,740,000 ms.
                if (Helper.isUserCanCheck(data.scheduleDate +" "+data.scheduleAt,NorneTroApplication.getSelectGym().gymData.cancelLimit*60000L-60000L)){
                    // The QR payload holds the class id, count type, gym id and the user id,
                    // serialised to JSON with Gson.
                    QrcodeData qrcodeData = new QrcodeData();
                    qrcodeData.classId = data.id;
                    qrcodeData.countType = data.countType;
                    qrcodeData.gymId = data.gymId;
                    qrcodeData.id = Helper.getUserID(getActivity());
                    Bitmap bitmap = null;
                    try {
                        bitmap = QRCodeUtil.createQRCode(new Gson().toJson(qrcodeData));
                    } catch (WriterException e) {
                        Helper.log(e.getMessage());
                        e.printStackTrace();
                    }
                    // If QR encoding throws, the bitmap stays null and the tap shows nothing.
                    if (bitmap == null){
                        return;
                    }
                    dailogBuilder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog dialog = dailogBuilder.create();
                    // The content view is inflated without a parent and given the QR bitmap before
                    // the dialog is shown.
                    View dialogView = getLayoutInflater().inflate(R.layout.go_pro_dialog_layout, null);
                    ((ImageView)dialogView.findViewById(R.id.goProDialogImage)).setImageBitmap(bitmap);
                    dialog.setView(dialogView);
                    dialog.show();
                }else{
                    // Outside the allowed window the user gets a message containing getTimeOut's
                    // text instead of a code.
                    dailogBuilder.setMessage(getString(R.string.check_out_time, Helper.getTimeOut(data.scheduleDate +" "+data.scheduleAt,NorneTroApplication.getSelectGym().gymData.cancelLimit*60000L-60000L)))
                            .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                }
            }
        });

        swipe_target.setAdapter(mAdapter);
    }

    private void sortData() {
        // gymWSIn can be null when the activity holds no data yet; that case shows the empty text.
        mDatas = ((MainActivity)getActivity()).gymWSIn;
        if (mDatas == null || mDatas.size() < 1) {
            no_data_tv.setVisibility(View.VISIBLE);
            swipe_target.setVisibility(View.GONE);
        } else {
            no_data_tv.setVisibility(View.GONE);
            swipe_target.setVisibility(View.VISIBLE);
            // Sorts by the scheduleDate string only. Collections.sort is stable, so classes on the
            // same date keep their incoming order.
            Collections.sort(mDatas, new Comparator<GymGroupWorkSheet>() {
                @Override
                public int compare(GymGroupWorkSheet o1, GymGroupWorkSheet o2) {
                    return o1.scheduleDate.compareTo(o2.scheduleDate);
                }
            });
        }
    }



    private void releaseObject() {
        if (swipeToLoadLayout.isRefreshing()) {
            swipeToLoadLayout.setRefreshing(false);
        }
        if (swipeToLoadLayout.isLoadingMore()) {
            swipeToLoadLayout.setLoadingMore(false);
        }
    }

    private void queryDataBase() {
    }

    private void saveData() {
    }

    /**
     * Before the first resume, mAdapter is null, so only the list reference and visibility change;
     * the next initData then builds the adapter from that list.
     */
    public void resetData() {
        sortData();
        if (mAdapter != null) {
            mAdapter.setData(mDatas);
        }
    }

    public void deleteEvent(GymGroupWorkSheet data) {
        // Nothing is deleted unless MainActivity's canChangeEvent flag is set.
        if ((data == null)||((MainActivity) Objects.requireNonNull(getActivity())).canChangeEvent == false) {
            return;
        }
        Uri EVENTS_URI = CalendarContract.Events.CONTENT_URI;
        // Events are matched when their UID_2445 equals the worksheet id, the same field the coach
        // booking screen fills on insert.
        String selection = CalendarContract.Events.UID_2445 + " = ?";
        String[] selectionArgs = new String[]{data.id};
        // Any exception from the provider is caught and dropped, so the success dialog after
        // deleteEvent still appears.
        try {
            Objects.requireNonNull(getActivity()).getContentResolver().delete(EVENTS_URI, selection, selectionArgs);
        } catch (Exception e) {
        }
    }

    private void renderUI() {
    }

    private void setLinstener() {
    }

    private void setSystemServices() {
        // The adapter's near state is true when the beacon reports near or when the gym allows
        // check-in anyway; major and minor are ignored.
        checkInReceiver.setOnBeaconReceiverActionListener((isNear, major, minor) -> mAdapter.resetIsNear(isNear || isCanCheckIn));
        // Registers for the MO_HOT_BEACON_ACTION action on each resume; onPause undoes it.
        requireActivity().registerReceiver(checkInReceiver, new IntentFilter("MO_HOT_BEACON_ACTION"));
    }
}
