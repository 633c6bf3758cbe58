/*
 * Shows the signed-in customer's upcoming coach worksheets, lets them sign a session with the
 * server, and copies a session into the device calendar. Each resume calls getData, which requests
 * worksheets for the selected gym over a fixed day window. Its callback passes the list to
 * sortData, which toggles the empty-state text, orders items by scheduleDate and hands them to
 * setAdapter. setAdapter builds a fresh adapter and wires three listeners: signing refetches
 * through getData on success, the calendar button inserts an event plus a reminder, and a coach
 * tap opens the coach detail screen.
 */
package nornetro.fit.booking.UI.CoachBooking;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;

import nornetro.fit.booking.Adapter.CoachBookingAdapter;
import nornetro.fit.booking.NorneTroApplication;
import nornetro.fit.booking.Model.CoachWS;
import nornetro.fit.booking.Model.ResponseData;
import nornetro.fit.booking.Model.SendDataObject;
import nornetro.fit.booking.R;
import nornetro.fit.booking.UI.CoachData.CoachDataActivity;
import nornetro.fit.booking.UI.MainActivity;
import nornetro.fit.booking.Util.DownloadDataCallback;
import nornetro.fit.booking.Util.DownloadTask;
import nornetro.fit.booking.Util.Helper;
import nornetro.fit.booking.View.MyLinearLayoutManager;

/**
 * Keeps no worksheet list of its own between fetches; the list lives only inside the adapter that
 * is rebuilt on each non-empty response.
 */
public class CoachBookingFragment extends Fragment {

    private RecyclerView swipe_target;
    private SwipeToLoadLayout swipeToLoadLayout;
    private TextView no_data_tv;
    private CoachBookingAdapter mAdapter;

    public CoachBookingFragment() {
    }

    /**
     * The arguments bundle is empty, and nothing in this class reads it back.
     */
    public static CoachBookingFragment newInstance() {
        CoachBookingFragment fragment = new CoachBookingFragment();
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
        View view = inflater.inflate(R.layout.fragment_coach_booking, container, false);
        findViews(view);
        return view;
    }

    @Override
    public void onStart() {
        // setLinstener and queryDataBase have empty bodies, so onStart adds nothing beyond the
        // superclass.
        setLinstener();
        queryDataBase();
        super.onStart();
    }

    @Override
    public void onResume() {
        // initData fetches again on every resume, so coming back from another screen, such as the
        // coach detail screen, reloads the list from the server.
        initData();
        renderUI();
        setSystemServices();
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        // saveData is empty; only releaseObject has an effect here.
        saveData();
        releaseObject();
        super.onStop();
    }

    private void findViews(View view) {
        swipe_target = view.findViewById(R.id.swipe_target);
        swipeToLoadLayout = view.findViewById(R.id.swipeToLoadLayout);
        no_data_tv = view.findViewById(R.id.no_data_tv);

        // Pull-to-refresh is turned off, so the swipe layout only acts as a container; reloads
        // come from onResume or from a successful sign.
        swipeToLoadLayout.setRefreshEnabled(false);
        swipeToLoadLayout.setLoadingMore(false);
    }

    private void initData() {
        getData();
    }

    private void sortData(List<CoachWS> list){
        // A null or empty response shows the no-data text and hides the list; any earlier adapter
        // stays attached but hidden.
        if (list == null || list.size() < 1) {
            no_data_tv.setVisibility(View.VISIBLE);
            swipe_target.setVisibility(View.GONE);
        } else {
            no_data_tv.setVisibility(View.GONE);
            swipe_target.setVisibility(View.VISIBLE);
            // Sorts the response list in place by the scheduleDate string. With the yyyy-MM-dd
            // form parsed below, string order equals day order. Because Collections.sort is
            // stable, worksheets on the same day keep the server's order; scheduleAt is not
            // compared.
            Collections.sort(list, new Comparator<CoachWS>() {
                @Override
                public int compare(CoachWS o1, CoachWS o2) {
                    return o1.scheduleDate.compareTo(o2.scheduleDate);
                }
            });
            setAdapter(list);
        }
    }

