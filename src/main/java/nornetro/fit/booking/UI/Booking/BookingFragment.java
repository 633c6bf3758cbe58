/*
 * Shows the selected gym's group classes grouped by day in a RecyclerView and handles the
 * adapter's booking, cancel and coach buttons. A booking goes through reserveClass, which gets a
 * statusKey from the server. It then polls checkReserveStatus every 3 seconds through a Handler
 * until the status is Reserved or Not Reserved, and the ProgressDialog stays up across the polls.
 * A confirmed booking is written to the device calendar by addEvent with the class id as UID_2445,
 * and a successful cancel removes that entry again through deleteEvent. Class data comes from
 * MainActivity's static gymGroupWorkSheet list, which sortData sorts in place and groups into
 * mDatas.
 */
package nornetro.fit.booking.UI.Booking;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

import nornetro.fit.booking.Adapter.BookingAdapter;
import nornetro.fit.booking.NorneTroApplication;
import nornetro.fit.booking.Model.CoachData;
import nornetro.fit.booking.Model.GymGroupWorkSheet;
import nornetro.fit.booking.Model.ResponseData;
import nornetro.fit.booking.Model.SendDataObject;
import nornetro.fit.booking.R;
import nornetro.fit.booking.UI.CoachData.CoachDataActivity;
import nornetro.fit.booking.UI.MainActivity;
import nornetro.fit.booking.Util.BaseDialog;
import nornetro.fit.booking.Util.DownloadDataCallback;
import nornetro.fit.booking.Util.DownloadTask;
import nornetro.fit.booking.Util.Helper;
import nornetro.fit.booking.View.MyLinearLayoutManager;
import nornetro.fit.booking.View.SimplePaddingDecoration;
import nornetro.fit.booking.View.expandablerecyclerview.bean.RecyclerViewData;

public class BookingFragment extends Fragment {

