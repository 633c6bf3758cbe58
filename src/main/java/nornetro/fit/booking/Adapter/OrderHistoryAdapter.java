/*
 * Binds a list of purchased orders into RecyclerView rows that show product type, purchase date,
 * order id, product name and a summary line. The adapter keeps one list, which setData and
 * reSetData replace and addData and removeData change in place, each followed by the matching
 * RecyclerView notification. Row taps go to a single OnItemClickLitener that the caller may set at
 * any time.
 */
package nornetro.fit.booking.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import nornetro.fit.booking.Model.OrdersData;
import nornetro.fit.booking.R;
import nornetro.fit.booking.Util.Helper;

public class OrderHistoryAdapter extends RecyclerView.Adapter<OrderHistoryAdapter.ViewHolder> {

    private final LayoutInflater mInflater;
    private final Context context;
    /**
     * Held by reference, so addData and removeData also change the list the caller passed in.
     */
    private List<OrdersData> mDatas;
    private OnItemClickLitener onItemClickLitener;

    public OrderHistoryAdapter(Context context, List<OrdersData> mDatas) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.mDatas = mDatas;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before any data arrives.
        return mDatas != null ? mDatas.size() : 0;
    }

    @Override
    public OrderHistoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                             int viewType) {
        View view = mInflater.inflate(R.layout.item_order_list,
                parent, false);
        OrderHistoryAdapter.ViewHolder holder = new OrderHistoryAdapter.ViewHolder(view);
        holder.order_id_tv = view.findViewById(R.id.order_id_tv);
        holder.type_color_view = view.findViewById(R.id.type_color_view);
        holder.type_tv = view.findViewById(R.id.type_tv);
        holder.buy_date_tv = view.findViewById(R.id.buy_date_tv);
        holder.name_tv = view.findViewById(R.id.name_tv);
        holder.context_tv = view.findViewById(R.id.context_tv);
        holder.last_tv = view.findViewById(R.id.last_tv);
        return holder;

    }

    @Override
    public void onBindViewHolder(OrderHistoryAdapter.ViewHolder holder, final int position) {
        final OrdersData data = mDatas.get(position);
        // The type label is looked up by resource name: type 2 resolves the string named
        // "product_type_2"; getIdentifier gives 0 when no such string exists, and getString then
        // throws Resources.NotFoundException.
        holder.type_tv.setText(context.getString(context.getResources().getIdentifier("product_type_" + data.productData.type, "string", context.getPackageName())));
        // The date pattern begins with a space, which separates the buy_date label from the
        // formatted date.
        holder.buy_date_tv.setText(context.getString(R.string.buy_date) + Helper.getDTUTC(" yyyy-MM-dd", data.startUTC));
        holder.context_tv.setText(Helper.getOrderContext(data));
        // gymOrderId is passed as a format argument to the order_id string.
        holder.order_id_tv.setText(context.getString(R.string.order_id, data.gymOrderId));
        holder.name_tv.setText(data.productData.name);
        // A new listener replaces the old one on every bind, so recycled rows never keep a
        // previous item's data.
        holder.itemView.findViewById(R.id.item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check runs at tap time, so a listener registered after the rows were
                // bound still receives taps.
                if (onItemClickLitener != null) {
                    onItemClickLitener.onClick(position, data);
                }
            }
        });
    }

    public void setOnItemClickLitener(OnItemClickLitener onItemClickLitener) {
        this.onItemClickLitener = onItemClickLitener;
    }

    public void setData(List<OrdersData> mDatas) {
        this.mDatas = mDatas;
        notifyDataSetChanged();
    }

    public void addData(List<OrdersData> list) {
        mDatas.addAll(list);
        // Appended rows start at the old size: with 5 items, adding 3 makes the size 8 and
        // notifies a range starting at 5 with a count of 3.
        notifyItemRangeInserted(mDatas.size() - list.size(), list.size());
    }

    public OrdersData getData(int position) {
        return mDatas.get(position);
    }

    public void removeData(int position) {
        mDatas.remove(position);
        notifyDataSetChanged();
        notifyItemRangeChanged(0, mDatas.size());
    }

    public void reSetData(List<OrdersData> mDatas) {
        this.mDatas = mDatas;
        notifyDataSetChanged();
    }

    /**
     * Receives the bound position and that row's order.
     */
    public interface OnItemClickLitener {
        void onClick(int position, OrdersData data);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView order_id_tv;
        View type_color_view;
        TextView type_tv;
        TextView buy_date_tv;
        TextView name_tv;
        TextView context_tv;
        TextView last_tv;

        public ViewHolder(View view) {
            super(view);
        }
    }
}
