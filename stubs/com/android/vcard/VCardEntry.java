/*
 * Stands in for the vCard library's entry (com.android.vcard), which no registry serves. Written
 * here from the app's callers: one parsed contact, its display name and phone numbers.
 */
package com.android.vcard;

import java.util.ArrayList;
import java.util.List;

public class VCardEntry {
    private String displayName;
    private final List<String> phoneNumbers = new ArrayList<String>();

    /**
     * The FN value, or null when the vCard had none.
     */
    public String getDisplayName() {
        return displayName;
    }

    public List<String> getPhoneNumbers() {
        return phoneNumbers;
    }

    void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    void addPhoneNumber(String number) {
        phoneNumbers.add(number);
    }
}
