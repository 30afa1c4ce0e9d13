/*
 * Deletes the selected feature-phone entries in the background and then removes them from the
 * activity's list. For each selected entry doInBackground calls deleteAppIcon, deleteFileAndRecord
 * and deleteRecord in that order, publishing a running count that onProgressUpdate shows in
 * installProgressDialog. onPostExecute runs on the main thread after all deletions, then removes
 * the entries from featureInfos, empties the selection and calls refreshView.
 */
package com.transsion.onekeytransfer;

import android.os.AsyncTask;

import com.transsion.onekeytransfer.backupandrestory.log.Logger;
import com.transsion.onekeytransfer.backupandrestory.model.FeaturePhone.FeatureInfo;

import java.util.ArrayList;
import java.util.HashSet;

class DeleteTask extends AsyncTask<String, Integer, String> {

    private int publishStep;
    private int processed;
    private HashSet<FeatureInfo> selectedInfos;
    private ArrayList<FeatureInfo> featureInfos;
    private final FeatureInstallActivity activity;

    DeleteTask(FeatureInstallActivity activity, ArrayList<FeatureInfo> mListInfos,
               HashSet<FeatureInfo> infos) {
        this.activity=activity;

        this.featureInfos = mListInfos;
        selectedInfos = infos;
        // With more than 10 selected, progress goes out every fifth entry, otherwise after each
        // one; with 12 selected it is published at 5 and 10 only.
        publishStep = selectedInfos.size() > 10 ? 5 : 1;
    }

    @Override
    protected String doInBackground(String[] strings) {
        Logger.logDebug("onekey_transferFeatureInstallActivity", "doInBackground start");
        // Without both sets nothing is deleted, though onPostExecute still runs and uses them.
        if (selectedInfos != null && featureInfos != null) {
            for (FeatureInfo info : selectedInfos) {
                Logger.logDebug("onekey_transferFeatureInstallActivity", "test");
                activity.deleteAppIcon(info);
                activity.deleteFileAndRecord(info);
                activity.deleteRecord(info);
                processed++;
                if (processed % publishStep == 0) {
                    publishProgress(processed);
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        for (FeatureInfo info : selectedInfos) {
            featureInfos.remove(info);
        }
        selectedInfos.clear();
        activity.refreshView();
    }

    @Override
    protected void onProgressUpdate(Integer[] values) {
        super.onProgressUpdate(values);
        // The dialog receives the number of entries handled so far, not a percentage.
        activity.installProgressDialog.setProgress(values[0]);
        Logger.logDebug("onekey_transferFeatureInstallActivity", "update progress " + values[0]);
    }
}
