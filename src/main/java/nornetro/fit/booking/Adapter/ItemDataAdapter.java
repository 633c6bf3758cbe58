/*
 * Turns a list of products into purchasable cards. Each row gets a header colour and a type label
 * derived from the product's type string, a body text built from any gift items followed by a
 * price line, and a buy button that passes the product to a caller-supplied listener. The list
 * reference is held as given; it is replaced by setData or reSetData, grown in place by addData,
 * or shrunk by removeData, each followed by a RecyclerView notification. Whether buying is
 * possible is fixed at construction, and the listener must be set before rows bind for taps to
 * reach it.
 */
package nornetro.fit.booking.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import nornetro.fit.booking.Model.AppendProductData;
import nornetro.fit.booking.Model.ProductData;
import nornetro.fit.booking.R;
import nornetro.fit.booking.Util.Helper;

public class ItemDataAdapter extends RecyclerView.Adapter<ItemDataAdapter.ViewHolder> {

    /**
     * Receives the product whose buy button was tapped in a bound row.
     */
    public interface OnBuyClickListener {
        void onClick(ProductData data);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name_tv;
        TextView type_tv;
        TextView context_tv;
        View title_bg;
        Button buy_bt;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * May be null, in which case getItemCount reports zero rows instead of failing.
     */
    private List<ProductData> mDatas;
    private final LayoutInflater mInflater;
    private OnBuyClickListener onBuyClickListener;
    /**
     * Fixed for the adapter's lifetime; when false, no buy click handler is ever attached.
     */
    private final boolean isCanBuy;
    private final Context context;

    public ItemDataAdapter(Context context, List<ProductData> mDatas, boolean isCanBuy) {
        this.mInflater = LayoutInflater.from(context);
        this.mDatas = mDatas;
        this.isCanBuy = isCanBuy;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return mDatas != null ? mDatas.size() : 0;
    }

    @Override
    public ItemDataAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rowView = mInflater.inflate(R.layout.item_item_list, parent, false);
        ViewHolder holder = new ViewHolder(rowView);
        holder.name_tv = rowView.findViewById(R.id.name_tv);
        holder.type_tv = rowView.findViewById(R.id.type_tv);
        holder.context_tv = rowView.findViewById(R.id.context_tv);
        holder.buy_bt = rowView.findViewById(R.id.buy_bt);
        holder.title_bg = rowView.findViewById(R.id.title_bg);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ItemDataAdapter.ViewHolder holder, final int position) {
        final ProductData data = mDatas.get(position);
        holder.name_tv.setText(data.name);
        // The header colour follows the product type string. A type not listed here gets the
        // layout's class1.
        switch (data.type) {
            case "month":
                holder.title_bg.setBackgroundColor(ContextCompat.getColor(context, R.color.class1));
                break;
            case "ee_point":
                holder.title_bg.setBackgroundColor(ContextCompat.getColor(context, R.color.class2));
                break;
            case "point":
                holder.title_bg.setBackgroundColor(ContextCompat.getColor(context, R.color.class3));
                break;

            case "gclass":
                holder.title_bg.setBackgroundColor(ContextCompat.getColor(context, R.color.class4));
                break;

            case "tk_point":
                holder.title_bg.setBackgroundColor(ContextCompat.getColor(context, R.color.class5));
                break;
            case "class":
                holder.title_bg.setBackgroundColor(ContextCompat.getColor(context, R.color.class6));
                break;
            case "proclass":
                holder.title_bg.setBackgroundColor(ContextCompat.getColor(context, R.color.class7));
                break;
            case "splan":
                holder.title_bg.setBackgroundColor(ContextCompat.getColor(context, R.color.class8));
                break;
            default:
                holder.title_bg.setBackgroundColor(ContextCompat.getColor(context, R.color.class1));
                break;

        }

        // getIdentifier returns 0 when no product_type_<type> string exists, and getString(0)
        // throws, so an unknown type falls into the catch and the label is hidden. For example,
        // type "point" looks up product_type_point.
        try {
            holder.type_tv.setText(context.getString(context.getResources()
                    .getIdentifier("product_type_" + data.type, "string", context.getPackageName())));
            holder.type_tv.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            holder.type_tv.setVisibility(View.GONE);
        }

        StringBuilder sb = new StringBuilder();

        // Gift lines come first: a heading, then one line per appended product name, then a blank
        // line that separates them from the price text. A null or empty gift list adds nothing.
        if (data.appendProductData != null && data.appendProductData.size() > 0) {
            sb.append(context.getString(R.string.gift)).append("\n");
            for (AppendProductData appendData : data.appendProductData) {
                sb.append(appendData.name).append("\n");
            }
            sb.append("\n");
        }

        // Durations below 666 show the number, and durationType picks the format, with a non-zero
        // value selecting show_item_price1. For unitPrice 1200, duration 30 and durationType 0,
        // show_item_price is filled with the formatted 1200 and "30". A duration of 666 or more
        // gets the price-only text.
        if (data.duration < 666) {
            if (data.durationType != 0) {
                sb.append(context.getString(R.string.show_item_price1, Helper.numberFormat(data.unitPrice), Integer.toString(data.duration)));
            } else {
                sb.append(context.getString(R.string.show_item_price, Helper.numberFormat(data.unitPrice), Integer.toString(data.duration)));
            }
        } else {
            sb.append(context.getString(R.string.show_item_price_no_limit, Helper.numberFormat(data.unitPrice)));
        }

        holder.context_tv.setText(sb.toString());

        // Both conditions are read at bind time, so a row bound before setOnBuyClickListener has
        // no click handler until it is bound again.
        if (onBuyClickListener != null && isCanBuy) {
            holder.buy_bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBuyClickListener.onClick(data);
                }
            });
        }
    }

    public void setData(List<ProductData> productDataArrayList) {
        this.mDatas = productDataArrayList;
        notifyDataSetChanged();
    }

    /**
     * Appends to the current list in place and reports only the new range. With 5 existing items
     * and 3 added, the range starts at 8 - 3 = 5 with a count of 3. mDatas must be non-null and
     * modifiable.
     */
    public void addData(List<ProductData> dataList) {
        mDatas.addAll(dataList);
        notifyItemRangeInserted(mDatas.size() - dataList.size(), dataList.size());
    }

    public ProductData getData(int pos) {
        return mDatas.get(pos);
    }

    /**
     * Removes in place, then signals a full data change and also a changed range over the
     * remaining items.
     */
    public void removeData(int position) {
        mDatas.remove(position);
        notifyDataSetChanged();
        notifyItemRangeChanged(0, mDatas.size());
    }

    public void setOnBuyClickListener(OnBuyClickListener onBuyClickListener) {
        this.onBuyClickListener = onBuyClickListener;
    }

    /**
     * Has the same effect as setData: it swaps the list reference and redraws every row.
     */
    public void reSetData(List<ProductData> dataList) {
        this.mDatas = dataList;
        notifyDataSetChanged();
    }

}
