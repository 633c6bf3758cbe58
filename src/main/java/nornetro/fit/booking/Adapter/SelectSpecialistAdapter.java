/*
 * Lists coaches by full name and narrows the list as the user types, matching case-insensitive
 * substrings. mDatas always holds the full list, and filterData holds what is shown; getItemCount
 * and onBindViewHolder read only filterData. The Android Filter computes matches in
 * performFiltering off the UI thread, then swaps filterData and redraws in publishResults. setData
 * replaces both lists, which drops any active filter.
 */
package nornetro.fit.booking.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import nornetro.fit.booking.Model.CoachData;
import nornetro.fit.booking.R;

public class SelectSpecialistAdapter extends RecyclerView.Adapter<SelectSpecialistAdapter.ViewHolder>
        implements Filterable {

    private final LayoutInflater mInflater;
    private final Context context;
    private List<CoachData> mDatas;
    private OnItemClickLitener onItemClickLitener;
    private SpecialistFilter specialistFilter;
    /**
     * Starts out as the same list object as mDatas and stays that way until a non-empty filter
     * runs.
     */
    private List<CoachData> filterData;

    public SelectSpecialistAdapter(Context context, List<CoachData> mDatas) {
        mInflater = LayoutInflater.from(context);
        this.mDatas = mDatas;
        this.filterData = mDatas;
        this.context = context;
    }

    public void setOnItemClickLitener(OnItemClickLitener onItemClickLitener) {
        this.onItemClickLitener = onItemClickLitener;
    }

    @Override
    public int getItemCount() {
        return filterData != null ? filterData.size() : 0;
    }

    @Override
    public SelectSpecialistAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                 int viewType) {
        View view = mInflater.inflate(R.layout.item_select_specialist,
                parent, false);
        SelectSpecialistAdapter.ViewHolder holder = new SelectSpecialistAdapter.ViewHolder(view);
        holder.name_tv = view.findViewById(R.id.name_tv);
        holder.item = view.findViewById(R.id.item);
        return holder;
    }

    @Override
    public void onBindViewHolder(SelectSpecialistAdapter.ViewHolder holder, final int position) {
        final CoachData data = filterData.get(position);
        holder.name_tv.setText(data.fullName);
        // The listener is read at bind time, so a listener set after rows are bound only reaches
        // rows bound later.
        if (onItemClickLitener != null) {
            holder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickLitener.onItemClick(position, data);
                }
            });
        }
    }

    public void setData(List<CoachData> mDatas) {
        this.mDatas = mDatas;
        // Pointing both fields at the new list shows all coaches again, whatever filter was
        // active.
        this.filterData = mDatas;
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        // Created lazily and reused, so every getFilter call returns the same filter.
        if (specialistFilter == null)
            specialistFilter = new SpecialistFilter();
        return specialistFilter;

    }

    public interface OnItemClickLitener {
        void onItemClick(int position, CoachData data);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        View item;
        TextView name_tv;

        ViewHolder(View view) {
            super(view);
        }
    }

    private class SpecialistFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();
            List<CoachData> filterList = new ArrayList<>();
            results.count = 0;
            // An empty constraint returns mDatas itself and leaves count at 0.
            if (!"".contentEquals(constraint)) {
                for (int i = 0; i < mDatas.size(); i++) {
                    // Both sides are lower-cased, so typing "TAN" keeps any coach whose full name
                    // contains "tan" in any case.
                    if (mDatas.get(i).fullName.toLowerCase().contains(constraint.toString().toLowerCase())) {
                        filterList.add(mDatas.get(i));
                    }
                }
                results.count = filterList.size();
            } else {
                filterList = mDatas;
            }
            results.values = filterList;
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The cast holds because performFiltering always stores a List of CoachData in values.
            filterData = (List<CoachData>) results.values;
            notifyDataSetChanged();
        }
    }


}
