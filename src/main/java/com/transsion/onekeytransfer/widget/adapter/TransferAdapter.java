/*
 * Shows one row per transfer category, with an icon and label looked up from the item's type, a
 * count, and a status derived from the item's transfer state. The direction passed to the
 * constructor is compared with RECIVE only to pick the receiving or sending text while a category
 * is transferring. getView reuses a single row layout through a cached holder and resets the
 * status widgets before branching on the state.
 */
package com.transsion.onekeytransfer.widget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.transsion.onekeytransfer.R;
import com.transsion.onekeytransfer.backupandrestory.log.ResourceMapper;
import com.transsion.onekeytransfer.bean.ListTypeItem;

import java.util.ArrayList;

public class TransferAdapter extends BaseAdapter {

    ArrayList<ListTypeItem> list;

    /**
     * Compared only against RECIVE; any other value, TRANSFER included, shows the sending text.
     */
    int mSendOrRecive;
    public static int TRANSFER = 0;
    public static int RECIVE = 1;

    Context context;

    public TransferAdapter(ArrayList<ListTypeItem> list, int SendOrReciveType, Context context) {
        super();
        this.list = list;
        this.context = context;
        mSendOrRecive = SendOrReciveType;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, so callers must read items from the list they passed
        // in.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        ListTypeItem item = list.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context.getApplicationContext(), R.layout.transfer_itemlayout, null);
            holder.imageType = (ImageView) convertView.findViewById(R.id.image_type);
            holder.tvType = (TextView) convertView.findViewById(R.id.type);
            holder.tvCount = (TextView) convertView.findViewById(R.id.tv_count);
            holder.tvStatus = (TextView) convertView.findViewById(R.id.status);
            holder.tvProgress = (TextView) convertView.findViewById(R.id.tv_progress);
            holder.pbar = (ProgressBar) convertView.findViewById(R.id.progress);
            holder.imageStatus = (ImageView) convertView.findViewById(R.id.import_stats);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // These defaults run before the state branch, so a recycled row starts with the progress
        // text hidden, the status text shown, the bar invisible and the status image hidden.
        // Several branches then set only what differs.
        holder.tvProgress.setVisibility(View.GONE);
        holder.tvStatus.setVisibility(View.VISIBLE);
        holder.tvProgress.setTag(item.getType());
        holder.imageType.setImageResource(ResourceMapper.getIconResId(item.getType()));
        // The count below is capped for type 8 only. For example, type 8 with count 5 shows 3,
        // type 8 with count 2 shows 2, and type 4 with count 5 shows 5.
        holder.tvType.setText(ResourceMapper.getLabelResId(item.getType()));
        // type 8 shows at most 3 as its count
        if (item.getCount() < 3 || item.getType() != 8)
            holder.tvCount.setText(context.getResources().getString(R.string.count, item.getCount()));
        else
            holder.tvCount.setText(context.getResources().getString(R.string.count, 3));
        holder.pbar.setVisibility(View.INVISIBLE);
        holder.imageStatus.setVisibility(View.GONE);
        // PREPARE and TRANSFERING both show the progress bar. TRANSFERED and INSTALLED show the
        // same done text and finished icon. Any state not listed falls to the last branch and is
        // displayed like a transfer failure.
        int isTran = item.getIsTransfer();
        if (isTran == ListTypeItem.PREPARE) {
            holder.tvStatus.setText(R.string.wait);
            holder.pbar.setVisibility(View.VISIBLE);
            holder.imageStatus.setVisibility(View.GONE);
        } else if (isTran == ListTypeItem.UN_TRANSFER) {
            holder.tvStatus.setText(R.string.tv_loadfile);
            holder.pbar.setVisibility(View.INVISIBLE);
            holder.imageStatus.setVisibility(View.GONE);
        } else if (isTran == ListTypeItem.TRANSFERING) {
            if (mSendOrRecive == RECIVE) {
                holder.tvStatus.setText(R.string.receiving_notice);
            } else {
                holder.tvStatus.setText(R.string.sending_notice);
            }
            holder.imageStatus.setVisibility(View.GONE);
            holder.pbar.setVisibility(View.VISIBLE);
        } else if (isTran == ListTypeItem.TRANSFERED) {
            holder.tvStatus.setText(R.string.transfer_done);
            holder.pbar.setVisibility(View.INVISIBLE);
            holder.imageStatus.setImageResource(R.drawable.finished_icon);
            holder.imageStatus.setVisibility(View.VISIBLE);
        } else if (isTran == ListTypeItem.TRANSFER_FAIL) {
            holder.tvStatus.setText(R.string.tv_fail);
            holder.pbar.setVisibility(View.INVISIBLE);
            holder.imageStatus.setImageResource(R.drawable.fail_icon);
            holder.imageStatus.setVisibility(View.VISIBLE);
        } else if (isTran == ListTypeItem.INSTALLING) {
            // types 7 and 8 show the status text, others the progress text
            if(item.getType() == 7|| item.getType() == 8){
                // Types 7 and 8 keep the install text visible. For other types the install text is
                // set but hidden and the progress text is shown instead; this method never sets
                // that text.
                holder.tvStatus.setVisibility(View.VISIBLE);
                holder.tvStatus.setText(R.string.apk_install);
                holder.tvProgress.setVisibility(View.GONE);
            }else {
                holder.tvStatus.setVisibility(View.GONE);
                holder.tvStatus.setText(R.string.apk_install);
                holder.tvProgress.setVisibility(View.VISIBLE);
            }
            holder.imageStatus.setVisibility(View.GONE);
            holder.pbar.setVisibility(View.VISIBLE);
        } else if (isTran == ListTypeItem.INSTALLED) {
            holder.tvProgress.setVisibility(View.GONE);
            holder.tvStatus.setVisibility(View.VISIBLE);
            holder.tvStatus.setText(R.string.transfer_done);
            holder.pbar.setVisibility(View.INVISIBLE);
            holder.imageStatus.setImageResource(R.drawable.finished_icon);
            holder.imageStatus.setVisibility(View.VISIBLE);
        } else if (isTran == ListTypeItem.INSTALL_FAIL) {
            holder.tvProgress.setVisibility(View.GONE);
            holder.tvStatus.setVisibility(View.VISIBLE);
            holder.tvStatus.setText(R.string.app_install_fail);
            holder.pbar.setVisibility(View.INVISIBLE);
            holder.imageStatus.setVisibility(View.VISIBLE);
            holder.imageStatus.setImageResource(R.drawable.fail_icon);
        } else {
            holder.tvProgress.setVisibility(View.GONE);
            holder.tvStatus.setVisibility(View.VISIBLE);
            holder.tvStatus.setText(R.string.tv_fail);
            holder.pbar.setVisibility(View.INVISIBLE);
            holder.imageStatus.setVisibility(View.VISIBLE);
            holder.imageStatus.setImageResource(R.drawable.fail_icon);
        }
        return convertView;
    }

    /**
     * Caches the row's views in the row's tag. Every row uses one layout, so the cast on reuse
     * needs no view-type check.
     */
    class ViewHolder {
        ImageView imageType;

        TextView tvType, tvCount, tvProgress;

        TextView tvStatus;

        ImageView imageStatus;

        ProgressBar pbar;

    }
}
