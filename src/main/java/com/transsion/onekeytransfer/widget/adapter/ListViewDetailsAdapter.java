/*
 * Binds a list of ListItemInfo entries to ListView rows, picking the row layout and fill logic
 * from the integer type fixed at construction. getView has separate blocks for types 5, 7, 6, 4
 * and 8. Each block inflates or reuses a row, copies the item's name, formatted size and check
 * state into it, and attaches a click handler that reports the position to the GroupClickListener
 * given through setListener. Types 4 and 5 report mParentPosition as the group index; types 6, 7
 * and 8 report 0. refreshData only stores a new list and parent index and does not redraw anything
 * itself.
 */
package com.transsion.onekeytransfer.widget.adapter;

import android.content.Context;
import android.support.v4.content.res.ResourcesCompat;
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
import com.transsion.onekeytransfer.listener.GroupClickListener;
import com.transsion.onekeytransfer.backupandrestory.log.Logger;
import com.transsion.onekeytransfer.util.FileSizeFormatter;
import com.transsion.onekeytransfer.util.FileTypeUtils;
import com.transsion.onekeytransfer.util.ImageLoaderUtils;
import com.transsion.onekeytransfer.widget.ListItemInfo;

import java.util.ArrayList;

public class ListViewDetailsAdapter extends BaseAdapter {

    /**
     * Log tag for the Logger debug calls in the type 4 and 5 click handlers and the type 8 rows.
     */
    private static final String TAG = "onekey_transfer" + "ListViewDetailsAdapter";
    /**
     * Parent index passed back through onItemClick by the type 4 and 5 click handlers; set only
     * by refreshData, so it stays 0 until then.
     */
    public int mParentPosition;
    /**
     * Receives (group index, position) on row clicks. It stays null until setListener is called;
     * the type 6, 7 and 8 handlers check for null before calling it.
     */
    GroupClickListener mOnListViewLIstener;
    private LayoutInflater mLayoutInflater;
    /**
     * Backing list. getCount, getItem and every getView block index into it directly, so any
     * position the ListView asks for must be below its size. refreshData replaces it.
     */
    private ArrayList<ListItemInfo> mListItemInfos;

    private Context mContext;
    private ListItemInfo mRingtoneinfo, mWallpaperinfo, mWlanListinfo;
    /**
     * Row kind, set once in the constructor and never changed. Only 4, 5, 6, 7 and 8 match a block
     * in getView. For any other value, getView returns the convertView it was given.
     */
    private int mType;

    /**
     * The list reference is kept as is, so later changes the caller makes to that same list show
     * up in getCount and getView.
     */
    public ListViewDetailsAdapter(Context context, ArrayList<ListItemInfo> list, int type) {
        this.mListItemInfos = list;
        this.mType = type;
        mLayoutInflater = LayoutInflater.from(context);
        this.mContext = context;
    }

