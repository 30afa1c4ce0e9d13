/*
 * Shows one group's ListItemInfo list as a grid of thumbnails. getView reuses item views through a
 * ViewHolder, loads each thumbnail by file path (taking a GIF loader when the extension is gif),
 * mirrors isCheck into the check box, and reports taps as (group position, item position).
 * refreshData swaps the list and group position, and setListener must be called before the first
 * tap because onClick calls the listener directly.
 */
package com.transsion.onekeytransfer.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.transsion.onekeytransfer.R;
import com.transsion.onekeytransfer.backupandrestory.log.Logger;
import com.transsion.onekeytransfer.listener.GroupClickListener;
import com.transsion.onekeytransfer.util.ImageLoaderUtils;
import com.transsion.onekeytransfer.widget.ListItemInfo;

import java.util.ArrayList;

public class GridItemAdapter extends BaseAdapter {
    private static final String TAG = "onekey_transferGridItemAdapter";
    private LayoutInflater mInflater;
    private ArrayList<ListItemInfo> mListItemInfos;
    /**
     * Position of the owning group in the outer list, passed back with every click.
     */
    int mParentPosition;
    private Context mContext;
    GroupClickListener mOnGridViewistener;

    public GridItemAdapter(Context context, ArrayList<ListItemInfo> listItemInfos,
            int parentPostion) {
        this.mContext = context;
        if (listItemInfos == null) {
            // A null list becomes empty so that getCount returns 0; refreshData does not make the
            // same substitution.
            this.mListItemInfos = new ArrayList<ListItemInfo>();
        } else {
            this.mListItemInfos = listItemInfos;
        }
        this.mParentPosition = parentPostion;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mListItemInfos.size();
    }

    @Override
    public ListItemInfo getItem(int position) {
        return mListItemInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the ID, so IDs change whenever the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // With a null root, the layout_ attributes on the inflated root are ignored and the
            // GridView assigns its own parameters.
            convertView = mInflater.inflate(R.layout.listitem_gridview, null, false);
            holder.image = (ImageView)convertView.findViewById(R.id.img);
            holder.checkBox = (CheckBox)convertView.findViewById(R.id.checkbox);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        // The comparison ignores case, so "GIF" also takes this path. extentionName must be
        // non-null here.
        if(mListItemInfos.get(position).extentionName.equalsIgnoreCase("gif")) {
            // Disk caching is turned off, and the same drawable serves as both the placeholder and
            // the error image.
            ImageLoaderUtils.loadGifImage(
                    mListItemInfos.get(position).filePath, mContext,
                    holder.image, DiskCacheStrategy.NONE,
                    R.drawable.icon_picture_empty,
                    R.drawable.icon_picture_empty);
        } else {
            ImageLoaderUtils.loadImage(
                    mListItemInfos.get(position).filePath, mContext,
                    holder.image, DiskCacheStrategy.NONE,
                    R.drawable.icon_picture_empty,
                    R.drawable.icon_picture_empty);
        }

        holder.checkBox.setChecked(mListItemInfos.get(position).isCheck);
        // A new listener is bound on every call, so a recycled view reports its current position,
        // which the final parameter captures.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Logger.logDebug(TAG, "view click " + position);
                mOnGridViewistener.onItemClick(mParentPosition, position);
            }
        });

        return convertView;
    }

    public void refreshData(ArrayList<ListItemInfo> listItemInfos, int parentPosition) {
        // The grid shows the new data only after the caller calls notifyDataSetChanged.
        this.mListItemInfos = listItemInfos;
        this.mParentPosition = parentPosition;
    }

    public void setListener(GroupClickListener listener) {
        this.mOnGridViewistener = listener;
    }

    public class ViewHolder {
        ImageView image;
        CheckBox checkBox;
    }
}
