/*
 * Derives a MIME type or an extension from a file name, strips the extension, and reads an audio
 * file's duration from its metadata. getMimeType handles two suffixes directly and hands every
 * other name to getExtension and the platform MimeTypeMap.
 */
package com.transsion.onekeytransfer.util;

import android.annotation.SuppressLint;
import android.media.MediaMetadataRetriever;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.IOException;

/**
 * File type utils
 */
public class FileTypeUtils {

    public static String getMimeType(File file) {
        return getMimeType(file.getName());
    }

    public static String getMimeType(String fileName) {
        String mimeType = null;
        if (fileName != null) {
            // endsWith is case-sensitive, so "song.OGG" falls through to MimeTypeMap with "ogg"; a
            // null name or an unknown extension returns null.
            if (fileName.endsWith(".ogg")) {
                mimeType = "audio/ogg";
            } else if (fileName.endsWith(".ape")) {
                mimeType = "audio/x-ape";
            } else {
                String ext = getExtension(fileName);
                if (ext != null) {
                    mimeType = MimeTypeMap.getSingleton()
                            .getMimeTypeFromExtension(ext);
                }
            }
        }
        return mimeType;
    }

    @SuppressLint("DefaultLocale")
    public static String getExtension(String fileName) {
        String ext = null;
        if (fileName != null) {
            // The text after the last dot is used, so "archive.tar.gz" gives "gz", "name." gives
            // "" and a name without a dot gives null.
            int pos = fileName.lastIndexOf('.');
            if (pos >= 0) {
                ext = fileName.substring(pos + 1).toLowerCase();
            }
        }
        return ext;
    }

    public static String getFileNameWithoutExtension(String fileName) {

        String fileNameWithoutEx = null;
        if (fileName != null) {
            // A name without a dot gives null rather than the whole name, and ".nomedia" gives "".
            int pos = fileName.lastIndexOf('.');
            if (pos >= 0) {
                fileNameWithoutEx = fileName.substring(0, pos);
            }
        }
        return fileNameWithoutEx;
    }

    public static long getAudioDuration(String path) throws IOException {
        long duration = 0l;
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        try {
            retr.setDataSource(path);
        } catch (RuntimeException e) {
            // a missing or unreadable file throws here; the retriever is released all the same
            retr.release();
            throw e;
        }
        // The duration comes back as a string of milliseconds; a missing or unparseable value
        // leaves the result at 0.
        String durationStr = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        retr.release();
        if (durationStr != null) {
            try {
                duration = Long.parseLong(durationStr);
            } catch (Exception e) {
            } catch (Throwable e) {
            }
        }
        return duration;
    }
}
