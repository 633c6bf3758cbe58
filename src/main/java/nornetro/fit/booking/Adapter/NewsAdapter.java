/*
 * Lists news entries, each with an optional image, a title, an optional type label, optional body
 * text and a formatted modification time, and reports taps with the row position and its entry.
 * The list reference is kept as given and can be swapped with setData, which redraws every row; a
 * null list shows no rows.
 */
package nornetro.fit.booking.Adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import nornetro.fit.booking.Model.NewsData;
import nornetro.fit.booking.R;
import nornetro.fit.booking.Util.Helper;

public class NewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickLitener {
        void onItemClick(int position, NewsData newsData);
    }

    private OnItemClickLitener onItemClickLitener;
    private final LayoutInflater mInflater;

    private List<NewsData> mData;

    public NewsAdapter(Context context, List<NewsData> newsList) {
        this.mData = newsList;
        this.mInflater = LayoutInflater.from(context);
    }

    public void setData(List<NewsData> newsList) {
        this.mData = newsList;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // Item ids are the positions themselves, so an entry's id changes when entries before it
        // are added or removed.
        return position;
    }

    @Override
    public int getItemCount() {
        return mData != null ? mData.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View rowView = mInflater.inflate(R.layout.item_news_list, parent, false);
        NewsViewHolder holder = new NewsViewHolder(rowView);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        NewsViewHolder holder = (NewsViewHolder) viewHolder;
        // The image is shown only for a non-empty URL, which is trimmed of surrounding whitespace
        // before loading. Otherwise the view is removed from the layout.
        if (!TextUtils.isEmpty(mData.get(position).imgUrl)) {
            holder.imageView.setVisibility(View.VISIBLE);
            holder.imageView.setImageURI(mData.get(position).imgUrl.trim());
        } else {
            holder.imageView.setVisibility(View.GONE);
        }

        holder.title_tv.setText(mData.get(position).title);

        // A null or empty type or body text collapses its view instead of leaving blank space.
        if (!TextUtils.isEmpty(mData.get(position).type)) {
            holder.type_tv.setVisibility(View.VISIBLE);
            holder.type_tv.setText(mData.get(position).type);
        } else {
            holder.type_tv.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(mData.get(position).text)) {
            holder.context_tv.setVisibility(View.VISIBLE);
            holder.context_tv.setText(mData.get(position).text);
        } else {
            holder.context_tv.setVisibility(View.GONE);
        }

        holder.context_tv.setText(mData.get(position).text);
        // Helper formats modifyDTUTC with a year-month-day hour:minute pattern.
        holder.time_tv.setText(Helper.getDTUTC("yyyy-MM-dd HH:mm", mData.get(position).modifyDTUTC));

        // The handler keeps the position from this bind and looks the entry up again at tap time.
        // Rows bound before a listener is set get no handler.
        if (onItemClickLitener != null) {
            holder.list_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickLitener.onItemClick(position, mData.get(position));
                }
            });
        }
    }

    public void setOnItemClickLitener(OnItemClickLitener onItemClickLitener) {
        this.onItemClickLitener = onItemClickLitener;
    }

    /**
     * Views are resolved here in the constructor, once per inflated row, and reused on every bind.
     */
    public static class NewsViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView imageView;
        TextView title_tv;
        TextView context_tv;
        TextView time_tv;
        TextView type_tv;
        View list_item;

        NewsViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
            title_tv = itemView.findViewById(R.id.title_tv);
            context_tv = itemView.findViewById(R.id.context_tv);
            time_tv = itemView.findViewById(R.id.time_tv);
            type_tv = itemView.findViewById(R.id.type_tv);
            list_item = itemView.findViewById(R.id.list_item);
        }

    }

}