    /**
     * Held in a static field so the booked class outlives this instance: it is set when a class is
     * booked and read later by addEvent.
     */
    private static GymGroupWorkSheet keepBookingData;
    /**
     * Key returned by reserveGroupClass and sent with every status poll; being static like
     * keepBookingData, a poll re-posted from onStart still finds it.
     */
    private static String statusKey;
    /**
     * Bound to the Looper of the thread that constructs the fragment; it posts mRunnable for the
     * delayed status polls.
     */
    private final Handler handler = new Handler();
    /**
     * Day groups built by sortData; this same list object is handed to BookingAdapter, so
     * sortData's clear and refill change what the adapter holds.
     */
    private final List<RecyclerViewData> mDatas = new ArrayList<>();
    private ProgressDialog mProgressDialog;
    private Runnable mRunnable;
    /** True from posting a status poll until it runs, also while the fragment is stopped. */
    private boolean mPollPending;
    private String accountName;
    private String accountType;
    private RecyclerView booking_rv;
    /**
     * Handles each checkReserveStatus reply. A final status closes the progress dialog and shows
     * the result, any other status schedules another poll 3 seconds later, and an error or a reply
     * that is not a ResponseData closes the dialog and shows a server error.
     */
    private final DownloadDataCallback checkCallback = new DownloadDataCallback() {
        @Override
        public void serverRequest_Callback(Object object) {
            if (object instanceof ResponseData) {
                ResponseData responseData = (ResponseData) object;
                if (responseData.err == null) {
                    // Trimmed before matching, so a reply such as " Reserved " still counts as
                    // booked.
                    String status = responseData.status.trim();
                    if (!TextUtils.isEmpty(status) && status.equals("Reserved")) {
                        mProgressDialog.dismiss();

                        new AlertDialog.Builder(requireActivity(), R.style.AlertDialogCustom)
                                .setMessage(getString(R.string.reserved))
                                .setNegativeButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        ((MainActivity) requireActivity()).getAllData();
                                    }
                                }).show();
                        // Runs right after the dialog is shown, not when OK is tapped, so the
                        // calendar entry is written whether or not the user taps OK.
                        addEvent();
                    } else if (!TextUtils.isEmpty(status) && status.equals("Not Reserved")) {
                        mProgressDialog.dismiss();
                        new AlertDialog.Builder(requireActivity(), R.style.AlertDialogCustom)
                                .setMessage(getString(R.string.not_reserved))
                                .setNegativeButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        ((MainActivity) requireActivity()).getAllData();
                                    }
                                }).show();
                    } else {
                        // 狀態尚未確定，稍後再查詢一次
                        sendBookingTimeTask();
                    }
                } else {
                    mProgressDialog.dismiss();
                    Helper.showServerError(getActivity());
                }
            } else {
                mProgressDialog.dismiss();
                Helper.showServerError(getActivity());
            }
        }
    };
    BookingAdapter mAdapter;

    /**
     * The arguments bundle is empty; the fragment takes its data from MainActivity and
     * NorneTroApplication instead.
     */
    public static BookingFragment newInstance() {
        BookingFragment fragment = new BookingFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Not cancelable, so it closes only through the dismiss calls in reserveClass and
        // checkCallback; an undecided status leaves it open while polling goes on.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setTitle(R.string.upload_booking_data);
        mProgressDialog.setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_booking, container, false);
        // findViews must run before initData, which sets the adapter on the booking_rv that
        // findViews assigns and configures.
        findViews(view);
        initData();
        setAdapter();
        setSystemServices();
        setLinstener();
        Helper.log("fragment_booking fragment_booking fragment_booking");
        return view;
    }

    @Override
    public void onStart() {
        queryDataBase();
        // Re-posts a poll that onStop removed before it ran; mPollPending was left true because
        // the Runnable never executed.
        if (mPollPending) sendBookingTimeTask();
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
        booking_rv = view.findViewById(R.id.booking_rv);
        MyLinearLayoutManager downloadLinearLayout = new MyLinearLayoutManager(getActivity());
        downloadLinearLayout.setOrientation(LinearLayoutManager.VERTICAL);
        booking_rv.setLayoutManager(downloadLinearLayout);
        booking_rv.addItemDecoration(new SimplePaddingDecoration(requireActivity()));
    }

    private void initData() {
        sortData();//將資料以日期分類
        // Built over mDatas after sortData has filled it; resetData later reuses this adapter with
        // its listeners instead of replacing it.
        mAdapter = new BookingAdapter(requireActivity().getBaseContext(), mDatas);
        mAdapter.setOnBookingButtomClickListener(new BookingAdapter.OnBookingButtomClickListener() {
            public void onClick(GymGroupWorkSheet gymGroupWorkSheet) {

                // Stored as soon as the button is tapped, before the optional RP dialog and before
                // the server confirms, so it holds the last tapped class even if that dialog is
                // cancelled or the booking is rejected.
                keepBookingData = gymGroupWorkSheet;
                SendDataObject sendDataObject = new SendDataObject();

                sendDataObject.customerId = NorneTroApplication.getSelectGym().customerData.id;
                sendDataObject.groupClassId = gymGroupWorkSheet.id;

                // When rpEnable is 1 the user first picks numP in a dialog; otherwise the request
                // is sent without numP being set here.
                if (NorneTroApplication.getSelectGym().gymData.rpEnable == 1) {
                    View view = LayoutInflater.from(requireActivity().getApplicationContext()).inflate(R.layout.dialog_add_rp, null, false);//加到Dialog
                    final RadioGroup radioGroup = view.findViewById(R.id.rp_rg);

                    new BaseDialog(getActivity()).setCancelable(false)
                            .setTitle(getString(R.string.add_rp)).addContentView(view)
                            .setButton(getString(android.R.string.ok), new BaseDialog.OnAddContentViewClickListener() {
                                @Override
                                public void onClick(View view, BaseDialog baseDialog) {
                                    // Maps the checked radio button to numP 1 to 3; with nothing
                                    // checked, getCheckedRadioButtonId returns -1 and numP becomes
                                    // 0.
                                    switch (radioGroup.getCheckedRadioButtonId()) {
                                        case R.id.no_1:
                                            sendDataObject.numP = 1;
                                            break;
                                        case R.id.no_2:
                                            sendDataObject.numP = 2;
                                            break;
                                        case R.id.no_3:
                                            sendDataObject.numP = 3;
                                            break;
                                        default:
                                            sendDataObject.numP = 0;
                                            break;
                                    }

                                    // The reservation is sent only from OK; the cancel button just
                                    // closes the dialog, so nothing is reserved on that path.
                                    reserveClass(sendDataObject);
                                    baseDialog.dismiss();
                                }
                            }).addButton2(getString(android.R.string.cancel), new BaseDialog.OnAddContentViewClickListener() {
                        @Override
                        public void onClick(View view, BaseDialog baseDialog) {
                            baseDialog.dismiss();
                        }
                    }).show();
                } else {
                    reserveClass(sendDataObject);
                }

            }
        });
        mAdapter.setOnCoachClickListener(new BookingAdapter.OnCoachClickListener() {
            @Override
            public void onClick(CoachData coachData) {
                // Opens the coach detail screen with the tapped CoachData passed under the
                // "COACHDATA" extra.
                Intent coachDataIntent = new Intent(getActivity(), CoachDataActivity.class);
                coachDataIntent.putExtra("COACHDATA", coachData);
                startActivity(coachDataIntent);
            }
        });
        mAdapter.setOnCancelButtonClickLitener(new BookingAdapter.OnCancelButtonClickLitener() {
            @Override
            public void onClick(final GymGroupWorkSheet bookingHistoryData) {
                // Asks for confirmation first; the OK action sits on the negative button and the
                // cancel action on the positive one.
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.cancel_appointment)
                        .setMessage(getString(R.string.cancel_appointment_dialog_context, bookingHistoryData.title))
                        .setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ((MainActivity) getActivity()).showProgressDialog(true);
                                SendDataObject sendDataObject = new SendDataObject();
                                sendDataObject.customerId = NorneTroApplication.getSelectGym().customerData.id;
                                sendDataObject.groupClassId = bookingHistoryData.id;
                                DownloadTask.getInstance().cancelGroupClass(getActivity(), sendDataObject, new DownloadDataCallback() {
                                    @Override
                                    public void serverRequest_Callback(Object obj) {
                                        // A reply that arrives after the fragment is detached is
                                        // dropped here, before MainActivity's progress indicator
                                        // is hidden.
                                        if (getActivity() == null) {
                                            return;
                                        }
                                        ((MainActivity) getActivity()).showProgressDialog(false);
                                        if (obj instanceof ResponseData) {
                                            if (((ResponseData) obj).err == null) {
                                                new AlertDialog.Builder(requireActivity())
                                                        .setMessage(getString(R.string.cancel_appointment_done))
                                                        .setNegativeButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                dialog.dismiss();
                                                                // Removes the calendar entry whose UID_2445 is this
                                                                // class's id, the value addEvent stored when the
                                                                // booking was confirmed.
                                                                deleteEvent(bookingHistoryData);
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
                        })
                        .setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
            }
        });
        booking_rv.setAdapter(mAdapter);
    }

    /***預約課程，取得查詢狀態用的statusKey*/
    private void reserveClass(SendDataObject sendDataObject) {
        // Shown here and left open through all the status polls that follow until a final status
        // or an error.
        mProgressDialog.show();
        DownloadTask.getInstance().reserveGroupClass(getActivity(), sendDataObject, new DownloadDataCallback() {
            @Override
            public void serverRequest_Callback(Object object) {
                if (object instanceof ResponseData) {
                    ResponseData responseData = (ResponseData) object;
                    if (responseData.err == null) {
                        // Kept in the static field because every later poll built by
                        // sendBookingData reads it from there.
                        statusKey = responseData.statusKey;
                        sendBookingTimeTask();//稍後以statusKey查詢預約狀態
                    } else {
                        mProgressDialog.dismiss();
                        Helper.showServerError(getActivity());
                    }
                } else {
                    mProgressDialog.dismiss();
                    Helper.showServerError(getActivity());
                }
            }
        });
    }

    private void releaseObject() {
        // This drops any pending status poll when the fragment stops. onStart posts it again.
        if (mRunnable != null) handler.removeCallbacks(mRunnable);
    }

    private void sendBookingTimeTask() {
        // One Runnable is created and reused, so removeCallbacks in releaseObject matches the
        // instance that was posted.
        if (mRunnable == null) {
            mRunnable = new Runnable() {
                @Override
                public void run() {
                    // Cleared before the request goes out, so a stop after this point does not
                    // re-post a poll already in flight; the reply itself decides whether to poll
                    // again.
                    mPollPending = false;
                    sendBookingData();
                }
            };
        }
        mPollPending = true;
        // Each poll waits 3 * 1000 = 3000 ms; an undecided status re-posts through checkCallback,
        // so polling repeats until the status is final or an error comes back.
        handler.postDelayed(mRunnable, 3 * 1000);
    }

    private void sendBookingData() {
        SendDataObject sendDataObject = new SendDataObject();
        sendDataObject.statusKey = statusKey;
        sendDataObject.customerId = NorneTroApplication.getSelectGym().customerData.id;

        // The reply goes to checkCallback, which may call sendBookingTimeTask again and so close
        // the polling loop.
        DownloadTask.getInstance().checkReserveStatus(getActivity(), sendDataObject, checkCallback);
    }

    private void queryDataBase() {}

    private void saveData() {}

    private void renderUI() {}

    private void setAdapter() {}

    private void setSystemServices() {}

    private void setLinstener() {}

    public void resetData() {
        sortData();//要分類好才能new Adapter
        if (mAdapter != null) {
            // Keeps the existing adapter and its listeners and hands it the refreshed groups.
            mAdapter.setAllDatas(mDatas);
        } else {
            // Reached only if resetData runs before initData made an adapter; this adapter gets
            // only a booking listener that shows the class title as a toast, with no coach or
            // cancel handling.
            mAdapter = new BookingAdapter(requireActivity().getBaseContext(), mDatas);
            mAdapter.setOnBookingButtomClickListener(new BookingAdapter.OnBookingButtomClickListener() {
                @Override
                public void onClick(GymGroupWorkSheet gymGroupWorkSheet) {
                    Helper.showToast(getActivity(), gymGroupWorkSheet.title);
                }
            });
            booking_rv.setAdapter(mAdapter);
        }
    }

    /*
     * 將資料分類
     * ex: 排資料庫時，將6/28 與6/29的資料分開放在map裡面
     * 6/28
     * |--data
     * |--data
     * |--data
     * 6/29
     * |--data
     * */
    public void sortData() {

        // There is nothing to group until MainActivity has loaded the list; mDatas then stays as
        // it was.
        if (MainActivity.gymGroupWorkSheet == null) return;

        Map<String, List<GymGroupWorkSheet>> byDate = new HashMap<>();
        // Sorts MainActivity's shared list in place, comparing scheduleAt as strings; with
        // zero-padded times "09:30" sorts before "14:00", so each day's list built below is in
        // time order.
        Collections.sort(MainActivity.gymGroupWorkSheet, new Comparator<GymGroupWorkSheet>() {
            @Override
            public int compare(GymGroupWorkSheet o1, GymGroupWorkSheet o2) {
                return o1.scheduleAt.compareTo(o2.scheduleAt);
            }
        });

        for (GymGroupWorkSheet gymGroupWorkSheet : MainActivity.gymGroupWorkSheet) {
            // Classes are appended in the sorted order, so each scheduleDate key maps to its
            // classes in time order; the first class seen for a date creates that date's list.
            if (!byDate.containsKey(gymGroupWorkSheet.scheduleDate)) {
                List<GymGroupWorkSheet> sameDay = new ArrayList<>();
                sameDay.add(gymGroupWorkSheet);
                byDate.put(gymGroupWorkSheet.scheduleDate, sameDay);
            } else {
                Objects.requireNonNull(byDate.get(gymGroupWorkSheet.scheduleDate)).add(gymGroupWorkSheet);
            }
        }

        // Cleared in place rather than replaced, because the adapter holds this same list.
        mDatas.clear();
        for (Map.Entry<String, List<GymGroupWorkSheet>> entry : byDate.entrySet()) {
            String date = entry.getKey();
            List<GymGroupWorkSheet> childItemList = entry.getValue();
            mDatas.add(new RecyclerViewData(date, childItemList, true));
        }

        // HashMap iteration has no order, so the groups are re-sorted by comparing the string form
        // of each group's data as text.
        Collections.sort(mDatas, new Comparator<RecyclerViewData>() {
            @Override
            public int compare(RecyclerViewData o1, RecyclerViewData o2) {
                return o1.getGroupItem().getGroupData().toString().compareTo(o2.getGroupItem().getGroupData().toString());
            }
        });
    }

    /***儲存成功後，將日曆事件創建*/
    private void addEvent() {

        // Does nothing unless a class was booked, MainActivity allows calendar changes and a
        // calendar is owned by its own account.
        if (keepBookingData == null || !((MainActivity) requireActivity()).canChangeEvent) {
            return;
        }

        // Reads every calendar on the device; only those whose ACCOUNT_NAME string equals their
        // OWNER_ACCOUNT become candidates.
        Cursor cursor = requireActivity().getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, null, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            List<String> calId = new ArrayList<>();
            do {
                if (cursor.getString(cursor.getColumnIndex(CalendarContract.Calendars.ACCOUNT_NAME))
                        .equals(cursor.getString(cursor.getColumnIndex(CalendarContract.Calendars.OWNER_ACCOUNT)))) {
                    calId.add(cursor.getString(cursor.getColumnIndex(CalendarContract.Calendars._ID)));
                }
            } while (cursor.moveToNext());
            cursor.close();
            if (calId.isEmpty()) {
                return;
            }

            // With two or more candidates the second is used, otherwise the only one; for example,
            // ids ["1","4","9"] give "4" and ["5"] gives "5".
            String cal = (calId.size() >= 2) ? calId.get(1) : calId.get(0);

            ContentResolver cr = requireActivity().getContentResolver();
            // Date and time are joined with a space to fit the pattern below, and the event then
            // lasts duration minutes, so a 50-minute class gets a DTEND 50 * 60000 = 3,000,000 ms
            // after DTSTART.
            String startDate = keepBookingData.scheduleDate + " " + keepBookingData.scheduleAt;
            // Parses in the device's default time zone, the same zone written to EVENT_TIMEZONE
            // below, so DTSTART and the event's zone agree.
            SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Date date = null;
            try {
                date = sd.parse(startDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // 資料插入日曆
            ContentValues values = new ContentValues();

            // 開始時間
            values.put(CalendarContract.Events.DTSTART, date.getTime());

            // 結束時間 = 開始時間 + 課程長度（分鐘）
            values.put(CalendarContract.Events.DTEND, date.getTime() + keepBookingData.duration * 60000L);

            // 標題
            values.put(CalendarContract.Events.TITLE, keepBookingData.title);
            // 是否顯示提醒
            values.put(CalendarContract.Events.HAS_ALARM, 1);
            // 描述
            values.put(CalendarContract.Events.DESCRIPTION, keepBookingData.note);
            // calendar_id
            values.put(CalendarContract.Events.CALENDAR_ID, cal);
            values.put(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY); //忙碌中
            // 額外自己新增uid2445給之後刪除用
            values.put(CalendarContract.Events.UID_2445, keepBookingData.id);
            // 事件時區
            values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
            //地點
            values.put(CalendarContract.Events.EVENT_LOCATION, NorneTroApplication.getSelectGym().gymData.rootName + " / " + NorneTroApplication.getSelectGym().gymData.name);

            // 插入
            Uri uri = cr.insert(CalendarContract.Events.CONTENT_URI, values);
            // The insert returns the new event's URI; its last path segment is the event id that
            // the reminder row below must reference.
            long eventID = Long.parseLong(Objects.requireNonNull(uri.getLastPathSegment()));

            // 提醒
            ContentValues values1 = new ContentValues();
            values.put(CalendarContract.Reminders.EVENT_ID, eventID);
            // 事件前60分鐘提醒
            values1.put(CalendarContract.Reminders.MINUTES, 60);
            // 提醒所屬event_id
            values1.put(CalendarContract.Reminders.EVENT_ID, eventID);
            // 提醒方式
            values1.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            // 插入事件提醒
            getActivity().getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, values1);
        } else if (cursor != null) {
            // A cursor with no rows is closed here; when there are rows, the loop branch closes it
            // after reading them.
            cursor.close();
        }
    }

    /***取消課程將存在手機的行事曆刪除*/
    public void deleteEvent(GymGroupWorkSheet cancelled) {

        // Uses the same guard as addEvent, with the cancelled class's id.
        if (cancelled == null || !((MainActivity) requireActivity()).canChangeEvent) {
            return;
        }

        // Deletes by UID_2445, the class id that addEvent stored, so every event row carrying that
        // id is removed whichever calendar holds it.
        Uri eventUri = CalendarContract.Events.CONTENT_URI;
        String whereClause = CalendarContract.Events.UID_2445 + " = ?";
        String[] selctionArgs = {cancelled.id};
        // Any exception from the delete is caught and ignored, so the OK handler of the
        // cancel-done dialog returns normally.
        try {
            requireActivity().getContentResolver().delete(eventUri, whereClause, selctionArgs);
        } catch (Exception exception) {

        }
    }
}
