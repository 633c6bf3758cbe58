/*
 * Shows worksheet entries in one of two modes, chosen by the flag passed to setData together with
 * the list. In group-class mode each row shows check-in or booking status and a formatted count
 * with its unit, and booked rows are highlighted. In the other mode a row shows registered, closed
 * or open status with a count of 1 or 0. addData appends rows in place and notifies only the
 * inserted range.
 */
package nornetro.fit.booking.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DecimalFormat;
import java.util.List;

import nornetro.fit.booking.Model.WSData;
import nornetro.fit.booking.R;

public class WorkSheetAdapter extends RecyclerView.Adapter<WorkSheetAdapter.ViewHolder> {

    private final LayoutInflater mInflater;
    private final Context context;
    private List<WSData> mDatas;
    /**
     * Set only by setData, so it always matches the list currently shown.
     */
    private boolean isGclass;

    public WorkSheetAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // mDatas stays null until setData is called, so the list shows empty until then.
        return mDatas != null ? mDatas.size() : 0;
    }

    @Override
    public WorkSheetAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                          int viewType) {
        View view = mInflater.inflate(R.layout.item_worksheet_data,
                parent, false);
        WorkSheetAdapter.ViewHolder holder = new WorkSheetAdapter.ViewHolder(view);
        holder.ll_view = view.findViewById(R.id.ll_view);
        holder.name_tv = view.findViewById(R.id.text1);
        holder.time_tv = view.findViewById(R.id.text2);
        holder.stage_tv = view.findViewById(R.id.text3);
        holder.cut_tv = view.findViewById(R.id.text4);
        return holder;

    }

    @Override
    public void onBindViewHolder(WorkSheetAdapter.ViewHolder holder, final int position) {
        WSData wsData = mDatas.get(position);
        // Rows are recycled, so the background is reset to transparent before each bind; without
        // this, the booking highlight would remain on a reused row that shows a checked-in entry.
        holder.ll_view.setBackgroundColor(Color.parseColor("#00000000"));
        holder.name_tv.setText(wsData.title);
        holder.time_tv.setText(wsData.scheduleDate + " " + wsData.scheduleAt);
        if (isGclass) {
            if (wsData.isGCCheck) {
                holder.stage_tv.setText(context.getString(R.string.check_in));
            } else {
                holder.stage_tv.setText(context.getString(R.string.booking));
                holder.ll_view.setBackgroundColor(ContextCompat.getColor(context, R.color.class12));
            }
            // "0.##" drops trailing zeros and keeps at most two decimals: 3.0 gives "3", 2.5 gives
            // "2.5", and 1.257 gives "1.26".
            String contText = new DecimalFormat("0.##").format(wsData.countNumber);
            // Only "point" and "gclass" add a unit label; any other countType shows the bare
            // number.
            if(wsData.countType.equals("point")){
                contText += " "+ context.getString(R.string.point);
            }else if(wsData.countType.equals("gclass")){
                contText += " "+ context.getString(R.string.cut_show_gclass);
            }

            holder.cut_tv.setText(contText);
        } else {
            // Only the value 1 counts as registered; any other value falls through to the closed
            // and open states.
            if (wsData.registered == 1) {
                holder.stage_tv.setText(context.getString(R.string.registered));
                holder.cut_tv.setText("1");
            } else {
                // The constant is on the left, so a null state shows as open.
                if ("closed".equals(wsData.state)) {
                    holder.stage_tv.setText(context.getString(R.string.pc_closed));
                } else {
                    holder.stage_tv.setText(context.getString(R.string.pc_open));
                }
                holder.cut_tv.setText("0");
            }
        }
    }

    public void setData(List<WSData> mDatas, boolean isG) {
        this.mDatas = mDatas;
        this.isGclass = isG;
        notifyDataSetChanged();
    }

    public void addData(List<WSData> list) {
        mDatas.addAll(list);
        // With 10 rows, appending 4 notifies a range starting at 10 with a count of 4.
        notifyItemRangeInserted(mDatas.size() - list.size(), list.size());
    }

    public WSData getData(int position) {
        return mDatas.get(position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        View ll_view;
        TextView name_tv;
        TextView time_tv;
        TextView stage_tv;
        TextView cut_tv;

        public ViewHolder(View view) {
            super(view);
        }
    }
}
