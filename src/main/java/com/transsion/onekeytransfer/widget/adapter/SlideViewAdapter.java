/*
 * Backs a list of transferable feature entries, giving rows of feature types 0 and 2 an info
 * layout and all other rows an app layout, each with its own cached holder class. getView inflates
 * or reuses a row, fills icon and text by feature type, then sets progress, done-mark and
 * import-button visibility by installType, dimming rows whose installType is 5. The import button
 * passes the row position and feature type to the listener set with setOnInstallListener. Taps are
 * gated by the clickable flag, which is read at click time, so setClickAble takes effect without
 * rebinding.
 */
package com.transsion.onekeytransfer.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.transsion.onekeytransfer.R;
import com.transsion.onekeytransfer.backupandrestory.log.Logger;
import com.transsion.onekeytransfer.backupandrestory.model.FeaturePhone.FeatureInfo;
import com.transsion.onekeytransfer.util.ImageLoaderUtils;
import com.transsion.onekeytransfer.util.ToastUtils;

import java.util.ArrayList;

public class SlideViewAdapter extends BaseAdapter{
    private static final String TAG = "onekey_transferSlideViewAdapter";

    Context mContext ;
    private LayoutInflater layoutInflr;
    /**
     * Receives import requests from the row buttons; while it is null, button taps do nothing.
     */
    onInsallListener mListneer;
    /**
     * The constructor replaces this with the caller's list reference itself, so getCount, getView
     * and the click handlers all read that list as it stands when they run.
     */
    ArrayList<FeatureInfo> mFeatureInfos = new ArrayList<>();
    /**
     * Checked inside each click handler rather than at bind time, so toggling it also affects rows
     * already on screen.
     */
    boolean  mIsClickAble = true;

    public SlideViewAdapter(Context context, ArrayList<FeatureInfo> infos){
        mContext = context;
        layoutInflr = (LayoutInflater) context
                .getSystemService(context.LAYOUT_INFLATER_SERVICE);
        mFeatureInfos = infos;
    }

    public boolean getClickAble(){
        return mIsClickAble ;
    }

    public void setClickAble(boolean isClickAble){
        mIsClickAble = isClickAble ;
    }

    @Override
    public int getCount() {
        return mFeatureInfos.size();
    }


    @Override
    public FeatureInfo getItem(int i) {
        return mFeatureInfos.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an id follows the slot rather than the item when
        // entries are inserted or removed.
        return i;
    }

    /**
     * The result must stay within 0 to TYPE_COUNTS - 1 to agree with getViewTypeCount. The list
     * hands back a convertView only to rows of the same view type, which is what makes the holder
     * casts in getView match.
     */
    @Override
    public int getItemViewType(int position) {
        // feature types 0 and 2 use the info layout, all others the app layout
        if(mFeatureInfos.get(position).type == 2
                || mFeatureInfos.get(position).type == 0){
            return INFO ;
        }else
        return APP;
    }

    public void setOnInstallListener(onInsallListener lister){
        this.mListneer = lister ;
    }

