package com.transsion.onekeytransfer.backupandrestory.model.FeaturePhone;

/**
 * One contact line of the feature phone's backup file, parsed by fastjson from its name and
 * phoneNum keys.
 */
public class ContactData {
    /**
     * Either field stays null when its key is missing from the line.
     */
    public String name;
    public String phoneNum;
}