    /**
     * to set the documents bg & text by the file extension
     */
    private void setDocumentsBgAndText(TextView tvDoc, String name) {
        // The branches compare with equals against lower-case literals, so only an exact
        // lower-case match picks a specific background. For example, if getExtension returns
        // "pptx", the label reads PPTX with the presentation background, while "PPTX" would fall
        // to the final else.
        String extension = FileTypeUtils.getExtension(name);
        if ("doc".equals(extension) || "docx".equals(extension)) {
            tvDoc.setText(extension.toUpperCase());
            tvDoc.setBackgroundResource(2131165271);
        } else if ("txt".equals(extension) || "html".equals(extension)) {
            tvDoc.setText(extension.toUpperCase());
            tvDoc.setBackgroundResource(2131165276);
        } else if ("zip".equals(extension) || "rar".equals(extension)) {
            tvDoc.setText(extension.toUpperCase());
            tvDoc.setBackgroundResource(2131165275);
        } else if ("ppt".equals(extension) || "pptx".equals(extension)) {
            tvDoc.setText(extension.toUpperCase());
            tvDoc.setBackgroundResource(2131165274);
        } else if ("pdf".equals(extension)) {
            tvDoc.setText(extension.toUpperCase());
            tvDoc.setBackgroundResource(2131165273);
        } else if ("xls".equals(extension) || "xlsx".equals(extension)) {
            tvDoc.setText(extension.toUpperCase());
            tvDoc.setBackgroundResource(2131165277);
        } else {
            // Any extension not matched above still becomes the upper-cased label, shown on the
            // fallback background.
            tvDoc.setText(extension.toUpperCase());
            tvDoc.setBackgroundResource(2131165272);
        }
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
        // The position doubles as the id, so ids describe places in the list rather than
        // particular items, and they shift when refreshData swaps the list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Type 5 rows show an image thumbnail of the file with a play overlay on top, plus name,
        // size and checkbox.
        if (mType == 5) {
            ViewHolder viewHolder;
            // A row is inflated only when the ListView has none to recycle. The holder is stored
            // in the view's tag so that reused rows skip findViewById. Because mType is fixed, a
            // recycled row always comes from this same block and layout.
            if (convertView == null) {

                viewHolder = new ViewHolder();
                convertView = mLayoutInflater.inflate(2131361845,
                        null, false);
                viewHolder.image = (ImageView) convertView.findViewById(R.id.item_iv);
                viewHolder.video_watch = (ImageView) convertView.findViewById(R.id.video_watch_iv);
                viewHolder.name = (TextView) convertView.findViewById(R.id.item_tv);
                viewHolder.size = (TextView) convertView.findViewById(R.id.item_tv_size);
                viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.item_cb);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The overlay is made visible on every bind, for new and recycled rows alike.
            viewHolder.video_watch.setVisibility(View.VISIBLE);
            // Thumbnails are loaded from the file path through ImageLoaderUtils with DiskCacheStrategy.NONE passed
            // as its last argument.
            ImageLoaderUtils.loadImage(mListItemInfos.get(position).filePath, mContext, viewHolder.image, DiskCacheStrategy.NONE);
            viewHolder.name.setText(mListItemInfos.get(position).name);
            viewHolder.size.setText(FileSizeFormatter.formatFileSize(mContext, mListItemInfos.get(position).fileSize));
            // The checkbox is rewritten from isCheck on every bind, so selection lives in the
            // ListItemInfo, not in the recycled view.
            viewHolder.checkBox.setChecked(mListItemInfos.get(position).isCheck);

            // A fresh listener is attached on each bind so that the captured final position
            // matches the item now shown. Without this, a recycled row would report the position
            // it had before.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mOnListViewLIstener.onItemClick(mParentPosition, position);
                    Logger.logDebug(TAG, "onClick: listview click i = " + position);
                }
            });

        }

        // Type 7 rows show the item's own drawable as the icon, and its name with the extension
        // removed by FileTypeUtils.
        if (mType == 7) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = mLayoutInflater.inflate(2131361841, null, false);
                viewHolder.image = (ImageView) convertView.findViewById(R.id.item_iv);
                viewHolder.name = (TextView) convertView.findViewById(R.id.item_tv);
                viewHolder.size = (TextView) convertView.findViewById(R.id.item_tv_size);
                viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.item_cb);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            String name = FileTypeUtils.getFileNameWithoutExtension(mListItemInfos.get(position).name);
            viewHolder.image.setImageDrawable(mListItemInfos.get(position).drawable);
            viewHolder.name.setText(name);
            viewHolder.size.setText(FileSizeFormatter.formatFileSize(mContext, mListItemInfos.get(position).fileSize));
            viewHolder.checkBox.setChecked(mListItemInfos.get(position).isCheck);


            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnListViewLIstener != null) {
                        mOnListViewLIstener.onItemClick(0, position);
                    }

                }
            });
        }

        // Type 6 rows show documents. The R.id.item_iv view is cast to a TextView here, so in this
        // layout that id is the text badge filled by setDocumentsBgAndText, not an image.
        if (mType == 6) {

            ViewHolder viewHolder;
            if (convertView == null) {

                viewHolder = new ViewHolder();
                convertView = mLayoutInflater.inflate(2131361838, null, false);
                viewHolder.tvDocuments = (TextView) convertView.findViewById(R.id.item_iv);
                viewHolder.name = (TextView) convertView.findViewById(R.id.item_tv);
                viewHolder.size = (TextView) convertView.findViewById(R.id.item_tv_size);
                viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.item_cb);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            //set documents file background & text
            setDocumentsBgAndText(viewHolder.tvDocuments, mListItemInfos.get(position).name);
            viewHolder.name.setText(mListItemInfos.get(position).name);
            viewHolder.size.setText(FileSizeFormatter.formatFileSize(mContext, mListItemInfos.get(position).fileSize));
            viewHolder.checkBox.setChecked(mListItemInfos.get(position).isCheck);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnListViewLIstener != null) {
                        mOnListViewLIstener.onItemClick(0, position);
                    }

                }
            });
        }

        //music
        if (mType == 4) {
            // Type 4 rows are music files. A coloured background and a short label are chosen from
            // the item's extentionName.
            ViewHolder viewHolder;
                if (convertView == null) {

                    viewHolder = new ViewHolder();
                    convertView = mLayoutInflater.inflate(2131361844,
                            null, false);
                    viewHolder.name = (TextView) convertView.findViewById(R.id.item_tv);
                    viewHolder.size = (TextView) convertView.findViewById(R.id.item_tv_size);
                    viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.item_cb);
                    viewHolder.rela = (RelativeLayout) convertView.findViewById(R.id.rela_music_bg);
                    viewHolder.typeTv = (TextView) convertView.findViewById(R.id.tv_music_type);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                viewHolder.name.setText(mListItemInfos.get(position).name);
                viewHolder.size.setText(FileSizeFormatter.formatFileSize(mContext, mListItemInfos.get(position).fileSize));
                viewHolder.checkBox.setChecked(mListItemInfos.get(position).isCheck);

                // extentionName must be non-null here, because equals is called on it. Matching is
                // exact, so for example "flac" or "MP3" gets the "Others" background and label.
                if (mListItemInfos.get(position).extentionName.equals("wma")) {
                    viewHolder.rela.setBackground(ResourcesCompat.getDrawable(mContext.getResources(), 2131165296, null));
                    viewHolder.typeTv.setText("WMA");
                } else if (mListItemInfos.get(position).extentionName.equals("wav")) {
                    viewHolder.rela.setBackground(ResourcesCompat.getDrawable(mContext.getResources(), 2131165295, null));
                    viewHolder.typeTv.setText("WAV");
                } else if (mListItemInfos.get(position).extentionName.equals("ape")) {
                    viewHolder.rela.setBackground(ResourcesCompat.getDrawable(mContext.getResources(), 2131165260, null));
                    viewHolder.typeTv.setText("APE");
                } else if (mListItemInfos.get(position).extentionName.equals("aac")) {
                    viewHolder.rela.setBackground(ResourcesCompat.getDrawable(mContext.getResources(), 2131165184, null));
                    viewHolder.typeTv.setText("AAC");
                } else if (mListItemInfos.get(position).extentionName.equals("mp3")) {
                    viewHolder.rela.setBackground(ResourcesCompat.getDrawable(mContext.getResources(), 2131165281, null));
                    viewHolder.typeTv.setText("MP3");
                } else if (mListItemInfos.get(position).extentionName.equals("ogg")) {
                    viewHolder.rela.setBackground(ResourcesCompat.getDrawable(mContext.getResources(), 2131165284, null));
                    viewHolder.typeTv.setText("OGG");
                } else {
                    viewHolder.rela.setBackground(ResourcesCompat.getDrawable(mContext.getResources(), 2131165285, null));
                    viewHolder.typeTv.setText("Others");
                }

                // Like type 5, this passes mParentPosition, so the listener learns which group the
                // clicked item belongs to.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mOnListViewLIstener.onItemClick(mParentPosition, position);
                        Logger.logDebug(TAG, "onClick: listview click i = " + position);
                    }
                });

        }

        //ringtone, wallpaper and wlan
        if (mType == 8) {
            // Type 8 builds every row fresh and ignores convertView, and the holder is never
            // stored as a tag. The ringtone and wallpaper rows share one layout while the wlan row
            // uses another, so a recycled row could have the wrong layout.
            ViewHolder viewHolder = new ViewHolder();
                //ringtone
            if ("ringtone".equals(mListItemInfos.get(position).name)) {
                convertView = mLayoutInflater.inflate(2131361843, null, false);
                viewHolder.image = (ImageView) convertView.findViewById(R.id.item_iv);
                viewHolder.name = (TextView) convertView.findViewById(R.id.item_tv);
                viewHolder.size = (TextView) convertView.findViewById(R.id.item_tv_size);
                viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.item_cb);
                viewHolder.name.setText(2131558521);
                viewHolder.size.setText(FileSizeFormatter.formatFileSize(mContext, mListItemInfos.get(position).fileSize));
                viewHolder.checkBox.setChecked(mListItemInfos.get(position).isCheck);
                viewHolder.image.setImageResource(2131427360);
                Logger.logDebug(TAG, "name " + mListItemInfos.get(position).filePath + mListItemInfos.get(position).isCheck);

            }
            //wallpaper
            if ("wallpaper".equals(mListItemInfos.get(position).name)) {
                convertView = mLayoutInflater.inflate(2131361843, null, false);
                viewHolder.image = (ImageView) convertView.findViewById(R.id.item_iv);
                viewHolder.name = (TextView) convertView.findViewById(R.id.item_tv);
                viewHolder.size = (TextView) convertView.findViewById(R.id.item_tv_size);
                viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.item_cb);
                viewHolder.name.setText(2131558555);
                viewHolder.size.setText(FileSizeFormatter.formatFileSize(mContext, mListItemInfos.get(position).fileSize));
                viewHolder.checkBox.setChecked(mListItemInfos.get(position).isCheck);
                viewHolder.image.setImageResource(2131427372);
                Logger.logDebug(TAG, "name " + mListItemInfos.get(position).filePath + mListItemInfos.get(position).isCheck);
            }
            //wlan
            if ("wlan".equals(mListItemInfos.get(position).name)) {
                // The wlan layout has no size view, so only the title, icon and check state are
                // set.
                convertView = mLayoutInflater.inflate(2131361846, null, false);
                viewHolder.image = (ImageView) convertView.findViewById(R.id.item_iv);
                viewHolder.name = (TextView) convertView.findViewById(R.id.item_tv);
                viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.item_cb);
                viewHolder.name.setText(2131558487);
                viewHolder.checkBox.setChecked(mListItemInfos.get(position).isCheck);
                viewHolder.image.setImageResource(2131427374);
                Logger.logDebug(TAG, "name " + mListItemInfos.get(position).filePath + mListItemInfos.get(position).isCheck);
            }

            // The click reports group 0 and the row position, the same as types 6 and 7.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnListViewLIstener != null) {
                        mOnListViewLIstener.onItemClick(0, position);
                    }

                }
            });
        }

        // For types 4 to 7 this is the new or recycled row. For type 8 it is the row built in the
        // matching name branch.
        return convertView;
    }

    /**
     * Stores the group index that types 4 and 5 report on click, and switches to the new list.
     * Views already on screen keep their old content until the ListView asks for them again.
     */
    public void refreshData(int parentPosition, ArrayList<ListItemInfo> items) {
        mParentPosition = parentPosition;
        mListItemInfos = items;
    }

    //给当前的适配器设置一个监听接口
    public void setListener(GroupClickListener onListViewLIstener) {
        // Replaces any earlier listener. The click handlers read this field at click time, so rows
        // bound before this call also report to the new listener.
        mOnListViewLIstener = onListViewLIstener;
    }

    /**
     * Per-row cache of child views. Each type fills only the fields its layout has (for example,
     * only type 4 sets rela and typeTv), and the rest stay null.
     */
    public class ViewHolder {
        public ImageView image;
        public RelativeLayout rela;
        public ImageView video_watch;
        public TextView tvDocuments;
        public TextView typeTv;
        public TextView name;
        public TextView size;
        public CheckBox checkBox;
    }

}
