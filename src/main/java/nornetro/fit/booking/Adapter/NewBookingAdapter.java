/*
 * Renders one day's class schedule, reading rows directly from the static MainActivity.dataMap
 * under the date given at construction, so that entry must be filled before the list is shown and
 * a notification sent after it changes. Each row shows the class text, a time line with seats or
 * count, the coach's name and photo, a header colour and a type label. It then shows at most one
 * of three controls: cancel, book, or a status button or reason text, chosen from the reservation
 * flags and the gym's cancel and reservation time limits. A customer day-off period hides every
 * action button. Taps go to optional listeners, and the time limits are checked again at tap time.
 */
package nornetro.fit.booking.Adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import nornetro.fit.booking.NorneTroApplication;
import nornetro.fit.booking.Model.CoachData;
import nornetro.fit.booking.Model.CustomerData;
import nornetro.fit.booking.Model.GymGroupWorkSheet;
import nornetro.fit.booking.R;
import nornetro.fit.booking.UI.MainActivity;
import nornetro.fit.booking.Util.Helper;

public class NewBookingAdapter extends RecyclerView.Adapter<NewBookingAdapter.ViewHolder> {

    /**
     * Each listener is optional. If the cancel or booking listener is missing, a tap inside the
     * time window does nothing.
     */
    public interface OnCoachClickListener {
        void onClick(CoachData coachData);
    }

    public interface OnBookingButtomClickListener {
        void onClick(GymGroupWorkSheet workSheet);
    }

    public interface OnCancelButtonClickLitener {
        void onClick(GymGroupWorkSheet workSheet);
    }

    /**
     * The cancel and booking listeners are read when a button is tapped, so they may be set after
     * binding. The coach listener is read during binding.
     */
    private OnBookingButtomClickListener onBookingButtomClickListener;
    private OnCancelButtonClickLitener onCancelButtonClickLitener;
    private OnCoachClickListener onCoachClickListener;
    private final LayoutInflater mInflater;
    /**
     * Read from the selected gym once in the constructor. The day-off check in onBindViewHolder
     * uses this object.
     */
    private final CustomerData customerData;
    private final Context ctx;
    private final String date;

    public NewBookingAdapter(Context context, String date) {
        this.mInflater = LayoutInflater.from(context);
        this.customerData = NorneTroApplication.getSelectGym().customerData;
        this.ctx = context;
        this.date = date;
    }

