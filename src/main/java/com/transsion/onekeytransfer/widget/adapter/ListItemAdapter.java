/*
 * Adapter for the outer list of groups, with rows built from one of two layouts chosen by mType.
 * Type 3 shows a thumbnail of the group's first file; types 4 and 5 show a fixed music or calendar
 * icon. Every row shows the group name, a selected-of-total count and a check box. Taps on the row
 * go to onGroupClick, and taps on the check area go to onGroupCheckClick, each with the row
 * position; setListener must run before the first tap.
 */
package com.transsion.onekeytransfer.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.transsion.onekeytransfer.R;
import com.transsion.onekeytransfer.backupandrestory.log.Logger;
import com.transsion.onekeytransfer.listener.GroupClickListener;
import com.transsion.onekeytransfer.util.ImageLoaderUtils;
import com.transsion.onekeytransfer.widget.ParentItemInfo;

import java.util.ArrayList;

public class ListItemAdapter extends BaseAdapter {
    private static final String TAG = "onekey_transferListItemAdapter";
    private Context mContext;
    private ArrayList<ParentItemInfo> mParentItemInfos;
    /**
     * Fixed at construction. It selects both the row layout and the icon.
     */
    private int mType;
    private LayoutInflater mInflat;
    GroupClickListener mListener;
    private ImageView mImageView;

    public ListItemAdapter(Context context, ArrayList<ParentItemInfo> parentItemInfos, int type) {
        this.mContext = context;
        this.mParentItemInfos = parentItemInfos;
        this.mType = type;
        mInflat = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        // A null list is treated as empty.
        return mParentItemInfos != null ? mParentItemInfos.size() : 0;
    }

    @Override
    public ParentItemInfo getItem(int position) {
        return mParentItemInfos != null ? mParentItemInfos.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // only types 3, 4 and 5 have a view
        if (mType != 3 && mType != 5
                && mType != 4) {
            return null;
        }
        if (mType == 3) {
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflat.inflate(R.layout.listitem_simple_v, null, false);
                holder.image = (ImageView)convertView.findViewById(R.id.img);
                holder.name = (TextView)convertView.findViewById(R.id.listitem_name);
                holder.counts = (TextView)convertView.findViewById(R.id.listitem_counts);
                holder.checkBox = (CheckBox)convertView.findViewById(R.id.checkbox);
                holder.checkRl = (RelativeLayout)convertView.findViewById(R.id.checkrl);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            // The GIF test reads the extension of the group's first item, while the image itself
            // comes from firstItemPath. The group needs at least one item, and that item needs a
            // non-null extentionName.
            if(mParentItemInfos.get(position).listItemInfos.get(0).extentionName.equalsIgnoreCase("gif")) {
                ImageLoaderUtils.loadGifImage(mParentItemInfos.get(position).firstItemPath,
                        mContext, holder.image, DiskCacheStrategy.NONE,
                        R.drawable.icon_picture_empty,
                        R.drawable.icon_picture_empty);
            } else {
                ImageLoaderUtils.loadImage(mParentItemInfos.get(position).firstItemPath,
                        mContext, holder.image, DiskCacheStrategy.NONE,
                        R.drawable.icon_picture_empty,
                        R.drawable.icon_picture_empty);
            }

        }
        if (mType == 4 || mType == 5) {
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflat.inflate(R.layout.listitem_simple, null, false);
                holder.image = (ImageView)convertView.findViewById(R.id.img);
                holder.name = (TextView)convertView.findViewById(R.id.listitem_name);
                holder.counts = (TextView)convertView.findViewById(R.id.listitem_counts);
                holder.checkBox = (CheckBox)convertView.findViewById(R.id.checkbox);
                holder.checkRl = (RelativeLayout)convertView.findViewById(R.id.checkrl);
                // The icon is set only when the row is inflated, because it is fixed for the
                // adapter; recycled rows keep it.
                if (mType == 5) {
                    holder.image.setImageResource(R.drawable.ex_ic_music_normal);
                } else {
                    holder.image.setImageResource(R.drawable.ex_ic_calendar_normal);
                }
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
        }

        // From this point both layouts fill the same holder fields.
        holder.name.setText(mParentItemInfos.get(position).name);

        // Formats item_check_counts with the selected count and then the group size; for example,
        // 2 selected out of 5 items passes 2 and 5.
        holder.counts.setText(mContext.getString(R.string.item_check_counts,
                mParentItemInfos.get(position).selectCounts,
                mParentItemInfos.get(position).listItemInfos.size()));
        Logger.logDebug(TAG, "getView: counts =" + mParentItemInfos.get(position).selectCounts);
        // The box is checked as soon as any item is selected, so 1 of 5 shows as checked.
        holder.checkBox.setChecked(mParentItemInfos.get(position).selectCounts > 0);
        // Both listeners are rebound on every call so that recycled rows report their current
        // position.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Logger.logError(TAG, "onClick: listview click view  ");
                mListener.onGroupClick(position);
            }
        });
        holder.checkRl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mListener.onGroupCheckClick(position);
                Logger.logError(TAG, "onClick: listview click i = " + position);
            }
        });
        return convertView;
    }

    public void refreshData(ArrayList<ParentItemInfo> parentItemInfos) {
        // Replaces the list without notifying; the list redraws only after notifyDataSetChanged.
        this.mParentItemInfos = parentItemInfos;
    }

    public void setListener(GroupClickListener listener) {
        this.mListener = listener;
    }

    public class ViewHolder {
        public ImageView image;
        public TextView name;
        public TextView counts;
        public CheckBox checkBox;
        public RelativeLayout checkRl;
    }
}
