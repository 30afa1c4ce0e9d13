/*
 * Maps a numeric transfer data type to a string resource for its label and a drawable for its
 * icon.
 */
package com.transsion.onekeytransfer.backupandrestory.log;

import com.transsion.onekeytransfer.R;

public class ResourceMapper {

    /**
     * Types 0 to 7 each get their own title, while 8 to 13 and 20 share the app-data title, so
     * getLabelResId(11) and getLabelResId(20) return the same id. Any other value, such as 14 or
     * -1, matches no case and returns 0, which Android never assigns to a real resource.
     */
    public static int getLabelResId(int dataTypeInt) {
        int result = 0;
        switch (dataTypeInt) {

            case 0:
                result = R.string.transfer_item_title_contacts;
                break;
            case 1:
                result = R.string.transfer_item_title_sms;
                break;
            case 2:
                result = R.string.transfer_item_title_bookmarks;
                break;
            case 3:
                result = R.string.transfer_item_title_notes;
                break;
            case 4:
                result = R.string.transfer_item_title_photos_videos;
                break;
            case 5:
                result = R.string.transfer_item_title_music;
                break;
            case 6:
                result = R.string.transfer_item_title_documents;
                break;
            case 7:
                result = R.string.transfer_item_title_call_logs;
                break;
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 20:
                result = R.string.transfer_item_title_app_data;
                break;
        }
        return result;
    }

    /**
     * This uses the same grouping as getLabelResId, so a return of 0 here means no icon for
     * exactly the types that also get no label.
     */
    public static int getIconResId(int dataTypeInt) {
        int result = 0;
        switch (dataTypeInt) {

            case 0:
                result = R.drawable.file_head_icon;
                break;
            case 1:
                result = R.drawable.message_head_icon;
                break;
            case 2:
                result = R.drawable.brower_stagging_icon;
                break;
            case 3:
                result = R.drawable.memo_staggred_icon;
                break;
            case 4:
                result = R.drawable.resource_staggred_icon;
                break;
            case 5:
                result = R.drawable.music_list_head_icon;
                break;
            case 6:
                result = R.drawable.doc_list_head_icon;
                break;
            case 7:
                result = R.drawable.clear_call_log_list_head_icon;
                break;
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 20:
                result = R.drawable.app_data_default_icon;
                break;
        }
        return result;
    }
}