    @Override
    public int getItemCount() {
        // The adapter keeps no list of its own. Both the count and the rows come from dataMap
        // under this date, and a missing entry counts as zero rows.
        return MainActivity.dataMap.get(date) != null ? MainActivity.dataMap.get(date).size() : 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rowView = mInflater.inflate(R.layout.item_booking_body, parent, false);
        ViewHolder holder = new ViewHolder(rowView);

        holder.coach_civ = rowView.findViewById(R.id.coach_civ);
        holder.coach_name_tv = rowView.findViewById(R.id.coach_name_tv);

        holder.cancel_bt = rowView.findViewById(R.id.cancel_bt);
        holder.name_tv = rowView.findViewById(R.id.name_tv);
        holder.context_tv = rowView.findViewById(R.id.context_tv);
        holder.startTime_tv = rowView.findViewById(R.id.startTime_tv);
        holder.booking_bt = rowView.findViewById(R.id.booking_bt);
        holder.class_other_type_mb = rowView.findViewById(R.id.class_other_type_mb);
        holder.coach_ll = rowView.findViewById(R.id.coach_ll);
        holder.type_color_view = rowView.findViewById(R.id.type_color_view);
        holder.type_tv = rowView.findViewById(R.id.type_tv);
        holder.title_bg = rowView.findViewById(R.id.title_bg);
        holder.can_not_booking_tv = rowView.findViewById(R.id.can_not_booking_tv);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int adapterPosition) {
        // The map entry exists here because RecyclerView only binds positions below getItemCount,
        // which is zero when the entry is missing.
        final GymGroupWorkSheet childData = MainActivity.dataMap.get(date).get(adapterPosition);

        holder.name_tv.setText(childData.title);
        holder.context_tv.setText(childData.subTitle);
        holder.can_not_booking_tv.setVisibility(View.GONE);

        // Seats left, floored at zero: a limit of 10 with 12 booked shows 0 rather than -2.
        int quota = childData.cusLimit - childData.rCustNow;

        if (quota < 0) {
            quota = 0;
        }

        // countType must match a ProductType constant once upper-cased, or valueOf throws. Point
        // kinds and group classes also show countNumber, private classes show only the time, and
        // the rest show the time and remaining seats.
        if (MainActivity.ProductType.valueOf(childData.countType.toUpperCase()).value == MainActivity.ProductType.POINT.value) {
            holder.startTime_tv.setText(ctx.getString(R.string.scheduleAt_by_point, childData.scheduleAt, Integer.toString(quota), NorneTroApplication.formatter.format(childData.countNumber)));
        } else if (MainActivity.ProductType.valueOf(childData.countType.toUpperCase()).value == MainActivity.ProductType.GCLASS.value) {
            holder.startTime_tv.setText(ctx.getString(R.string.scheduleAt_by_g_class, childData.scheduleAt, Integer.toString(quota), NorneTroApplication.formatter.format(childData.countNumber)));
        } else if (MainActivity.ProductType.valueOf(childData.countType.toUpperCase()).value == MainActivity.ProductType.PROCLASS.value) {
            holder.startTime_tv.setText(ctx.getString(R.string.scheduleAt_by_pc, childData.scheduleAt));
        } else {
            holder.startTime_tv.setText(ctx.getString(R.string.scheduleAt, childData.scheduleAt, Integer.toString(quota)));
        }

        // The nickname is used when present; a null or empty nickname falls back to the full name.
        if (TextUtils.isEmpty(childData.coachData.nickName)) {
            holder.coach_name_tv.setText(ctx.getString(R.string.coach_g, childData.coachData.fullName));
        } else {
            holder.coach_name_tv.setText(ctx.getString(R.string.coach_g, childData.coachData.nickName));
        }

        holder.coach_civ.setImageURI(Helper.getCoachImageUrl(childData.coachData.imageFileName));

        try {
            // The colour number selects a resource named class<color>, so color 3 gives class3. A
            // number with no such colour makes getIdentifier return 0 and getColor throw, and the
            // header falls back to class1.
            holder.title_bg.setBackgroundColor(ContextCompat.getColor(ctx, ctx.getResources().getIdentifier("class" + childData.color, "color", ctx.getPackageName())));
        } catch (Exception e) {
            holder.title_bg.setBackgroundColor(ContextCompat.getColor(ctx, R.color.class1));
        }

        // Unlike the colour lookup this has no catch, so every countType needs a
        // product_type_<countType> string or getString throws during binding.
        holder.type_tv.setText(ctx.getString(ctx.getResources().getIdentifier("product_type_" + childData.countType, "string", ctx.getPackageName())));

        // Cancel is offered only for a class with rEd 1 and a countType other than "proclass" that
        // is still inside the cancel window. The limit is multiplied by 60000L so the product is a
        // long: a cancelLimit of 30 becomes 1,800,000, and large limits cannot overflow an int.
        if (childData.rEd == 1 && !childData.countType.equals("proclass") && Helper.isCanCancel(childData.scheduleDate + " " + childData.scheduleAt, NorneTroApplication.getSelectGym().gymData.cancelLimit * 60000L)) {
            holder.cancel_bt.setVisibility(View.VISIBLE);
            holder.booking_bt.setVisibility(View.GONE);
            holder.class_other_type_mb.setVisibility(View.GONE);

            holder.cancel_bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The window is checked again on tap because time passes between binding and
                    // clicking. Outside the window, a timeout dialog appears instead of the
                    // callback.
                    if (onCancelButtonClickLitener != null && Helper.isCanCancel(childData.scheduleDate + " " + childData.scheduleAt, NorneTroApplication.getSelectGym().gymData.cancelLimit * 60000L)) {
                        onCancelButtonClickLitener.onClick(childData);
                    } else if (!Helper.isCanCancel(childData.scheduleDate + " " + childData.scheduleAt, NorneTroApplication.getSelectGym().gymData.cancelLimit * 60000L)) {
                        new AlertDialog.Builder(ctx, R.style.AlertDialogCustom)
                                .setMessage(R.string.timeout)
                                .setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.dismiss();
                                    }
                                }).show();
                    }

                }
            });

        } else if (childData.rOk == 1 && Helper.isCanCancel(childData.scheduleDate + " " + childData.scheduleAt, NorneTroApplication.getSelectGym().gymData.reservLimit * 60000L)) {
            // Reached when cancel is not offered, booking is allowed (rOk 1), and the reservation
            // window, scaled from reservLimit the same way, is still open.
            holder.booking_bt.setVisibility(View.VISIBLE);
            holder.class_other_type_mb.setVisibility(View.GONE);
            holder.cancel_bt.setVisibility(View.GONE);

            // A lock of 0 labels the button with the booking text, and any other value uses the
            // alternate text. Both labels lead to the same listener.
            if (childData.lock == 0) {
                holder.booking_bt.setText(ctx.getString(R.string.booking));
            } else {
                holder.booking_bt.setText(ctx.getString(R.string.alternate));
            }

            holder.booking_bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same check as at bind time, repeated at tap time so that an expired window
                    // shows the timeout dialog.
                    if (onBookingButtomClickListener != null && Helper.isCanCancel(childData.scheduleDate + " " + childData.scheduleAt, NorneTroApplication.getSelectGym().gymData.reservLimit * 60000L)) {
                        onBookingButtomClickListener.onClick(childData);
                    } else if (!Helper.isCanCancel(childData.scheduleDate + " " + childData.scheduleAt, NorneTroApplication.getSelectGym().gymData.reservLimit * 60000L)) {
                        new AlertDialog.Builder(ctx, R.style.AlertDialogCustom)
                                .setMessage(R.string.timeout)
                                .setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.dismiss();
                                    }
                                }).show();
                    }

                }
            });

        } else {
            // Neither action is offered. If booking is not allowed, rCode selects a reason: 150
            // gives no_point, 170 gives not_start, and any other code hides it; the status button
            // is hidden as well. If booking is allowed but its window has passed, the status
            // button stays visible with the timeout text.
            holder.booking_bt.setVisibility(View.GONE);
            holder.class_other_type_mb.setVisibility(View.VISIBLE);
            holder.cancel_bt.setVisibility(View.GONE);
            if (childData.rOk != 1) {
                holder.can_not_booking_tv.setVisibility(View.VISIBLE);
                switch (childData.rCode) {
                    case 150:
                        holder.can_not_booking_tv.setText(ctx.getString(R.string.no_point));
                        break;
                    case 170:
                        holder.can_not_booking_tv.setText(ctx.getString(R.string.not_start));
                        break;
                    default:
                        holder.can_not_booking_tv.setVisibility(View.GONE);
                        break;
                }
                holder.class_other_type_mb.setVisibility(View.GONE);
            } else if (!Helper.isCanCancel(childData.scheduleDate + " " + childData.scheduleAt, NorneTroApplication.getSelectGym().gymData.reservLimit * 60000L)) {
                holder.class_other_type_mb.setText(ctx.getString(R.string.time_out_by_booking_list));
            }
        }

        // Runs after the branches above, so it overrides them and hides all three buttons. Any
        // reason text set above stays visible. dayOffObj is read only when dayOff is 1.
        if (customerData.dayOff == 1 && Helper.checkDayOff(customerData.dayOffObj.dayOffStart, childData.scheduleDate, customerData.dayOffObj.dayOffEnd)) {
            holder.booking_bt.setVisibility(View.GONE);
            holder.class_other_type_mb.setVisibility(View.GONE);
            holder.cancel_bt.setVisibility(View.GONE);
        }

        // A handler is attached only when a coach listener exists at bind time; the tapped row's
        // coach is passed on.
        if (onCoachClickListener != null) {
            holder.coach_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCoachClickListener.onClick(childData.coachData);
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
     * Its views are looked up in onCreateViewHolder rather than in the constructor, so the fields
     * stay null until that method fills them.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        View title_bg;
        TextView name_tv;
        TextView context_tv;
        TextView startTime_tv;
        Button booking_bt;
        Button cancel_bt;
        Button class_other_type_mb;
        TextView date_tv;
        TextView order_id_tv;
        public SimpleDraweeView coach_civ;
        TextView coach_name_tv;
        TextView type_tv;
        TextView can_not_booking_tv;
        View type_color_view;
        View coach_ll;

        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
