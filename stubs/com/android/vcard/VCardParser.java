/*
 * Stands in for the vCard library's parser (com.android.vcard), which no registry serves. Written
 * here from the app's callers: it reads the UTF-8 vCard 2.1 text that VCardComposer writes (FN
 * and TEL lines) and hands one VCardEntry per BEGIN/END:VCARD block to the handler.
 */
package com.android.vcard;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

public class VCardParser {
    private volatile boolean canceled;

    /**
     * Parses until the end of the stream or until cancel is called; an entry whose END line was
     * not reached is dropped.
     */
    public void parse(InputStream is, VCardEntryHandler handler) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        VCardEntry entry = null;
        String line;
        while (!canceled && (line = reader.readLine()) != null) {
            int colon = line.indexOf(':');
            if (colon < 0) {
                continue;
            }
            // The property name is what comes before its parameters, e.g. FN of FN;CHARSET=UTF-8.
            String name = line.substring(0, colon);
            int semicolon = name.indexOf(';');
            if (semicolon >= 0) {
                name = name.substring(0, semicolon);
            }
            name = name.trim().toUpperCase(Locale.US);
            // Taken raw: no unfolding or quoted-printable decoding, which the library's parser
            // does.
            String value = line.substring(colon + 1);
            if ("BEGIN".equals(name) && "VCARD".equalsIgnoreCase(value.trim())) {
                entry = new VCardEntry();
            } else if (entry == null) {
                continue;
            } else if ("FN".equals(name)) {
                entry.setDisplayName(value);
            } else if ("TEL".equals(name)) {
                entry.addPhoneNumber(value);
            } else if ("END".equals(name) && "VCARD".equalsIgnoreCase(value.trim())) {
                handler.onEntryCreated(entry);
                entry = null;
            }
        }
    }

    /**
     * Stops parse before the next line.
     */
    public void cancel() {
        canceled = true;
    }
}
