/*
 * Lists coaches as clickable rows that each show a name, a profile image from
 * Helper.getCoachImageUrl and a profession. The host passes the list in the constructor or setData
 * and registers an item listener, which is attached while binding, so it must be set before rows
 * are bound to take effect on them.
 */
package nornetro.fit.booking.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import nornetro.fit.booking.Model.CoachData;
import nornetro.fit.booking.R;
import nornetro.fit.booking.Util.Helper;

public class CoachAdapter extends RecyclerView.Adapter<CoachAdapter.ViewHolder> {

    /**
     * 填充布局的
     */
    private final LayoutInflater mInflater;

    /**
     * 用来显示的数据
     */
    private List<CoachData> mDatas;
    private final Context context;
    /**
     * Checked only inside onBindViewHolder, so rows bound while this is null do not get a click
     * handler.
     */
    private OnItemClickLitener onItemClickLitener;

    public void setOnItemClickLitener(OnItemClickLitener onItemClickLitener)
    {
        this.onItemClickLitener = onItemClickLitener;
    }

    public CoachAdapter(Context context, List<CoachData> data) {
        // 通过LayoutInflater获取填充器
        mInflater = LayoutInflater.from(context);
        this.mDatas = data;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // A null list yields an empty list view.
        return mDatas != null ? mDatas.size() : 0;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, final int i) {
        // 获得ViewHolder
        View view = mInflater.inflate(R.layout.item_coach_list, viewGroup, false);
        ViewHolder holder = new ViewHolder(view);
        holder.coach_name_tv = view.findViewById(R.id.coach_name_tv);
        holder.coach_civ = view.findViewById(R.id.coach_civ);
        holder.profession_tv = view.findViewById(R.id.profession_tv);
        // The whole row layout with id item is the click target, not just the name or image.
        holder.item = view.findViewById(R.id.item);
        return holder;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        View item;
        TextView coach_name_tv, profession_tv;
        SimpleDraweeView coach_civ;

        ViewHolder(View view) {
            super(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, @SuppressLint("RecyclerView") final int i) {
        final CoachData data = mDatas.get(i);
        // nickName wins when it is non-empty; a null or empty nickName shows fullName.
        if(TextUtils.isEmpty(data.nickName))
            viewHolder.coach_name_tv.setText(data.fullName);
        else
            viewHolder.coach_name_tv.setText(data.nickName);
        viewHolder.coach_civ.setImageURI(Helper.getCoachImageUrl(data.imageFileName));
        viewHolder.profession_tv.setText(data.profession);

        if (onItemClickLitener != null) {
            viewHolder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Position i is the bind-time index, so it can be stale after the list changes
                    // without a rebind.
                    onItemClickLitener.onItemClick(i, data);
                }
            });
        }
    }
   /**
    * Receives both the position and the coach object, so callers need not look the coach up again.
    */
   public interface OnItemClickLitener{
         void onItemClick(int position, CoachData coachData);
    }

    /**
     * The list is taken by reference.
     */
    public void setData(List<CoachData> mDatas) {
        this.mDatas = mDatas;
        notifyDataSetChanged();
    }
}
