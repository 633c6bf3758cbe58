package nornetro.fit.booking.View.expandablerecyclerview.bean;

import java.util.List;

/**
 * One group: its own data, its children's data and whether its children are shown.
 */
public class GroupItem<T, S> {
    private final T groupData;
    private final List<S> childDatas;
    private final boolean expand;

    public GroupItem(T groupData, List<S> childDatas, boolean expand) {
        this.groupData = groupData;
        this.childDatas = childDatas;
        this.expand = expand;
    }

    public T getGroupData() {
        return groupData;
    }

    public List<S> getChildDatas() {
        return childDatas;
    }

    public boolean isExpand() {
        return expand;
    }
}
