package nornetro.fit.booking.View.expandablerecyclerview.holder;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder of BaseRecyclerViewAdapter's rows, group or child as viewType says. Subclasses name the
 * ids of their group and child containers.
 */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(Context context, View itemView, int viewType) {
        super(itemView);
    }

    public abstract int getChildViewResId();

    public abstract int getGroupViewResId();
}
