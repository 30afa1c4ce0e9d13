/*
 * Connects vCard parsing to contact restore. Each parsed entry is committed through
 * ContactCommitter unless the owning ContactRestoreComposer reports cancelled, in which case the
 * parser given to setParser is cancelled instead. After each commit, progress is sent to the
 * composer's reporter as the share of composer.count committed so far.
 */
package com.transsion.onekeytransfer.backupandrestory.composer;

import android.content.ContentResolver;

import com.android.vcard.VCardEntry;
import com.android.vcard.VCardParser;
import com.transsion.onekeytransfer.backupandrestory.log.Logger;

class RestoreVCardEntryCommitter extends ContactCommitter {

	final ContactRestoreComposer composer;
	private VCardParser parser = null;

	public RestoreVCardEntryCommitter(ContactRestoreComposer composer, ContentResolver resolver) {
		super(resolver);
		this.composer = composer;
	}

	public void setParser(VCardParser parser) {
		this.parser = parser;
	}

	@Override
	public void onEntryCreated(VCardEntry vcard) {
		// While the composer reports cancelled, each new entry cancels the parser instead of
		// committing it; entries are only written while cancelled is false.
		if (composer.isCancelled()) {
			if (parser != null) {
				parser.cancel();
				Logger.logDebug("onekey_transfer/ContactRestoreComposer", "Cancel in RestoreVCardEntryCommitter");
			} else {
				Logger.logDebug("onekey_transfer/ContactRestoreComposer", "mParser is null. Cannot cancel in RestoreVCardEntryCommitter");
			}
		} else {
			super.onEntryCreated(vcard);
			if (composer.reporter != null && composer.count > 0) {
				int progress = this.getCommittedCount();
				Logger.logDebug("onekey_transfer/ContactRestoreComposer", "contact count " + progress);
				// The percentage uses integer division, truncated toward zero: with count 40 and
				// 10 entries committed, 10*100/40 gives 25. The count > 0 check above prevents
				// division by zero.
				composer.reporter.onPercent(0, progress * 100 / composer.count);
			}
		}
	}
}