    /**
     * Binds in four stages: layout and holder, content by feature type, state by installType, then
     * the click listener. After the first stage exactly one of apphodler and holder is set, chosen
     * by posionType, and later stages must touch only that one. For example feature type 7 is not
     * 0 or 2, so it is an APP row and uses apphodler.
     */
    public View getView(final int position,  View convertView, ViewGroup parent){
        final int posionType = getItemViewType(position) ;
        AppViewHolder apphodler = null ;
        InfoViewHolder holder = null ;
        // Inflating with a null parent ignores the layout's root layout params. The holder is
        // stored as the tag so reuse skips the findViewById calls.
        if(convertView == null){
            switch (posionType){
                case APP:
                    apphodler = new AppViewHolder();
                   convertView = layoutInflr.inflate(R.layout.item_app, null);
                    apphodler.image_type = (ImageView) convertView.findViewById(R.id.image_type);
                    apphodler.type = (TextView) convertView.findViewById(R.id.type);
                    apphodler.counts = (TextView) convertView.findViewById(R.id.counts);
                    apphodler.getSizeTv = (TextView) convertView.findViewById(R.id.getSize);
                    apphodler.isFinishTv = (TextView) convertView.findViewById(R.id.is_finished);
                    apphodler.importBtn = (TextView) convertView.findViewById(R.id.item_bt_import);
                    apphodler.importStats = (ImageView) convertView.findViewById(R.id.import_stats);
                    apphodler.progressBar = (ProgressBar) convertView.findViewById(R.id.progress);
                    apphodler.line = convertView.findViewById(R.id.line);
                    convertView.setTag(apphodler);
                    break ;
                case INFO:
                    holder = new InfoViewHolder();
                    convertView = layoutInflr.inflate(R.layout.item_info, null);
                    holder.image_type = (ImageView) convertView.findViewById(R.id.image_type) ;
                    holder.type = (TextView) convertView.findViewById(R.id.type);
                    holder.counts = (TextView) convertView.findViewById(R.id.counts);
                    holder.getSizeTv = (TextView) convertView.findViewById(R.id.getSize);
                    holder.isFinishTv = (TextView) convertView.findViewById(R.id.is_finished);
                    holder.importBtn = (TextView) convertView.findViewById(R.id.item_bt_import);
                    holder.importStats = (ImageView) convertView.findViewById(R.id.import_stats);
                    holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress);
                    holder.line = convertView.findViewById(R.id.line);
                    convertView.setTag(holder);
                    break;
            }


        }else{
            // A reused view always carries the holder created for its own view type, so each cast
            // matches the layout.
            switch (posionType){
                case APP:
                    apphodler = (AppViewHolder)convertView.getTag();
                    holder = null ;
                    break ;
                case INFO:
                    apphodler = null ;
                    holder =(InfoViewHolder)convertView.getTag();
                    break;
            }
        }
        // Feature types other than 0, 2 and 7 set no content here, so a reused row keeps the icon
        // and texts of the item it showed before.
        switch (mFeatureInfos.get(position).type){
            case 0:
                holder.image_type.setImageResource(R.drawable.icon_file);
                holder.type.setText(R.string.sdcard);
                holder.counts.setText(String.valueOf(mFeatureInfos.get(position).count));
                holder.getSizeTv.setText(mFeatureInfos.get(position).fileSiez);
                break;
            case 2:
                holder.image_type.setImageResource(R.drawable.icon_other);
                holder.type.setText(R.string.other);
                holder.counts.setText(String.valueOf(mFeatureInfos.get(position).count));
                holder.getSizeTv.setText(mFeatureInfos.get(position).fileSiez);
                break ;
            // App entries load their icon from appIconPath, passing the same drawable for both
            // fallback arguments, and show the entry's own name; the divider and count are hidden.
            case 7:
                ImageLoaderUtils.loadImage(mFeatureInfos.get(position).appIconPath, mContext, apphodler.image_type, R.drawable.icon_contact_doudle, R.drawable.icon_contact_doudle);
                apphodler.counts.setText(String.valueOf(mFeatureInfos.get(position).count));
                apphodler.getSizeTv.setText(mFeatureInfos.get(position).fileSiez);
                apphodler.type.setText(mFeatureInfos.get(position).name);
                apphodler.line.setVisibility(View.INVISIBLE);
                apphodler.counts.setVisibility(View.INVISIBLE);
                break;
        }
        // Alpha is restored first because a recycled row may still be dimmed from an installType 5
        // item; only the type 5 branch lowers it again.
        convertView.setAlpha(1);
        // installType 1: done, 2: can be imported, 3: in progress, 5: import not allowed
        if(mFeatureInfos.get(position).installType == 1){
            if(posionType == INFO){
                holder.progressBar.setVisibility(View.GONE);
                holder.importStats.setVisibility(View.VISIBLE);
                holder.importBtn.setVisibility(View.GONE);
                holder.isFinishTv.setVisibility(View.GONE);
            }else {
                apphodler.progressBar.setVisibility(View.GONE);
                apphodler.importStats.setVisibility(View.VISIBLE);
                apphodler.importBtn.setVisibility(View.GONE);
                apphodler.isFinishTv.setVisibility(View.GONE);
            }
        }else if(mFeatureInfos.get(position).installType == 2){
            if(posionType == INFO){
                holder.progressBar.setVisibility(View.GONE);
                holder.importStats.setVisibility(View.GONE);
                holder.isFinishTv.setVisibility(View.GONE);
                holder.importBtn.setVisibility(View.VISIBLE);
            }else {
                apphodler.progressBar.setVisibility(View.GONE);
                apphodler.importStats.setVisibility(View.GONE);
                apphodler.isFinishTv.setVisibility(View.GONE);
                apphodler.importBtn.setVisibility(View.VISIBLE);
            }
        }else if(mFeatureInfos.get(position).installType == 3){
            if(posionType == INFO){
                holder.progressBar.setVisibility(View.VISIBLE);
                // The item's progress value fills the complete_percent format string; the bar
                // itself is only made visible, and its level is not set here.
                String string=mContext.getResources().getString(R.string.complete_percent);
                holder.isFinishTv.setText(String.format(string, mFeatureInfos.get(position).progress));
                holder.importStats.setVisibility(View.GONE);
                holder.importBtn.setVisibility(View.GONE);
                holder.isFinishTv.setVisibility(View.VISIBLE);
            }
        }else if(mFeatureInfos.get(position).installType == 5){
            if(posionType == INFO){
                holder.progressBar.setVisibility(View.GONE);
                holder.importStats.setVisibility(View.GONE);
                holder.isFinishTv.setVisibility(View.GONE);
                holder.importBtn.setVisibility(View.VISIBLE);
            }else {
                apphodler.progressBar.setVisibility(View.GONE);
                apphodler.importStats.setVisibility(View.GONE);
                apphodler.isFinishTv.setVisibility(View.GONE);
                apphodler.importBtn.setVisibility(View.VISIBLE);
            }
            convertView.setAlpha(0.5f);
        }
        Logger.logDebug(TAG,"getView");
        // A fresh listener is attached on every bind so that it captures this row's current
        // position; setting it replaces the listener left on a reused view.
        if(posionType == INFO){
            holder.importBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The bounds check covers the list having shrunk between binding and the tap,
                    // where get(position) would otherwise throw. For installType 5 a restriction
                    // toast replaces the listener call. Every other state, including done, still
                    // calls installInfos.
                    if(mListneer != null && mIsClickAble && position >= 0  && position < mFeatureInfos.size()){
                        if(mFeatureInfos.get(position).installType== 5){
                            ToastUtils.showToastRes(mContext, R.string.trans_user_restriction);
                        }else{
                            mListneer.installInfos(position, mFeatureInfos.get(position).type);
                            Logger.logDebug(TAG," postion   install" + position + "   " +  mFeatureInfos.get(position).type);
                        }
                    }
                }
            });
        }else{
            // App rows use the same gating and forwarding as the info button above.
            apphodler.importBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mListneer != null && mIsClickAble && position >= 0 && position < mFeatureInfos.size()){
                        if(mFeatureInfos.get(position).installType== 5){
                            ToastUtils.showToastRes(mContext, R.string.trans_user_restriction);
                        }else{
                            mListneer.installInfos(position, mFeatureInfos.get(position).type);
                            Logger.logDebug(TAG," postion   install" + position + "   " +  mFeatureInfos.get(position).type);
                        }
                    }
                }
            });
        }
        return convertView ;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNTS;
    }
    /**
     * INFO and APP double as the view-type indices returned by getItemViewType, so they must stay
     * below TYPE_COUNTS.
     */
    private static final int TYPE_COUNTS = 2 ;
    private static final int INFO = 0 ;
    private static final int APP = 1 ;

    /**
     * Holds the views of item_app. It has the same fields as InfoViewHolder but is a separate
     * class, so the tag cast in getView matches the layout type.
     */
    public class AppViewHolder {
        ImageView image_type ;
        TextView type , counts ;
        TextView getSizeTv,importBtn;
        TextView isFinishTv ;
        ProgressBar progressBar;
        ImageView importStats ;
        View line ;
    }

    public class InfoViewHolder {
        ImageView image_type ;
        TextView type , counts ;
        TextView getSizeTv,importBtn;
        TextView isFinishTv ;
        ProgressBar progressBar;
        ImageView importStats ;
        View line ;
    }

    /**
     * Implemented by the list's owner; installInfos receives the tapped row's position and its
     * feature type.
     */
    public interface onInsallListener {
        //install
        void  installInfos(int postion, int Type);

        //delete
        void  delete(int position);
    }
}
