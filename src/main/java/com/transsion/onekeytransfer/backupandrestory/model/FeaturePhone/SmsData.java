package com.transsion.onekeytransfer.backupandrestory.model.FeaturePhone;

/**
 * One message line of the feature phone's file, filled by fastjson. The date is text in the
 * form "yyyy/MM/dd kk:mm:ss"; type 16 marks a draft.
 */
public class SmsData {
    public String phoneNum;
    public String date;
    public String content;
    /**
     * Stays 0 when the line has no type key, so such a message does not count as a draft.
     */
    public int type;

    public String getPhoneNum() {
        return phoneNum;
    }

    public String getDate() {
        return date;
    }

    public String getContent() {
        return content;
    }

    public int getType() {
        return type;
    }
}
