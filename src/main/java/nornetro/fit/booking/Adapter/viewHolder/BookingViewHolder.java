/*
 * Holds view references for one row of the booking list, looking up every field once in the
 * constructor from the given item view. The context, view and view type are passed on to
 * BaseViewHolder, and the two overrides give it R.id.child and R.id.group as the ids it works
 * with. The callers that bind data set text, images and buttons directly through the public
 * fields.
 */
package nornetro.fit.booking.Adapter.viewHolder;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import nornetro.fit.booking.R;
import nornetro.fit.booking.View.expandablerecyclerview.holder.BaseViewHolder;

public class BookingViewHolder extends BaseViewHolder {
    public TextView date_tv;
    public SimpleDraweeView coach_civ;
    public TextView coach_name_tv;
    public Button cancel_bt;
    public TextView name_tv;
    public TextView context_tv;
    public TextView startTime_tv;
    public Button booking_bt;
    public Button class_other_type_mb;
    public View coach_ll;
    public TextView order_id_tv;
    public View type_color_view;
    public TextView type_tv;
    public View title_bg;

    /**
     * findViewById returns null for any id missing from the inflated layout, so a field is null
     * when its view is absent from this row's layout.
     */
    public BookingViewHolder(Context context, View itemView, int viewType) {
        super(context, itemView, viewType);
        date_tv = itemView.findViewById(R.id.date_tv);
        coach_civ = itemView.findViewById(R.id.coach_civ);
        coach_name_tv = itemView.findViewById(R.id.coach_name_tv);
        cancel_bt = itemView.findViewById(R.id.cancel_bt);
        name_tv = itemView.findViewById(R.id.name_tv);
        context_tv = itemView.findViewById(R.id.context_tv);
        startTime_tv = itemView.findViewById(R.id.startTime_tv);
        booking_bt = itemView.findViewById(R.id.booking_bt);
        class_other_type_mb = itemView.findViewById(R.id.class_other_type_mb);
        coach_ll = itemView.findViewById(R.id.coach_ll);
        order_id_tv = itemView.findViewById(R.id.order_id_tv);
        type_color_view = itemView.findViewById(R.id.type_color_view);
        type_tv = itemView.findViewById(R.id.type_tv);
        title_bg = itemView.findViewById(R.id.title_bg);

    }

    /**
     * Returns R.id.child; the layout given as itemView must contain a view with this id.
     */
    @Override
    public int getChildViewResId() {
        return R.id.child;
    }

    /**
     * Returns R.id.group; the layout given as itemView must contain a view with this id.
     */
    @Override
    public int getGroupViewResId() {
        return R.id.group;
    }


}
