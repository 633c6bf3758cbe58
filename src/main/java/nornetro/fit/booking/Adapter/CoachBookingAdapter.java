/*
 * Binds a coach's own scheduled sessions to cards showing the title, coach, colour and a time
 * range from start to computed end. Each card shows at most one action: check-in while a session
 * is "open" and inside the check window, a done marker once its state is anything else, or an
 * add-to-calendar button when the session is open but not yet checkable and the host activity
 * allows calendar changes. The context must be MainActivity, because its canChangeEvent flag is
 * read during binding. Click listeners are attached while binding, so they must be registered
 * before rows are bound.
 */
package nornetro.fit.booking.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import nornetro.fit.booking.Model.CoachData;
import nornetro.fit.booking.Model.CoachWS;
import nornetro.fit.booking.R;
import nornetro.fit.booking.UI.MainActivity;
import nornetro.fit.booking.Util.Helper;

public class CoachBookingAdapter extends RecyclerView.Adapter<CoachBookingAdapter.ViewHolder> {

    /**
     * 填充布局的
     */
    private final LayoutInflater mInflater;

    /**
     * 用来显示的数据
     */
    private List<CoachWS> mDatas;
    /**
     * This listener, the calendar listener and the coach listener are all read only while binding,
     * so setting one later leaves rows already bound unchanged.
     */
    private OnCheckButtonClickLitener onCheckButtonClickLitener;
    private OnAddCalenderlickListener onAddCalenderlickListener;
    private OnCoachClickListener onCoachClickListener;


    private final Context context;

    public CoachBookingAdapter(Context context, List<CoachWS> data) {
        // 通过LayoutInflater获取填充器
        mInflater = LayoutInflater.from(context);
        this.mDatas = data;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return mDatas != null ? mDatas.size() : 0;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, final int i) {
        // 获得ViewHolder
        View view = mInflater.inflate(R.layout.item_coach_booking_list, viewGroup, false);
        CoachBookingAdapter.ViewHolder holder = new CoachBookingAdapter.ViewHolder(view);
        holder.name_tv = view.findViewById(R.id.name_tv);
        holder.coach_name_tv = view.findViewById(R.id.coach_name_tv);
        holder.date_tv = view.findViewById(R.id.date_tv);
        holder.check_done_bt = view.findViewById(R.id.check_done_bt);
        holder.calender_bt = view.findViewById(R.id.calender_bt);
        holder.check_in_bt = view.findViewById(R.id.check_in_bt);
        holder.coach_civ = view.findViewById(R.id.coach_civ);
        holder.order_id_tv = view.findViewById(R.id.order_id_tv);
        holder.title_bg = view.findViewById(R.id.title_bg);
        holder.coach_ll = view.findViewById(R.id.coach_ll);
        return holder;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        Button check_in_bt, check_done_bt, calender_bt;
        TextView name_tv, coach_name_tv, date_tv, order_id_tv;
        View title_bg, coach_ll;
        SimpleDraweeView coach_civ;

        public ViewHolder(View view) {
            super(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, @SuppressLint("RecyclerView") final int i) {
        // The session is captured as final so the lambdas below act on this row's data.
        final CoachWS ws = mDatas.get(i);
        viewHolder.name_tv.setText(ws.title);
        if (TextUtils.isEmpty(ws.coachData.nickName))
            viewHolder.coach_name_tv.setText(context.getString(R.string.coach_g, ws.coachData.fullName));
        else
            viewHolder.coach_name_tv.setText(context.getString(R.string.coach_g, ws.coachData.nickName));
        viewHolder.coach_civ.setImageURI(Helper.getCoachImageUrl(ws.coachData.imageFileName));
        try {
            // The header colour resource is looked up by name, e.g. color 2 gives class2; if the
            // lookup throws, class1 is used instead.
            viewHolder.title_bg.setBackgroundColor(ContextCompat.getColor(context, context.getResources().getIdentifier("class" + ws.color, "color", context.getPackageName())));
        } catch (Exception e) {
            viewHolder.title_bg.setBackgroundColor(ContextCompat.getColor(context, R.color.class1));
        }
        String date = Helper.getWeek(ws.scheduleDate);
        // The end time comes from Helper.getCoachClassEndTime using the start time and duration.
        // When getWeek returns null, the raw date is shown instead.
        if (date != null)
            viewHolder.date_tv.setText(String.format("%s/ %s - %s", date, ws.scheduleAt, Helper.getCoachClassEndTime(ws.scheduleAt, ws.duration)));
        else
            viewHolder.date_tv.setText(String.format("%s / %s - %s", ws.scheduleDate, ws.scheduleAt, Helper.getCoachClassEndTime(ws.scheduleAt, ws.duration)));

        // Recycled holders may carry another session's buttons, so all three are hidden before at
        // most one is shown.
        viewHolder.check_done_bt.setVisibility(View.GONE);
        viewHolder.check_in_bt.setVisibility(View.GONE);
        viewHolder.calender_bt.setVisibility(View.GONE);

        // state must be non-null. The check uses an offset of -360,000 ms, which is six minutes,
        // passed to Helper.isCoachCanCheck.
        if(ws.state.equals("open") && Helper.isCoachCanCheck(ws.scheduleDate + " " + ws.scheduleAt,-360000L)){
            viewHolder.check_in_bt.setVisibility(View.VISIBLE);
                if (onCheckButtonClickLitener != null) {
                    // The callback receives the bind-time position together with the session.
                    viewHolder.check_in_bt.setOnClickListener(view -> onCheckButtonClickLitener.onButtonClick(i, ws));
                }
        }else if(!ws.state.equals("open"))
            viewHolder.check_done_bt.setVisibility(View.VISIBLE);
        else {
            // The context must be a MainActivity, or this cast throws; when canChangeEvent is
            // false, an open session outside the check window shows no button.
            if (((MainActivity) context).canChangeEvent) {
                viewHolder.calender_bt.setVisibility(View.VISIBLE);
                if (onAddCalenderlickListener != null) {
                    // The button itself is passed so the host can change it, for example after
                    // adding the event to a calendar.
                    viewHolder.calender_bt.setOnClickListener(view -> onAddCalenderlickListener.onButtonClick(viewHolder.calender_bt, ws));
                }
            }
        }

        if (onCoachClickListener != null) {
            viewHolder.coach_ll.setOnClickListener(view -> onCoachClickListener.onClick(ws.coachData));
        }
    }

    /**
     * 创建一个回调接口
     */
    public interface OnCheckButtonClickLitener {
        void onButtonClick(int position, CoachWS ws);
    }

    public void setOnCheckButtonClickLitener(OnCheckButtonClickLitener onCheckButtonClickLitener) {
        this.onCheckButtonClickLitener = onCheckButtonClickLitener;
    }

    public void setOnAddCalenderlickListener(OnAddCalenderlickListener onAddCalenderlickListener) {
        this.onAddCalenderlickListener = onAddCalenderlickListener;
    }

    public interface OnAddCalenderlickListener {
        void onButtonClick(Button button, CoachWS ws);
    }

    /**
     * The list is taken by reference.
     */
    public void setData(List<CoachWS> mDatas) {
        this.mDatas = mDatas;
        notifyDataSetChanged();
    }

    public void setOnCoachClickListener(OnCoachClickListener onCoachClickListener) {
        this.onCoachClickListener = onCoachClickListener;
    }

    public interface OnCoachClickListener {
        void onClick(CoachData coachData);
    }

}
