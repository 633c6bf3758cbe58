package nornetro.fit.booking.View.expandablerecyclerview.bean;

import java.util.List;

/**
 * A group of BaseRecyclerViewAdapter: the group's data with its children; isExpand shows them.
 */
public class RecyclerViewData<T, S> {
    private final GroupItem<T, S> groupItem;

    public RecyclerViewData(T groupData, List<S> childDatas, boolean isExpand) {
        groupItem = new GroupItem<>(groupData, childDatas, isExpand);
    }

    public GroupItem<T, S> getGroupItem() {
        return groupItem;
    }
}
