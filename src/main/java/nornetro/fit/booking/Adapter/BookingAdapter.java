/*
 * Binds an expandable list of class sessions, where each group title is a schedule date and each
 * child row is a GymGroupWorkSheet. Group headers show the week text that Helper.getWeek returns,
 * or the raw title when it returns null. Each child row shows the title, free seats, coach, a
 * color band and a type label. It also shows at most one of three controls: cancel, book, or a
 * status label, chosen from the row's flags and from time checks against the cancel and reserve
 * limits of NorneTroApplication.getSelectGym(). Book and cancel taps are passed on to listeners
 * set through the setters, and coach taps to a third listener.
 */
package nornetro.fit.booking.Adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import java.util.List;

import nornetro.fit.booking.Adapter.viewHolder.BookingViewHolder;
import nornetro.fit.booking.NorneTroApplication;
import nornetro.fit.booking.Model.CoachData;
import nornetro.fit.booking.Model.GymGroupWorkSheet;
import nornetro.fit.booking.R;
import nornetro.fit.booking.UI.MainActivity;
import nornetro.fit.booking.Util.Helper;
import nornetro.fit.booking.View.expandablerecyclerview.adapter.BaseRecyclerViewAdapter;
import nornetro.fit.booking.View.expandablerecyclerview.bean.RecyclerViewData;

public class BookingAdapter extends BaseRecyclerViewAdapter<String, GymGroupWorkSheet, BookingViewHolder> {

    private final LayoutInflater mInflater;
    /**
     * Used for strings, colors and resource lookups while binding, and as the owner of the timeout
     * AlertDialog, so it has to be a context that can show dialogs.
     */
    private final Context ctx;

    /**
     * These stay null until the setters are called. The book and cancel handlers read them only
     * when tapped, so setting them after binding still takes effect.
     */
    private OnBookingButtomClickListener onBookingButtomClickListener;
    private OnCancelButtonClickLitener onCancelButtonClickLitener;
    private OnCoachClickListener onCoachClickListener;

    public BookingAdapter(Context ctx, List<RecyclerViewData> mData) {
        super(ctx, mData);
        mInflater = LayoutInflater.from(ctx);
        this.ctx = ctx;
    }


    @Override
    public boolean canExpandAll() {
        return true;
    }

    @Override
    public View getGroupView(ViewGroup parent) {
        // Inflated with attachToRoot false because the RecyclerView attaches the row itself.
        // Attaching here would add it to the parent twice.
        return mInflater.inflate(R.layout.item_booking_title_layout, parent, false);
    }

    @Override
    public View getChildView(ViewGroup parent) {
        return mInflater.inflate(R.layout.item_booking_body, parent, false);
    }

    @Override
    public BookingViewHolder createRealViewHolder(Context context, View itemview, int viewType) {
        return new BookingViewHolder(context, itemview, viewType);
    }

    @Override
    public void onBindGroupHolder(BookingViewHolder holder, int groupPosition, int viewType, String groupTitle) {
        // A non-null week string replaces the title; otherwise the raw group title is shown
        // unchanged.
        String weekstr = Helper.getWeek(groupTitle);
        if (weekstr != null) {
            holder.date_tv.setText(weekstr);
        } else {
            holder.date_tv.setText(groupTitle);
        }

    }

