package com.transsion.onekeytransfer.backupandrestory;

import android.content.ContentValues;
import android.net.Uri;
import android.provider.Telephony;

/**
 * Test SMS provider for the "sms" authority. Like the system one, it takes the type from the
 * folder an insert names (inbox, sent, draft, outbox), and it writes nothing for an app that is
 * not the default SMS app (the insert returns null).
 */
public class TestSmsProvider extends TestTableProvider {
    public TestSmsProvider() {
        super("sms", "type INTEGER, address TEXT, date INTEGER, read INTEGER, body TEXT");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The default package comes from Telephony, which the tests set through
        // ShadowTelephony.ShadowSms.
        if (!getContext().getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(getContext()))) {
            return null;
        }
        String folder = uri.getLastPathSegment();
        if ("inbox".equals(folder)) {
            // This writes into the caller's ContentValues, replacing any type it held.
            values.put(Telephony.Sms.TYPE, Telephony.Sms.MESSAGE_TYPE_INBOX);
        } else if ("sent".equals(folder)) {
            values.put(Telephony.Sms.TYPE, Telephony.Sms.MESSAGE_TYPE_SENT);
        } else if ("draft".equals(folder)) {
            values.put(Telephony.Sms.TYPE, Telephony.Sms.MESSAGE_TYPE_DRAFT);
        } else if ("outbox".equals(folder)) {
            values.put(Telephony.Sms.TYPE, Telephony.Sms.MESSAGE_TYPE_OUTBOX);
        }
        return super.insert(uri, values);
    }
}
