/*
 * Lists the group classes for one date and lets the user book or cancel them, copying booked
 * classes into the device calendar. onResume builds a NewBookingAdapter from MainActivity.dataMap
 * for the date passed in the arguments. A booking click sends a reserve request, and the statusKey
 * it returns is polled every three seconds through one reused Runnable until a final status
 * arrives. The chosen class is kept in keepBookingData so the poll callback and addEvent can read
 * it later, while onStop and onStart remove and re-post a pending poll. Cancelling calls the
 * server, then deletes the calendar event stored under the class id.
 */
package nornetro.fit.booking.UI.Booking;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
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
import androidx.recyclerview.widget.RecyclerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;

import nornetro.fit.booking.Adapter.NewBookingAdapter;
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

public class NewBookingFragment extends Fragment {

    private RecyclerView booking_rv;
    private View no_data_tv;
    /**
     * Key into MainActivity.dataMap, read from the "Data" argument; stays null when the fragment
     * has no arguments.
     */
    private String date;
    /**
     * Created once on the first poll and reused, so releaseObject can remove exactly the callback
     * that was posted.
     */
    private Runnable mRunnable;
    /** True from posting a status poll until it runs, also while the fragment is stopped. */
    private boolean mPollPending;
    /**
     * The class picked in the last booking click; checkCallback uses its lock value to choose
     * messages and addEvent builds the calendar entry from it.
     */
    private GymGroupWorkSheet keepBookingData;
    /**
     * Identifier returned by the reserve request and sent back with each status poll.
     */
    private String statusKey;
    /**
     * Built with no Looper argument, so it posts to the looper of the thread that constructed the
     * fragment.
     */
    private final Handler handler = new Handler();
    /**
     * Shown from the reserve request until a poll reaches a final answer, staying up across
     * repeated polls; it is not cancelable, so the user cannot close it while a poll is still
     * queued.
     */
    private ProgressDialog mProgressDialog;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setTitle(R.string.upload_booking_data);
        mProgressDialog.setCancelable(false);
        if(getArguments() != null){
            // Falls back to "" when the arguments exist but lack the key.
            date = getArguments().getString("Data", "");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_new_booking, container, false);
        findViews(root);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-posts the poll that onStop removed, so a booking in progress resumes checking after
        // the fragment returns.
        if (mPollPending) sendBookingTimeTask();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the adapter is rebuilt from the latest dataMap each time the
        // fragment comes back into view.
        initData();
    }

    /**
     * Removes any pending status poll so it does not run after the fragment stops; onStart posts
     * it again.
     */
    @Override
    public void onStop() {
        releaseObject();
        super.onStop();
    }

    private void findViews(View root) {
        booking_rv = root.findViewById(R.id.booking_rv);
        MyLinearLayoutManager layoutManager = new MyLinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        booking_rv.setLayoutManager(layoutManager);
        booking_rv.addItemDecoration(new SimplePaddingDecoration(Objects.requireNonNull(getActivity())));
        no_data_tv = root.findViewById(R.id.no_data_tv);
    }

    private void initData() {
        // The list is shown only when the map exists and the entry for date holds at least one
        // item; any other case falls through to the empty view.
        if (MainActivity.dataMap != null
                && MainActivity.dataMap.get(date) != null
                && Objects.requireNonNull(MainActivity.dataMap.get(date), "date data null").size() >= 1) {
            no_data_tv.setVisibility(View.GONE);
            booking_rv.setVisibility(View.VISIBLE);
            // The adapter is given only the date and reads its rows itself, so this fragment only
            // supplies the click handlers.
            NewBookingAdapter adapter = new NewBookingAdapter(Objects.requireNonNull(getActivity())
                    .getBaseContext(), date);
            adapter.setOnBookingButtomClickListener(new NewBookingAdapter.OnBookingButtomClickListener() {
                @Override
                public void onClick(GymGroupWorkSheet allData) {
                    // While this global flag is set, booking is refused with an error dialog and
                    // no request is sent.
                    if (NorneTroApplication.isOverBookingClass) {
                        new AlertDialog.Builder(getActivity(), R.style.AlertDialogCustom)
                                .setTitle(R.string.dialog_title_error)
                                .setMessage(getString(R.string.is_over_booking_class))
                                .setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .show();
                    } else {
                        // Stored before any request so the status callback can still read the
                        // class after the dialogs close.
                        keepBookingData = allData;
                        final SendDataObject sendDataObject = new SendDataObject();
                        sendDataObject.customerId = NorneTroApplication.getSelectGym().customerData.id;
                        sendDataObject.groupClassId = allData.id;
                        // The count prompt appears only when the gym has rpEnable equal to 1 and
                        // the class lock is not 1; every other case reserves at once with numP
                        // left at its default.
                        if (NorneTroApplication.getSelectGym().gymData.rpEnable == 1 && allData.lock != 1) {
                            View layoutView = LayoutInflater.from(Objects.requireNonNull(getActivity())
                                    .getApplicationContext())
                                    .inflate(R.layout.dialog_add_rp, null, false);
                            final RadioGroup radioGroup = layoutView.findViewById(R.id.rp_rg);
                            new BaseDialog(getActivity())
                                    .setCancelable(false)
                                    .setTitle(getString(R.string.add_rp))
                                    .addContentView(layoutView)
                                    .setButton(getString(android.R.string.ok), new BaseDialog.OnAddContentViewClickListener() {
                                        @Override
                                        public void onClick(View contentView, BaseDialog contentDialog) {
                                            // Maps the chosen radio button to a count, for example
                                            // no_2 gives numP 2; with nothing checked the id
                                            // matches no case and numP becomes 0.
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
                                            // The request is sent before the dialog closes;
                                            // cancelling instead sends nothing.
                                            reserveClass(sendDataObject);
                                            contentDialog.dismiss();
                                        }
                                    }).addButton2(getString(android.R.string.cancel), new BaseDialog.OnAddContentViewClickListener() {
                                        @Override
                                        public void onClick(View contentView, BaseDialog contentDialog) {
                                            contentDialog.dismiss();
                                        }
                                    })
                                    .show();
                        } else {
                            reserveClass(sendDataObject);
                        }
                    }
                }
            });
            adapter.setOnCoachClickListener(new NewBookingAdapter.OnCoachClickListener() {
                @Override
                public void onClick(CoachData model) {
                    // Opens the coach screen with the clicked coach passed under the "COACHDATA"
                    // extra.
                    Intent intent = new Intent(getActivity(), CoachDataActivity.class);
                    intent.putExtra("COACHDATA", model);
                    startActivity(intent);
                }
            });
            adapter.setOnCancelButtonClickLitener(new NewBookingAdapter.OnCancelButtonClickLitener() {
                @Override
                public void onClick(final GymGroupWorkSheet data) {
                    new AlertDialog.Builder(Objects.requireNonNull(getActivity()))
                            .setTitle(R.string.cancel_appointment)
                            .setMessage(getString(R.string.cancel_appointment_dialog_context, data.title))
                            .setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ((MainActivity) getActivity()).showProgressDialog(true);
                                    SendDataObject object = new SendDataObject();
                                    object.customerId = NorneTroApplication.getSelectGym().customerData.id;
                                    object.groupClassId = data.id;
                                    // The confirm action sits in the dialog's negative button
                                    // slot; it shows MainActivity's own progress dialog rather
                                    // than mProgressDialog.
                                    DownloadTask.getInstance().cancelGroupClass(getActivity(), object, new DownloadDataCallback() {
                                        @Override
                                        public void serverRequest_Callback(Object result) {
                                            // The fragment may have been detached by the time the
                                            // reply arrives; returning early avoids using a null
                                            // activity.
                                            if (getActivity() == null) {
                                                return;
                                            }
                                            ((MainActivity) getActivity()).showProgressDialog(false);
                                            // Any result that is not a ResponseData, or that
                                            // carries err, is reported as a server error.
                                            if (result instanceof ResponseData) {
                                                ResponseData responseData = (ResponseData) result;
                                                if (responseData.err == null) {
                                                    new AlertDialog.Builder(Objects.requireNonNull(getActivity()))
                                                            .setMessage(getString(R.string.cancel_appointment_done))
                                                            .setNegativeButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    dialog.dismiss();
                                                                    // Removes the calendar entry stored under this class
                                                                    // id, then asks MainActivity to reload all data.
                                                                    deleteEvent(data.id);
                                                                    ((MainActivity) Objects.requireNonNull(getActivity())).getAllData();
                                                                }
                                                            })
                                                            .show();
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
            booking_rv.setAdapter(adapter);
        } else {
            // With no classes for the date, the list is hidden and only the empty view shows.
            no_data_tv.setVisibility(View.VISIBLE);
            booking_rv.setVisibility(View.GONE);
        }
    }

    private void reserveClass(SendDataObject object) {
        // The dialog stays up through the whole reserve-then-poll sequence and is dismissed only
        // on a final status or an error.
        mProgressDialog.show();
        DownloadTask.getInstance().reserveGroupClass(getActivity(), object, new DownloadDataCallback() {
            @Override
            public void serverRequest_Callback(Object result) {
                // A successful reply only starts status polling, since the final booking result
                // comes later through checkCallback.
                if (result instanceof ResponseData) {
                    ResponseData responseData = (ResponseData) result;
                    if (responseData.err == null) {
                        statusKey = responseData.statusKey;
                        sendBookingTimeTask();
                    } else {
                        // Each error branch must dismiss the dialog itself, because it is not
                        // cancelable.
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
        // Does nothing if no poll was ever set up; mPollPending stays as it is so onStart can
        // re-post.
        if (mRunnable != null)
            handler.removeCallbacks(mRunnable);
    }

    private void sendBookingTimeTask() {
        // Reusing one instance means at most one copy of this Runnable is identified by
        // removeCallbacks.
        if (mRunnable == null) {
            mRunnable = new Runnable() {
                @Override
                public void run() {
                    mPollPending = false;
                    sendBookingData();
                }
            };
        }
        // Set before posting so onStop and onStart know a poll is waiting; the Runnable clears it
        // as it runs.
        mPollPending = true;
        // Each poll waits 3000 ms; a reply that settles nothing calls this again, so polling
        // repeats every three seconds.
        handler.postDelayed(mRunnable, 3000);
    }

    private void sendBookingData() {
        SendDataObject object = new SendDataObject();
        // Each poll sends the statusKey from the reserve reply plus the selected gym's customer
        // id.
        object.statusKey = statusKey;
        object.customerId = NorneTroApplication.getSelectGym().customerData.id;
        DownloadTask.getInstance().checkReserveStatus(getActivity(), object, checkCallback);
    }

    /**
     * Decides after each poll whether the booking is settled; every branch except the last shows a
     * message and ends polling.
     */
    private final DownloadDataCallback checkCallback = new DownloadDataCallback() {
        @Override
        public void serverRequest_Callback(Object result) {
            if (result instanceof ResponseData) {
                ResponseData responseData = (ResponseData) result;
                if (responseData.err == null) {
                    // Trimmed so surrounding whitespace does not stop a match with "Reserved" or
                    // "Not Reserved".
                    String status = responseData.status.trim();
                    if (!TextUtils.isEmpty(status) && status.equals("Reserved")) {
                        mProgressDialog.dismiss();
                        // A class with lock 0 gets the plain reserved message; any other lock
                        // value gets the alternate success message.
                        final String message = keepBookingData.lock == 0 ?
                                getString(R.string.reserved) : getString(R.string.alternate_success);
                        new AlertDialog.Builder(Objects.requireNonNull(getActivity()), R.style.AlertDialogCustom)
                                .setMessage(message)
                                .setNegativeButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        ((MainActivity) Objects.requireNonNull(getActivity())).getAllData();
                                    }
                                })
                                .show();
                        // Only a lock 0 booking is written to the calendar; the dialog is shown
                        // first and the calendar insert runs right after, without waiting for OK.
                        if (keepBookingData.lock == 0) {
                            addEvent();
                        }
                    } else if (keepBookingData.lock == 1) {
                        mProgressDialog.dismiss();
                        new AlertDialog.Builder(Objects.requireNonNull(getActivity()), R.style.AlertDialogCustom)
                                .setMessage(getString(R.string.is_alternate_context))
                                .setNegativeButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        ((MainActivity) Objects.requireNonNull(getActivity())).getAllData();
                                    }
                                })
                                .show();
                    } else if (!TextUtils.isEmpty(status) && status.equals("Not Reserved")) {
                        // Only an exact "Not Reserved" ends polling for unlocked classes with a
                        // failure message.
                        mProgressDialog.dismiss();
                        new AlertDialog.Builder(Objects.requireNonNull(getActivity()), R.style.AlertDialogCustom)
                                .setMessage(getString(R.string.not_reserved))
                                .setNegativeButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        ((MainActivity) Objects.requireNonNull(getActivity())).getAllData();
                                    }
                                })
                                .show();
                    } else {
                        // Any other status, including an empty one, schedules another poll in
                        // three seconds.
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

    private void addEvent() {
        // Writes nothing unless a class was booked and MainActivity allows calendar changes.
        if (keepBookingData == null || !((MainActivity) Objects.requireNonNull(getActivity())).canChangeEvent) {
            return;
        }
        // Queries every calendar with all columns; the loop below keeps only those whose account
        // name equals the owner account.
        Cursor calCursor = Objects.requireNonNull(getActivity()).getContentResolver().
                query(CalendarContract.Calendars.CONTENT_URI,
                        null, null, null,
                        null
                );

        // An empty cursor skips the insert and only closes the cursor in the last branch.
        if (calCursor != null && calCursor.moveToFirst()) {
            List<String> idList = new ArrayList<>();
            do {
                @SuppressLint("Range") String accountName = calCursor.getString(calCursor.getColumnIndex(CalendarContract.Calendars.ACCOUNT_NAME));
                @SuppressLint("Range") String ownerAccount = calCursor.getString(calCursor.getColumnIndex(CalendarContract.Calendars.OWNER_ACCOUNT));
                if (accountName.equals(ownerAccount)) {
                    @SuppressLint("Range") String calId = calCursor.getString(calCursor.getColumnIndex(CalendarContract.Calendars._ID));
                    idList.add(calId);
                }
            } while (calCursor.moveToNext());
            // Closed right after the loop, before any early return, so every path that read rows
            // releases the cursor.
            calCursor.close();
            if (idList.isEmpty()) {
                return;
            }
            // Use the second owned calendar when there is more than one
            String useID;
            if (idList.size() >= 2) {
                useID = idList.get(1);
            } else {
                useID = idList.get(0);
            }

            ContentResolver cr = Objects.requireNonNull(getActivity()).getContentResolver();
            ContentValues values = new ContentValues();
            TimeZone timeZone = TimeZone.getDefault();
            String startDate = keepBookingData.scheduleDate + " " + keepBookingData.scheduleAt;
            // Joins scheduleDate and scheduleAt, for example "2024-05-01" and "18:30" into
            // "2024-05-01 18:30", parsed in the default time zone that is also stored as
            // EVENT_TIMEZONE.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Date date = null;
            try {
                date = format.parse(startDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // If the text does not match the pattern, the parse error is printed, date stays null
            // and requireNonNull throws here.
            values.put(CalendarContract.Events.DTSTART, Objects.requireNonNull(date).getTime());
            // Duration is taken in minutes; for example 45 gives an end 2,700,000 ms after the
            // start.
            values.put(CalendarContract.Events.DTEND, date.getTime() + keepBookingData.duration * 60 * 1000L);
            values.put(CalendarContract.Events.TITLE, keepBookingData.title);
            values.put(CalendarContract.Events.HAS_ALARM, 1);
            values.put(CalendarContract.Events.DESCRIPTION, keepBookingData.note);
            values.put(CalendarContract.Events.CALENDAR_ID, useID);
            values.put(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);
            // Stores the class id as the event UID so deleteEvent can find the same event by that
            // id.
            values.put(CalendarContract.Events.UID_2445, keepBookingData.id);
            values.put(CalendarContract.Events.EVENT_TIMEZONE, timeZone.getID());
            values.put(CalendarContract.Events.EVENT_LOCATION, NorneTroApplication.getSelectGym().gymData.rootName +
                    " / " + NorneTroApplication.getSelectGym().gymData.name);
            Uri uri = cr.insert(CalendarContract.Events.CONTENT_URI, values);
            // The new event's id is the last path segment of the URI returned by the insert; a
            // null URI throws here.
            long eventID = Long.parseLong(Objects.requireNonNull(uri).getLastPathSegment());

            ContentValues reminders = new ContentValues();
            values.put(CalendarContract.Reminders.EVENT_ID, eventID);
            // Adds an alert reminder 60 minutes before the event start, linked to the event by
            // eventID.
            reminders.put(CalendarContract.Reminders.MINUTES, 60);
            reminders.put(CalendarContract.Reminders.EVENT_ID, eventID);
            reminders.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);

            Objects.requireNonNull(getActivity()).getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, reminders);
        } else if (calCursor != null) {
            // Reached when the query returned no rows; the cursor still needs closing.
            calCursor.close();
        }
    }

    private void deleteEvent(String id) {
        // Skips deletion when there is no id or MainActivity does not allow calendar changes.
        if (id == null || !((MainActivity) Objects.requireNonNull(getActivity())).canChangeEvent) {
            return;
        }
        final Uri eventUri = CalendarContract.Events.CONTENT_URI;
        // Matches events by the UID that addEvent stored, so every event carrying that class id is
        // removed.
        String selection = CalendarContract.Events.UID_2445 + " = ?";
        String[] args = new String[]{id};
        try {
            // Any exception from the provider is caught and dropped, so a failed delete does not
            // stop the data reload that follows.
            Objects.requireNonNull(getActivity()).getContentResolver().delete(eventUri, selection, args);
        } catch (Exception ignored) {}
    }
}