    @Override
    public void onBindChildpHolder(final BookingViewHolder holder, int groupPosition, int viewType, int position, final GymGroupWorkSheet data) {
        holder.name_tv.setText(data.title);
        holder.context_tv.setText(data.subTitle);
        // Free seats can't go below zero: with cusLimit 20 and rCustNow 23 the difference is -3,
        // which is shown as 0.
        int nowcount = data.cusLimit - data.rCustNow;
        if (nowcount < 0) {
            nowcount = 0;
        }
        // countType must name a ProductType constant once upper-cased, or valueOf throws. Point
        // kinds and group classes also show countNumber, private classes show no seat count, and
        // the rest show time and seats.
        if (MainActivity.ProductType.valueOf(data.countType.toUpperCase()).value == MainActivity.ProductType.POINT.value) {
            // countNumber goes through the shared "#.#" formatter, so 2.0 shows as "2" and 1.5 as
            // "1.5".
            holder.startTime_tv.setText(ctx.getString(R.string.scheduleAt_by_point, data.scheduleAt, Integer.toString(nowcount), NorneTroApplication.formatter.format(data.countNumber)));
        } else if (MainActivity.ProductType.valueOf(data.countType.toUpperCase()).value == MainActivity.ProductType.GCLASS.value) {
            holder.startTime_tv.setText(ctx.getString(R.string.scheduleAt_by_g_class, data.scheduleAt, Integer.toString(nowcount), NorneTroApplication.formatter.format(data.countNumber)));
        } else if (MainActivity.ProductType.valueOf(data.countType.toUpperCase()).value == MainActivity.ProductType.PROCLASS.value) {
            holder.startTime_tv.setText(ctx.getString(R.string.scheduleAt_by_pc, data.scheduleAt));
        } else {
            holder.startTime_tv.setText(ctx.getString(R.string.scheduleAt, data.scheduleAt, Integer.toString(nowcount)));
        }


        // TextUtils.isEmpty treats null and "" alike, so the nickname is preferred and fullName is
        // used for either case.
        if (TextUtils.isEmpty(data.coachData.nickName)) {
            holder.coach_name_tv.setText(ctx.getString(R.string.coach_g, data.coachData.fullName));
        } else {
            holder.coach_name_tv.setText(ctx.getString(R.string.coach_g, data.coachData.nickName));
        }

        holder.coach_civ.setImageURI(Helper.getCoachImageUrl(data.coachData.imageFileName));
        // With color 3 this looks up R.color.class3. When no such resource exists, getIdentifier
        // gives 0, getColor throws, and the catch falls back to class1.
        try {
            holder.title_bg.setBackgroundColor(ContextCompat.getColor(ctx, ctx.getResources().getIdentifier("class" + data.color, "color", ctx.getPackageName())));
        } catch (Exception e) {
            holder.title_bg.setBackgroundColor(ContextCompat.getColor(ctx, R.color.class1));
        }
        // No fallback here: a string resource named product_type_ plus countType, with the case
        // exactly as given, must exist, or getString fails.
        holder.type_tv.setText(ctx.getString(ctx.getResources().getIdentifier("product_type_" + data.countType, "string", ctx.getPackageName())));
        // Cancel needs rEd equal to 1, a countType that is not exactly lowercase "proclass", and a
        // passing time check. The 60000L literal keeps the product in long, so a cancelLimit of 30
        // becomes 1800000.
        if (data.rEd == 1 && !data.countType.equals("proclass") && Helper.isCanCancel(data.scheduleDate + " " + data.scheduleAt, NorneTroApplication.getSelectGym().gymData.cancelLimit * 60000L)) {
            //取消預約
            holder.cancel_bt.setVisibility(View.VISIBLE);
            holder.booking_bt.setVisibility(View.GONE);
            holder.class_other_type_mb.setVisibility(View.GONE);
            holder.cancel_bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The time check is repeated on tap because the row may have been bound well
                    // before the tap and the limit may have passed since then.
                    if (onCancelButtonClickLitener != null && Helper.isCanCancel(data.scheduleDate + " " + data.scheduleAt, NorneTroApplication.getSelectGym().gymData.cancelLimit * 60000L)) {
                        onCancelButtonClickLitener.onClick(data);
                    } else {
                        // The timeout dialog appears only when the time check fails. If the time
                        // is fine but no listener is set, the tap does nothing.
                        if (!Helper.isCanCancel(data.scheduleDate + " " + data.scheduleAt,NorneTroApplication.getSelectGym().gymData.cancelLimit * 60000L)){
                            AlertDialog.Builder builder = new AlertDialog.Builder(ctx, R.style.AlertDialogCustom);
                            builder.setMessage(R.string.timeout).setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                                    .show();
                        }
                    }
                }
            });
        } else if (data.rOk == 1 && Helper.isCanCancel(data.scheduleDate + " " + data.scheduleAt, NorneTroApplication.getSelectGym().gymData.reservLimit * 60000L)) {
            //點下可以預約
            holder.booking_bt.setVisibility(View.VISIBLE);
            // Reached only when the cancel case did not apply, rOk is 1 and the same time check
            // passes, this time using reservLimit instead of cancelLimit.
            holder.class_other_type_mb.setVisibility(View.GONE);
            holder.cancel_bt.setVisibility(View.GONE);

            // A lock of 0 shows the booking label; any other value shows the alternate label, and
            // the tap goes to the same listener either way.
            if (data.lock == 0) {
                holder.booking_bt.setText(ctx.getString(R.string.booking));
            } else {
                holder.booking_bt.setText(ctx.getString(R.string.alternate));

            }
            holder.booking_bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // As with cancel, the reservation window is checked again at tap time before
                    // the listener runs.
                    if (onBookingButtomClickListener != null && Helper.isCanCancel(data.scheduleDate + " " + data.scheduleAt, NorneTroApplication.getSelectGym().gymData.reservLimit * 60000L)) {
                        onBookingButtomClickListener.onClick(data);
                    }
                    else {
                        if (!Helper.isCanCancel(data.scheduleDate + " " + data.scheduleAt,
                                NorneTroApplication.getSelectGym().gymData.reservLimit * 60000L)){
                            AlertDialog.Builder builder = new AlertDialog.Builder(ctx, R.style.AlertDialogCustom);
                            builder.setMessage(R.string.timeout).setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                                    .show();
                        }
                    }
                }
            });
        } else {
            // Neither button applies here: the status label is shown by default and then adjusted
            // below.
            holder.booking_bt.setVisibility(View.GONE);
            holder.class_other_type_mb.setVisibility(View.VISIBLE);
            holder.cancel_bt.setVisibility(View.GONE);
            // Rows that are not open (rOk other than 1) hide the label. When rOk is 1 here, the
            // earlier reservLimit check must have failed, so the timeout text is set.
            if (data.rOk != 1) {
                holder.class_other_type_mb.setVisibility(View.GONE);
            } else if (!Helper.isCanCancel(data.scheduleDate + " " + data.scheduleAt,
                    NorneTroApplication.getSelectGym().gymData.reservLimit * 60000L)) {
                holder.class_other_type_mb.setText(ctx.getString(R.string.time_out_by_booking_list));
            }
        }

        // Unlike the buttons, this listener is read at bind time, so it must be set before rows
        // are bound for coach taps to work.
        if (onCoachClickListener!=null){
            holder.coach_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCoachClickListener.onClick(data.coachData);
                }
            });
        }


    }

    public void setOnBookingButtomClickListener(OnBookingButtomClickListener onBookingButtomClickListener) {
        this.onBookingButtomClickListener = onBookingButtomClickListener;
    }

    public void setOnCancelButtonClickLitener(OnCancelButtonClickLitener onCancelButtonClickLitener) {
        this.onCancelButtonClickLitener = onCancelButtonClickLitener;
    }

    public void setOnCoachClickListener(OnCoachClickListener onCoachClickListener) {
        this.onCoachClickListener = onCoachClickListener;
    }

    /**
     * Each callback receives the bound row's sheet, or for coach taps its coachData, so receivers
     * don't need the position.
     */
    public interface OnBookingButtomClickListener {
        void onClick(GymGroupWorkSheet sheet);
    }

    public interface OnCancelButtonClickLitener {
        void onClick(GymGroupWorkSheet sheet);
    }

    public interface OnCoachClickListener {
        void onClick(CoachData coachData);
    }
}