    /**
     * Runs for each non-empty response and replaces both the layout manager and the adapter
     * instead of updating the existing adapter, so every listener is reattached each time.
     */
    private void setAdapter(List<CoachWS> list) {
        swipe_target.setLayoutManager(new MyLinearLayoutManager(getActivity()));
        mAdapter = new CoachBookingAdapter(getActivity(), list);
        // In the confirmation dialog, the negative slot carries the OK label and starts the sign
        // request, while the positive slot carries Cancel and only dismisses.
        mAdapter.setOnCheckButtonClickLitener((position, coachWS) -> new AlertDialog.Builder(getActivity(), R.style.AlertDialogCustom)
                .setTitle(R.string.coach_class_check)
                .setMessage(getString(R.string.check_coach_dialog_context, coachWS.coachData.fullName))
                .setNegativeButton(android.R.string.ok, (dialog, which) -> {
                    ((MainActivity) getActivity()).showProgressDialog(true);
                    // The request carries the customer id, the worksheet id and the sign password
                    // stored with the selected gym's customer data.
                    SendDataObject sendDataObject = new SendDataObject();
                    sendDataObject.customerId = Helper.getUserID(getContext());
                    sendDataObject.worksheetId = coachWS.id;
                    sendDataObject.signPassword = Helper.getSelectGymData().customerData.signPassword;
                    DownloadTask.getInstance().appSignWorksheet(getContext(), sendDataObject, new DownloadDataCallback() {
                        @Override
                        public void serverRequest_Callback(Object result) {
                            // The response can arrive after the fragment is detached; returning
                            // early skips the MainActivity cast and the dialog calls, which need
                            // an activity.
                            if (getActivity() == null) {
                                return;
                            }
                            ((MainActivity) getActivity()).showProgressDialog(false);
                            // Success needs a ResponseData whose err is null. A ResponseData that
                            // carries err, or any other result type, ends in the server-error
                            // message.
                            if (result instanceof ResponseData) {
                                if (((ResponseData) result).err == null) {
                                    new AlertDialog.Builder(Objects.requireNonNull(getActivity()), R.style.AlertDialogCustom)
                                            .setMessage(getString(R.string.check_coach_done_dialog_context))
                                            .setNegativeButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    // Refetching after the dialog is dismissed makes the
                                                    // list reflect the state the server now reports.
                                                    getData();
                                                }
                                            }).show();
                                } else {
                                    Helper.showServerError(getActivity());
                                }
                            } else {
                                Helper.showServerError(getContext());
                            }
                        }
                    });
                }).setPositiveButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss())
                .show());
        mAdapter.setOnAddCalenderlickListener(new CoachBookingAdapter.OnAddCalenderlickListener() {
            @Override
            public void onButtonClick(Button button, CoachWS coachWS) {
                // Disabled before the insert so repeated taps cannot add the same event twice. If
                // no calendar is owned by its own account, the button stays disabled and nothing
                // is inserted.
                button.setEnabled(false);
                String calendarId;
                Cursor cursor = Objects.requireNonNull(getActivity()).getContentResolver()
                        .query(CalendarContract.Calendars.CONTENT_URI, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    // Collect the ids of calendars owned by their own account
                    List<String> ids = new ArrayList<>();
                    do {
                        // A calendar qualifies only when its ACCOUNT_NAME and OWNER_ACCOUNT
                        // strings are equal.
                        if (cursor.getString(cursor.getColumnIndex(CalendarContract.Calendars.ACCOUNT_NAME))
                                .equals(cursor.getString(cursor.getColumnIndex(CalendarContract.Calendars.OWNER_ACCOUNT)))) {
                            ids.add(cursor.getString(cursor.getColumnIndex(CalendarContract.Calendars._ID)));
                        }
                    } while (cursor.moveToNext());
                    cursor.close();
                    if (ids.isEmpty()) {
                        return;
                    }
                    // With two or more qualifying calendars, the second in cursor order is used;
                    // otherwise the only one is. For example, ids [3, 7] gives calendarId 7.
                    if (ids.size()>=2){
                        calendarId = ids.get(1);
                    }else{
                        calendarId = ids.get(0);
                    }
                    ContentResolver cr = Objects.requireNonNull(getActivity()).getContentResolver();
                    // scheduleDate and scheduleAt are joined with a space and together must match
                    // yyyy-MM-dd HH:mm. SimpleDateFormat parses in the default time zone, which is
                    // also recorded as the event time zone below.
                    String startDate = coachWS.scheduleDate + " " + coachWS.scheduleAt;
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    Date date = null;
                    try {
                        date = dateFormat.parse(startDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    ContentValues calEvent = new ContentValues();
                    calEvent.put(CalendarContract.Events.DTSTART, date.getTime());
                    // duration is counted in minutes, so a 45-minute worksheet ends 45 × 60000 =
                    // 2,700,000 ms after DTSTART.
                    calEvent.put(CalendarContract.Events.DTEND, date.getTime() + coachWS.duration * 60000L);
                    calEvent.put(CalendarContract.Events.TITLE, coachWS.title);
                    calEvent.put(CalendarContract.Events.HAS_ALARM, 1);
                    calEvent.put(CalendarContract.Events.DESCRIPTION, coachWS.note);
                    calEvent.put(CalendarContract.Events.CALENDAR_ID, calendarId);
                    calEvent.put(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);
                    // The worksheet id is stored in UID_2445, so the event can later be looked up
                    // by that id.
                    calEvent.put(CalendarContract.Events.UID_2445, coachWS.id);
                    calEvent.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
                    // The location text is the selected gym's rootName and name, separated by " /
                    // ".
                    calEvent.put(CalendarContract.Events.EVENT_LOCATION, NorneTroApplication.getSelectGym().gymData.rootName+" / "+NorneTroApplication.getSelectGym().gymData.name);
                    // The provider returns the new event's URI; its last path segment is the
                    // numeric event id that the reminder row must reference.
                    Uri uri = cr.insert(CalendarContract.Events.CONTENT_URI, calEvent);
                    long id = Long.parseLong(Objects.requireNonNull(uri.getLastPathSegment()));
                    ContentValues reminders = new ContentValues();
                    calEvent.put(CalendarContract.Reminders.EVENT_ID, id);
                    // The reminder fires 60 minutes before the start as an alert, matching
                    // HAS_ALARM set on the event.
                    reminders.put(CalendarContract.Reminders.MINUTES, 60);
                    reminders.put(CalendarContract.Reminders.EVENT_ID, id);
                    reminders.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
                    getActivity().getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, reminders);
                    Helper.showToast(getActivity(), getString(R.string.add_to_calender_success));
                    // After a successful insert the button is hidden and stays disabled for this
                    // row until the adapter is rebuilt.
                    button.setVisibility(View.GONE);
                } else if (cursor != null) {
                    cursor.close();
                }
            }
        });
        mAdapter.setOnCoachClickListener(data -> {
            Intent mIntent = new Intent(getActivity(), CoachDataActivity.class);
            mIntent.putExtra("COACHDATA", data);
            startActivity(mIntent);
        });
        swipe_target.setAdapter(mAdapter);
    }


    /**
     * The lock covers only building and dispatching the request. The callback runs later, so two
     * quick calls can still deliver two responses, and each one rebuilds the adapter.
     */
    public synchronized void getData() {
        SendDataObject sendDataObject = new SendDataObject();
        sendDataObject.customerId = Helper.getUserID(getContext());
        sendDataObject.gymId = Helper.getSelectGymData().gymData.gymId;
        // The window is 30 days when the application package name contains a fixed marker, and 14
        // days otherwise.
        if (getActivity().getPackageName().contains("fit.musclefitness")){
            sendDataObject.inDays = 30;
        }else{
            sendDataObject.inDays = 14;
        }
        DownloadTask.getInstance().appGetCustomerCoachWSInDays(getContext(), sendDataObject, new DownloadDataCallback() {
            @Override
            public void serverRequest_Callback(Object result) {
                // Nothing to show once the user has left the screen.
                if (getActivity() == null) {
                    return;
                }
                if (result instanceof ResponseData) {
                    // Only the worksheet list is used. It is sorted and shown whenever the result
                    // is a ResponseData, whether or not err is set.
                    sortData(((ResponseData) result).coachWS);
                } else {
                    Helper.showServerError(getContext());
                }
            }
        });
    }

    /**
     * Clears any running refresh or load-more indicator when the fragment stops, so none is left
     * spinning on return.
     */
    private void releaseObject() {
        if (swipeToLoadLayout.isRefreshing()) {
            swipeToLoadLayout.setRefreshing(false);
        }
        if (swipeToLoadLayout.isLoadingMore()) {
            swipeToLoadLayout.setLoadingMore(false);
        }
    }

    /**
     * queryDataBase, saveData, renderUI, setLinstener and setSystemServices are lifecycle hooks
     * with empty bodies.
     */
    private void queryDataBase() {
    }

    private void saveData() {
    }

    private void renderUI() {
    }

    private void setLinstener() {
    }

    private void setSystemServices() {
    }
}
