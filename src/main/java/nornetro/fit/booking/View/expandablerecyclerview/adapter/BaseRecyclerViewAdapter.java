/*
 * Expandable list adapter that flattens groups into adapter positions: each group is one row,
 * followed by its shown children. Subclasses supply the row views, the holders and the binding.
 * locate() turns a position back into a group and child index by walking the groups, and
 * getItemCount, getItemViewType and onBindViewHolder all agree through shownChildren(). The list
 * is used as passed in, not copied, so changes must go through setAllDatas or a notify call.
 */
package nornetro.fit.booking.View.expandablerecyclerview.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import nornetro.fit.booking.View.expandablerecyclerview.bean.GroupItem;
import nornetro.fit.booking.View.expandablerecyclerview.bean.RecyclerViewData;
import nornetro.fit.booking.View.expandablerecyclerview.holder.BaseViewHolder;

/**
 * Shows groups (data T) as rows, each followed by its children (data S) when the group is expanded
 * or canExpandAll() is true.
 */
public abstract class BaseRecyclerViewAdapter<T, S, VH extends BaseViewHolder> extends RecyclerView.Adapter<VH> {
    /**
     * View types passed to the subclass and used to choose between group and child views.
     */
    private static final int VIEW_TYPE_GROUP = 1;
    private static final int VIEW_TYPE_CHILD = 2;

    private final Context ctx;
    private List<RecyclerViewData> allDatas;

    public BaseRecyclerViewAdapter(Context ctx, List<RecyclerViewData> datas) {
        this.ctx = ctx;
        this.allDatas = datas;
    }

    /** Replaces the data and redraws every row. */
    public void setAllDatas(List<RecyclerViewData> datas) {
        allDatas = datas;
        notifyDataSetChanged();
    }

    public abstract boolean canExpandAll();

    public abstract View getGroupView(ViewGroup parent);

    public abstract View getChildView(ViewGroup parent);

    public abstract VH createRealViewHolder(Context context, View itemview, int viewType);

    public abstract void onBindGroupHolder(VH holder, int groupPosition, int viewType, T groupData);

    /** position is the child's place in its group. */
    public abstract void onBindChildpHolder(VH holder, int groupPosition, int viewType, int position, S childData);

    private int shownChildren(GroupItem item) {
        // canExpandAll() overrides every group's own expand flag.
        return canExpandAll() || item.isExpand() ? item.getChildDatas().size() : 0;
    }

    @Override
    public int getItemCount() {
        // Each group counts 1 for its own row plus its shown children.
        int count = 0;
        for (RecyclerViewData data : allDatas) {
            count += 1 + shownChildren(data.getGroupItem());
        }
        return count;
    }

    /** Returns {group index, child index or -1 for the group row} of an adapter position. */
    private int[] locate(int position) {
        // Example: groups showing 2, 0 and 3 children. Position 4: group 0 gives 4 > 2, so rest
        // becomes 1; group 1 gives 1 > 0, so rest becomes 0; group 2 gives 0 ≤ 3, so {2, -1}, the
        // group row. Position 2 gives {0, 1}.
        int rest = position;
        for (int group = 0; group < allDatas.size(); group++) {
            int children = shownChildren(allDatas.get(group).getGroupItem());
            if (rest <= children) {
                return new int[]{group, rest - 1};
            }
            rest -= 1 + children;
        }
        // Reached only for a position at or past getItemCount().
        throw new IndexOutOfBoundsException("position " + position);
    }

    @Override
    public int getItemViewType(int position) {
        // Each call walks the groups from the start, so the cost grows with the number of groups.
        return locate(position)[1] < 0 ? VIEW_TYPE_GROUP : VIEW_TYPE_CHILD;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = viewType == VIEW_TYPE_GROUP ? getGroupView(parent) : getChildView(parent);
        // The context given to the constructor is passed on, not the parent's.
        return createRealViewHolder(ctx, view, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(VH holder, int position) {
        int[] at = locate(position);
        // The groups are raw types, so the cast to T and S is unchecked; wrong data types fail
        // only when the subclass uses them.
        GroupItem<T, S> item = allDatas.get(at[0]).getGroupItem();
        if (at[1] < 0) {
            onBindGroupHolder(holder, at[0], VIEW_TYPE_GROUP, item.getGroupData());
        } else {
            onBindChildpHolder(holder, at[0], VIEW_TYPE_CHILD, at[1], item.getChildDatas().get(at[1]));
        }
    }
}
