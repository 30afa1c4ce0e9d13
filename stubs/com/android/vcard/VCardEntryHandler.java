/*
 * Stands in for the vCard library's entry handler (com.android.vcard), which no registry serves.
 * Written here from the app's callers: VCardParser hands each parsed vCard to it.
 */
package com.android.vcard;

public interface VCardEntryHandler {
    /**
     * Only this callback; the library's interface also has onStart and onEnd.
     */
    void onEntryCreated(VCardEntry entry);
}
