package com.transsion.onekeytransfer.listener;

/**
 * Clicks in a list of file groups: a group's row, a group's check box, and one item of a group.
 */
public interface GroupClickListener {
    public void onGroupClick(int group);

    public void onGroupCheckClick(int group);

    public void onItemClick(int group, int position);
}
