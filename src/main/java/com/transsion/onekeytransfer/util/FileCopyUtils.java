/*
 * Copies one file to another through NIO file channels, logging and rethrowing each failure so the
 * caller sees it, and closing both channels whether or not the copy succeeds.
 */
package com.transsion.onekeytransfer.util;

import com.transsion.onekeytransfer.backupandrestory.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * file copy utils
 */
public class FileCopyUtils {

    public static void copyFile(File source, File dest) throws IOException {
        FileChannel inChannel = null;
        FileChannel outChannel = null;

        try {

            // A missing source is logged and thrown before the destination is created.
            if (!source.exists()) {
                Logger.logDebug("onekey_transferCopyFileUtils", "copyFileUsingFileChannels: source null");
                throw new FileNotFoundException(source.getPath());
            }

            // Parent directories are not created, so a missing parent makes createNewFile throw an
            // IOException that is logged and rethrown.
            if (!dest.exists()) {
                dest.createNewFile();
                Logger.logDebug("onekey_transferCopyFileUtils", "copyFileUsingFileChannels: dest null  create ");
            }

            inChannel = new FileInputStream(source).getChannel();
            outChannel = new FileOutputStream(dest).getChannel();
            // FileOutputStream truncates an existing destination, and transferFrom writes from
            // position 0 up to the source size taken at this call.
            outChannel.transferFrom(inChannel, 0, inChannel.size());

        } catch (FileNotFoundException ex) {
            Logger.logDebug("onekey_transferCopyFileUtils", "ex" + ex.toString());
            ex.printStackTrace();
            throw ex;
        } catch (IOException ex) {
            Logger.logDebug("onekey_transferCopyFileUtils", "ex" + ex.toString());
            ex.printStackTrace();
            throw ex;
        } finally {
            if (inChannel != null)
                inChannel.close();
            if (outChannel != null)
                outChannel.close();
        }
    }

}
