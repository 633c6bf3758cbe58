/*
 * Binds a list of booked group classes to history cards: each card shows the class, its coach, its
 * type colour, its schedule, and buttons whose visibility depends on the booking's flags and the
 * current time. The cancel window is the selected gym's cancelLimit, read from NorneTroApplication
 * on each bind and again on each click. The hosting screen supplies the list and the check-in
 * flag, registers listeners, and passes later changes through setData, addData, removeData and
 * resetIsNear, each of which notifies RecyclerView. Listeners for check-in and coach taps are
 * attached while binding, so they must be set before rows are bound.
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import nornetro.fit.booking.NorneTroApplication;
import nornetro.fit.booking.Model.CoachData;
import nornetro.fit.booking.Model.GymGroupWorkSheet;
import nornetro.fit.booking.R;
import nornetro.fit.booking.Util.Helper;

public class BookingHistoryAdapter extends RecyclerView.Adapter<BookingHistoryAdapter.ViewHolder> {

    /**
     * 填充布局的
     */
    private final LayoutInflater mInflater;

    /**
     * 用来显示的数据
     */
    private List<GymGroupWorkSheet> mDatas;
    /**
     * Read when the button is clicked rather than when the row is bound, so setting it after
     * binding still affects visible rows.
     */
    private OnCancelButtonClickLitener onCancelButtonClickLitener;
    /**
     * Applies to every row: check-in is offered only while this is true and the booking's rCf is
     * not 1; resetIsNear replaces it and rebinds all rows.
     */
    private boolean isCanCheckIn;
    private final Context context;
    /**
     * This listener and onCardViewClickListener are checked only during binding, so a row bound
     * while one is null gets no click handler from this adapter.
     */
    private OnCoachClickListener onCoachClickListener;
    private OnCardViewClickListener onCardViewClickListener;


    public BookingHistoryAdapter(Context context, List<GymGroupWorkSheet> data, boolean isCanCheckIn) {
        // 通过LayoutInflater获取填充器
        mInflater = LayoutInflater.from(context);
        this.mDatas = data;
        this.isCanCheckIn = isCanCheckIn;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows instead of throwing.
        return mDatas != null ? mDatas.size() : 0;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, final int i) {
        // 获得ViewHolder
        View view = mInflater.inflate(R.layout.item_booking_history_list, viewGroup, false);
        BookingHistoryAdapter.ViewHolder holder = new BookingHistoryAdapter.ViewHolder(view);
        holder.name_tv = view.findViewById(R.id.name_tv);
        holder.coach_name_tv = view.findViewById(R.id.coach_name_tv);
        holder.date_tv = view.findViewById(R.id.date_tv);
        holder.cancel_bt = view.findViewById(R.id.cancel_bt);
        holder.class_no_cancel_bt = view.findViewById(R.id.class_no_cancel_bt);
        holder.check_in_bt = view.findViewById(R.id.check_in_bt);
        holder.coach_civ = view.findViewById(R.id.coach_civ);
        holder.order_id_tv = view.findViewById(R.id.order_id_tv);
        holder.type_color_view = view.findViewById(R.id.type_color_view);
        holder.type_tv = view.findViewById(R.id.type_tv);
        holder.title_bg = view.findViewById(R.id.title_bg);
        holder.coach_ll = view.findViewById(R.id.coach_ll);
        holder.has_comfin_bt = view.findViewById(R.id.has_comfin_bt);
        return holder;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        View item;
        Button confirm_bt, cancel_bt, class_no_cancel_bt, check_in_bt, has_comfin_bt;
        TextView name_tv, coach_name_tv, date_tv, order_id_tv, type_tv;
        View type_color_view, title_bg, coach_ll;
        SimpleDraweeView coach_civ;

        public ViewHolder(View view) {
            super(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, final int i) {
        // The item is captured as final so the click handlers below refer to this booking, and the
        // cancel callback also receives the bind-time position i.
        final GymGroupWorkSheet data = mDatas.get(i);
        viewHolder.name_tv.setText(data.title);
        // Holders are recycled, so the confirmed badge is hidden first and shown again only when
        // rCf is 1.
        viewHolder.has_comfin_bt.setVisibility(View.GONE);
        // Falls back to fullName when nickName is null or empty, and formats the name through the
        // coach_g string.
        if (TextUtils.isEmpty(data.coachData.nickName))
            viewHolder.coach_name_tv.setText(context.getString(R.string.coach_g, data.coachData.fullName));
        else
            viewHolder.coach_name_tv.setText(context.getString(R.string.coach_g, data.coachData.nickName));
        viewHolder.coach_civ.setImageURI(Helper.getCoachImageUrl(data.coachData.imageFileName));
        // The label resource is found by name, so countType "proclass" resolves to the string
        // product_type_proclass, and a string with that name must exist for each countType.
        viewHolder.type_tv.setText(context.getString(context.getResources().getIdentifier("product_type_" + data.countType, "string", context.getPackageName())));
        try {
            // The colour is found by name, so color 3 resolves to class3; if that lookup throws,
            // the catch paints the header with class1.
            viewHolder.title_bg.setBackgroundColor(ContextCompat.getColor(context, context.getResources().getIdentifier("class" + data.color, "color", context.getPackageName())));
        } catch (Exception e) {
            viewHolder.title_bg.setBackgroundColor(ContextCompat.getColor(context, R.color.class1));
        }
        // When getWeek returns null, the raw scheduleDate is shown instead.
        String date = Helper.getWeek(data.scheduleDate);
        if (date != null)
            viewHolder.date_tv.setText(String.format("%s/ %s", date, data.scheduleAt));
        else
            viewHolder.date_tv.setText(String.format("%s / %s", data.scheduleDate, data.scheduleAt));

        // Three outcomes: not confirmed and check-in allowed shows check-in; rCf 1 shows the
        // confirmed badge in its place; anything else hides both.
        if (data.rCf != 1 && isCanCheckIn) {
            viewHolder.check_in_bt.setVisibility(View.VISIBLE);
            if (onCardViewClickListener != null) {
                viewHolder.check_in_bt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onCardViewClickListener.onClick(data);
                    }
                });
            }
        } else if (data.rCf == 1) {
            viewHolder.check_in_bt.setVisibility(View.GONE);
            viewHolder.has_comfin_bt.setVisibility(View.VISIBLE);
        } else
            viewHolder.check_in_bt.setVisibility(View.GONE);

        // Cancel is offered only for non-"proclass" bookings with rEd 1 that are still before the
        // cancel limit, which is cancelLimit treated as minutes, e.g. 30 gives 1,800,000 ms.
        if (!data.countType.equals("proclass") && Helper.isCanCancel(data.scheduleDate + " " + data.scheduleAt, NorneTroApplication.getSelectGym().gymData.cancelLimit * 60000L) && data.rEd == 1) {
            viewHolder.cancel_bt.setVisibility(View.VISIBLE);
            viewHolder.class_no_cancel_bt.setVisibility(View.GONE);
            viewHolder.cancel_bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The window is checked again because time passes between binding and the tap.
                    // When it has closed, a timeout dialog is shown; when it is open but no
                    // listener is set, the tap does nothing.
                    if (onCancelButtonClickLitener != null && Helper.isCanCancel(data.scheduleDate + " " + data.scheduleAt, NorneTroApplication.getSelectGym().gymData.cancelLimit * 60000L))
                        onCancelButtonClickLitener.onButtonClick(i, data);
                    else if (!Helper.isCanCancel(data.scheduleDate + " " + data.scheduleAt, NorneTroApplication.getSelectGym().gymData.cancelLimit * 60000L))
                        new AlertDialog.Builder(context, R.style.AlertDialogCustom).setMessage(R.string.timeout).setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }).show();
                }
            });
        } else {
            viewHolder.cancel_bt.setVisibility(View.GONE);
            viewHolder.class_no_cancel_bt.setVisibility(View.VISIBLE);
            // From start to start + duration the label reads in_class, and after that end_class.
            // duration is in minutes, e.g. 45 gives 2,700,000 ms. Otherwise, an rEd other than 1
            // hides the button, and rEd 1 reads can_not_cancel.
            if (Helper.isCanCheckIn(data.scheduleDate + " " + data.scheduleAt, 0, data.duration * 60000L))
                viewHolder.class_no_cancel_bt.setText(R.string.in_class);
            else if (Helper.isTimeOut(data.scheduleDate + " " + data.scheduleAt, data.duration * 60000L))
                viewHolder.class_no_cancel_bt.setText(R.string.end_class);
            else if (data.rEd != 1)
                viewHolder.class_no_cancel_bt.setVisibility(View.GONE);
            else
                viewHolder.class_no_cancel_bt.setText(R.string.can_not_cancel);
        }

        if (onCoachClickListener != null) {
            viewHolder.coach_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onCoachClickListener.onClick(data.coachData);
                }
            });
        }
    }

    /**
     * 创建一个回调接口
     */
    public interface OnCancelButtonClickLitener {
        void onButtonClick(int position, GymGroupWorkSheet workSheet);
    }

    public void setOnCancelButtonClickLitener(OnCancelButtonClickLitener onCancelButtonClickLitener) {
        this.onCancelButtonClickLitener = onCancelButtonClickLitener;
    }

    /**
     * The list is taken by reference.
     */
    public void setData(List<GymGroupWorkSheet> mDatas) {
        this.mDatas = mDatas;
        notifyDataSetChanged();
    }

    public void addData(List<GymGroupWorkSheet> mDatas) {
        this.mDatas.addAll(mDatas);
        // The insert starts at the old size: 10 rows plus 5 new ones notify positions 10 to 14.
        // mDatas must not be null here.
        notifyItemRangeInserted(this.mDatas.size() - mDatas.size(), mDatas.size());
    }

    public GymGroupWorkSheet getData(int i) {
        return mDatas.get(i);
    }

    public void removeData(int i) {
        // Positions after i shift down by one, which the following notifications redraw.
        mDatas.remove(i);
        notifyDataSetChanged();
        notifyItemRangeChanged(0, mDatas.size());
    }

    public void resetIsNear(boolean isCanCheckIn) {
        // All rows are rebound so that each one re-evaluates the check-in button against the new
        // value.
        this.isCanCheckIn = isCanCheckIn;
        notifyDataSetChanged();
    }

    public void setOnCoachClickListener(OnCoachClickListener onCoachClickListener) {
        this.onCoachClickListener = onCoachClickListener;
    }

    public interface OnCoachClickListener {
        void onClick(CoachData coachData);
    }

    public void setOnCardViewClickListener(OnCardViewClickListener onCardViewClickListener) {
        this.onCardViewClickListener = onCardViewClickListener;
    }

    public interface OnCardViewClickListener {
        void onClick(GymGroupWorkSheet data);
    }
}
