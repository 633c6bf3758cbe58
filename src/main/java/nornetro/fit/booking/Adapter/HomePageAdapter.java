/*
 * Fills the home screen grid with menu entries, each an icon and a label taken from resource ids
 * in HomeItemData. The icon background is tinted with the selected gym's app colour, which is read
 * once in the constructor, so a later gym change needs a new adapter. Taps go to a listener that
 * is attached while binding and must be set before rows are bound.
 */
package nornetro.fit.booking.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import nornetro.fit.booking.NorneTroApplication;
import nornetro.fit.booking.Model.HomeItemData;
import nornetro.fit.booking.R;
import nornetro.fit.booking.Util.CheckUtil;

public class HomePageAdapter extends RecyclerView.Adapter<HomePageAdapter.ViewHolder> {

    /**
     * 填充布局的
     */
    private final LayoutInflater mInflater;

    /**
     * 用来显示的数据
     */
    private List<HomeItemData> mDatas;
    /**
     * Checked only during binding, so rows bound while this is null do not respond to taps.
     */
    private OnItemClickLitener onItemClickLitener;
    /**
     * Normalised by CheckUtil.checkColor and later passed to Color.parseColor, so it must be a
     * string that parseColor accepts.
     */
    private final String appColor;
    private final Context context;

    public void setOnItemClickLitener(OnItemClickLitener onItemClickLitener) {
        this.onItemClickLitener = onItemClickLitener;
    }

    public HomePageAdapter(Context context, List<HomeItemData> data) {
        // 通过LayoutInflater获取填充器
        mInflater = LayoutInflater.from(context);
        this.mDatas = data;
        // The selected gym must already be set in NorneTroApplication when this adapter is built.
        appColor = CheckUtil.checkColor(NorneTroApplication.getSelectGym().gymData.appColor);
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // Returns zero rows for a null list.
        return mDatas != null ? mDatas.size() : 0;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, final int i) {

        // 获得ViewHolder
        View view = mInflater.inflate(R.layout.item_home_page_item_list, viewGroup, false);

        ViewHolder holder = new ViewHolder(view);
        holder.item_name_tv = view.findViewById(R.id.item_name_tv);
        holder.itme_iv = view.findViewById(R.id.itme_iv);
        holder.item = view.findViewById(R.id.item);
        // The tint is applied once per created holder, not per bind. SRC_ATOP recolours the
        // background's opaque pixels with the gym colour and leaves transparent areas as they are.
        view.findViewById(R.id.image_ll).getBackground().setColorFilter(Color.parseColor(appColor), PorterDuff.Mode.SRC_ATOP);
        return holder;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        View item;
        TextView item_name_tv;
        ImageView itme_iv;

        ViewHolder(View view) {
            super(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, @SuppressLint("RecyclerView") final int i) {
        final HomeItemData data = mDatas.get(i);

        // imageId and stringId are resource ids, so each one must point to an existing drawable or
        // string.
        viewHolder.itme_iv.setImageDrawable(context.getDrawable(data.imageId));
        viewHolder.item_name_tv.setText(context.getString(data.stringId));

        if (onItemClickLitener != null) {
            viewHolder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the bind-time position together with the item that was tapped.
                    onItemClickLitener.onItemClick(i, data);
                }
            });
        }
    }


    public interface OnItemClickLitener {
        void onItemClick(int position, HomeItemData data);
    }

    /**
     * The list is taken by reference.
     */
    public void setData(List<HomeItemData> mDatas) {
        this.mDatas = mDatas;
        notifyDataSetChanged();
    }
}
