/*
 * Receives a batch of files sent as one byte stream and splits it into target files by a local
 * manifest, whose first line is a JSON list of per-type totals and whose following lines each
 * describe one file with its type, name, path and size. receiveStream cuts each 64 KiB read at
 * cumulative size boundaries from countBytesUpTo, creates each target through prepareTargetFile
 * and registers finished files with the media store. Progress, type changes, errors and completion
 * go to the TransferCallback. onConnect runs a ReceiveTask on the thread pool and onDisconnect
 * closes its sockets. The typeIndex and infoCount counters only advance, and a FileDeleteObserver
 * on the current target calls onDisconnect if that file is deleted.
 */
package com.transsion.onekeytransfer.transfer;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteFullException;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.transsion.onekeytransfer.bean.FileInfo;
import com.transsion.onekeytransfer.bean.FileTypeInfo;
import com.transsion.onekeytransfer.fileselector.util.StorageSwapUtil;
import com.transsion.onekeytransfer.util.FileTypeUtils;
import com.transsion.onekeytransfer.util.LogUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements ConnectionListener so each FileDeleteObserver it creates can call onDisconnect on it
 * directly.
 */
public class FileReceiver implements ConnectionListener {
    /**
     * Package-private so ScanCompletedListener can call onReset on it; every use in this class
     * checks it for null first.
     */
    TransferCallback listener;
    private List<FileTypeInfo> fileTypes;
    /**
     * Index of the entry nextFileType returns next from the type list.
     */
    private int typeIndex = 0;
    /**
     * Counts file entries read; while it is zero, readNextFileInfo first discards the manifest's
     * type-list line.
     */
    private int infoCount = 0;
    /**
     * Observer of the current target; prepareTargetFile replaces it for each new file, and
     * receiveStream stops the old one before that call.
     */
    private FileDeleteObserver fileObserver = null;
    /**
     * Created once in the constructor; onDisconnect sets it to null, after which onConnect and
     * onDisconnect do nothing.
     */
    private ReceiveTask task;
    private Context context;
    private ContentResolver resolver;
    /**
     * When set, the finally block of receiveStream skips its own onDisconnect call.
     */
    boolean stopped = false;
    private ArrayList<String> pendingPaths;

    public FileReceiver(TransferCallback listener, Context context) {
        this.listener = listener;
        this.task = new ReceiveTask(this);
        this.context = context;
        this.resolver = context.getContentResolver();
        this.pendingPaths = new ArrayList<>();
    }

    /**
     * Reads inputStream to its end and writes it into the files listed in reciverFile, in manifest
     * order. fileReadCount holds all bytes read so far and is compared with
     * countBytesUpTo(reciverFile, infoId), the summed size of entries 0 to infoId, to decide
     * whether a read stays in the current file, ends exactly on its boundary or spills into
     * following files. Error codes sent: 1 for a missing file, 3 for a connection failure, 4 for a
     * SecurityException, 6 for anything else.
     */
    void receiveStream(File reciverFile, InputStream inputStream) {
        List<FileTypeInfo> typeInfos;
        long totalReadCount = 0;
        long totalSize = 0;
        long fileSize = 0;
        FileTypeInfo typeInfo;
        long typeTotalReadcout = 0;
        long typeSize = 0;
        int typeProgress = 0;
        int totalProgress = 0;
        long fileReadCount = 0;
        int type = 0;
        String typeString = "";

        // One read can cover the end of a file and several small following files, which the spill
        // branch handles.
        final int BUFFER_SIZE = 1024 * 64;
        byte[] buffer = new byte[BUFFER_SIZE];
        BufferedReader reader = null;
        FileInputStream lFileInputStream = null;
        int infoId = 0;
        FileInfo fileInfo;
        FileOutputStream out = null;
        int nc = 0;
        File file = null;
        try {
            typeInfos = readFileTypes(reciverFile);
            fileTypes = typeInfos;
            if (listener != null) listener.onFileTypesLoaded(typeInfos);
            // Takes type-list entry 0, so typeSize and the first onTypeStarted describe the first
            // group.
            typeInfo = nextFileType(typeInfos);

            lFileInputStream = new FileInputStream(reciverFile);
            reader = new BufferedReader(new InputStreamReader(lFileInputStream));
            infoId = 0;

            // A fresh reader on the manifest; the first readNextFileInfo call skips the type-list
            // line, so this yields the first file entry.
            fileInfo = readNextFileInfo(reader);
            fileSize = fileInfo.getSize();
            typeSize = typeInfo.getSize();
            // The sum of all per-type sizes; it drives overall progress and decides at the end
            // whether the transfer is complete.
            totalSize = totalSize(typeInfos);
            type = typeInfo.getType();
            file = prepareTargetFile(fileInfo);
            if (listener != null) {
                listener.onTypeStarted(type);
            }

            // From here type follows the current file entry, so type changes are detected against
            // the files actually read.
            type = fileInfo.getType();
            // Names the file reported by onStatus for types 8 and above.
            typeString = file.getPath();
            while ((nc = inputStream.read(buffer)) != -1) {
                fileReadCount += nc;
                if (out == null) {
                    out = new FileOutputStream(file);
                }

                totalReadCount += nc;
                // Example: totalSize 2000 with 500 bytes read gives 25.
                totalProgress = (int) ((totalReadCount * 100) / totalSize);
                if (listener != null) listener.onOverallProgress(totalProgress);
                // The cumulative count is still below the current file's end boundary, so the
                // whole read belongs to this file.
                if (fileReadCount < countBytesUpTo(reciverFile, infoId)) {
                    out.write(buffer, 0, nc);
                    typeTotalReadcout += nc;
                    typeProgress = (int) ((typeTotalReadcout * 100) / typeSize);
                    if (listener != null) listener.onProgress(typeProgress);
                } else if (fileReadCount > countBytesUpTo(reciverFile, infoId)) {

                    // The read buffer spans the end of the current file; split it over the following files
                    long excess = fileReadCount - countBytesUpTo(reciverFile, infoId);
                    // off is the part of this read that belongs to the current file. Example:
                    // boundary 100, 60 bytes read before, nc 64: fileReadCount 124, excess 24, off
                    // 40, so buffer[0,40) ends this file and buffer[40,64) goes on.
                    int off = (int) (nc - excess);

                    out.write(buffer, 0, off);
                    out.flush();
                    out.close();
                    out = null;
                    insertMediaRecord(file);

                    // Each completed type 7 file is handed to the callback at once.
                    if (type == 7 && listener != null) {
                        listener.onFileReady(file);
                    }

                    // Stopped before prepareTargetFile installs the observer for the next target.
                    fileObserver.stopWatching();

                    // Used without a null check, so this branch needs the manifest to list another
                    // entry after the current one.
                    FileInfo info = readNextFileInfo(reader);

                    fileSize = info.getSize();
                    file = prepareTargetFile(info);
                    infoId++;
                    // The finished file's bytes count toward its own type before any type change
                    // resets the counter.
                    typeTotalReadcout = typeTotalReadcout + off;
                    typeProgress = (int) ((typeTotalReadcout * 100) / typeSize);
                    if (listener != null) listener.onProgress(typeProgress);
                    // Types below 8 are tracked as groups: a type change ends the old group,
                    // advances to the next type-list entry and restarts the per-type count. Types
                    // 8 and above are reported per file through onStatus with the finished file's
                    // path.
                    if (type < 8) {
                        if (type != info.getType()) {
                            if (listener != null) {
                                listener.onTypeFinished(type);
                            }
                            type = info.getType();
                            FileTypeInfo nextType = nextFileType(typeInfos);
                            typeSize = nextType.getSize();
                            typeTotalReadcout = 0;

                            // Entry into the group of types 8 and above is always announced as
                            // type 8, whatever the file's own type.
                            if (type < 8) {
                                if (listener != null)
                                    listener.onTypeStarted(type);
                            } else {
                                typeString = file.getPath();
                                if (listener != null)
                                    listener.onTypeStarted(8);
                            }
                        }
                    } else {
                        if (listener != null)
                            listener.onStatus(type, typeString);
                        type = info.getType();
                        typeString = file.getPath();

                    }

                    // Opened now because the rest of this read starts this file.
                    out = new FileOutputStream(file);
                    // Files that fit wholly into the remaining excess are written and closed here.
                    // Example: excess 24 and a next entry of 10 bytes writes buffer[40,50),
                    // leaving excess 14 and off 50 for the file after it.
                    while (excess >= info.getSize()) {
                        long fileinfo_size = info.getSize();
                        out.write(buffer, off, (int) (fileinfo_size));

                        typeTotalReadcout = typeTotalReadcout + fileinfo_size;
                        typeProgress = (int) ((typeTotalReadcout * 100) / typeSize);

                        if (listener != null) listener.onProgress(typeProgress);

                        out.flush();
                        out.close();
                        out = null;
                        insertMediaRecord(file);

                        if (type == 7 && listener != null) {
                            listener.onFileReady(file);
                        }
                        fileObserver.stopWatching();
                        excess = excess - fileinfo_size;
                        off = (int) (off + fileinfo_size);
                        info = readNextFileInfo(reader);
                        // The manifest has ended; the loop stops with out null.
                        if (info == null) break;
                        fileSize = info.getSize();
                        infoId++;

                        file = prepareTargetFile(info);
                        out = new FileOutputStream(file);

                        // Same type-change handling as above, applied to each file completed
                        // inside this read.
                        if (type < 8) {
                            if (type != info.getType()) {

                                if (listener != null) {
                                    listener.onTypeFinished(type);
                                }
                                type = info.getType();
                                FileTypeInfo nextType = nextFileType(typeInfos);
                                typeSize = nextType.getSize();
                                typeTotalReadcout = 0;
                                if (type < 8) {
                                    if (listener != null)
                                        listener.onTypeStarted(type);
                                } else {
                                    typeString = file.getPath();
                                    if (listener != null)
                                        listener.onTypeStarted(8);
                                }
                            }
                        } else {
                            if (listener != null)
                                listener.onStatus(type, typeString);
                            type = info.getType();
                            typeString = file.getPath();
                        }
                    }

                    // The leftover bytes begin the file just opened without finishing it.
                    if (excess > 0) {
                        out.write(buffer, off, (int) (excess));

                        typeTotalReadcout = typeTotalReadcout + excess;
                        typeProgress = (int) ((typeTotalReadcout * 100) / typeSize);
                        if (listener != null) listener.onProgress(typeProgress);
                    }
                } else {
                    // The read ends exactly on the boundary, so all of it goes to the current
                    // file, which is then closed.
                    out.write(buffer, 0, nc);
                    out.flush();
                    out.close();
                    out = null;
                    insertMediaRecord(file);
                    if (type == 7 && listener != null) {
                        listener.onFileReady(file);
                    }
                    fileObserver.stopWatching();

                    typeTotalReadcout = typeTotalReadcout + nc;
                    typeProgress = (int) ((typeTotalReadcout * 100) / typeSize);
                    if (listener != null) listener.onProgress(typeProgress);
                    // A null entry means the last listed file is done, and out stays null.
                    FileInfo info = readNextFileInfo(reader);

                    if (info != null) {
                        fileSize = info.getSize();
                        file = prepareTargetFile(info);
                        infoId++;

                        if (type < 8) {
                            if (type != info.getType()) {
                                if (listener != null) {
                                    listener.onTypeFinished(type);
                                }
                                type = info.getType();
                                FileTypeInfo nextType = nextFileType(typeInfos);
                                typeSize = nextType.getSize();
                                typeTotalReadcout = 0;
                                if (type < 8) {
                                    if (listener != null)
                                        listener.onTypeStarted(type);
                                } else {
                                    typeString = file.getPath();
                                    if (listener != null)
                                        listener.onTypeStarted(8);
                                }
                            }
                        } else {
                            if (listener != null)
                                listener.onStatus(type, typeString);
                            type = info.getType();
                            typeString = file.getPath();
                        }
                        out = new FileOutputStream(file);
                    }
                }
            }

            // End of stream; the final group or file is reported below.
            reader.close();
            lFileInputStream.close();

            Log.d("FileReciverImp", "reciveFile: Success dd");
            // onTypeFinished and onComplete fire only when every expected byte arrived; onStatus
            // for a last file of type 8 or above is sent either way.
            if (type < 8) {
                if (listener != null && totalReadCount == totalSize) {
                    listener.onTypeFinished(type);
                }
            } else {
                if (listener != null) {
                    listener.onStatus(type, typeString);
                }
                if (listener != null && totalReadCount == totalSize) {
                    listener.onTypeFinished(8);
                }
            }

            if (listener != null && totalReadCount == totalSize) {
                listener.onComplete();
            }

            // A short stream leaves a partial file: it is deleted when shorter than its listed
            // size, and the receiver disconnects.
            if (totalReadCount != totalSize) {
                LogUtils.logDebug("FileReciverImp", "Total All not equas!!!");
                if (file.length() < fileSize) {
                    file.delete();
                }
                onDisconnect();
            }
        } catch (FileNotFoundException e) {
            if (listener != null) {
                listener.onErrorCode(1);
            }
            e.printStackTrace();
            LogUtils.logDebug("FileReciverImp", e.toString());
        } catch (ConnectException e) {
            if (listener != null) {
                listener.onErrorCode(3);
            }
            e.printStackTrace();
            LogUtils.logDebug("FileReciverImp", e.toString());
        } catch (SecurityException e) {
            // Raised among others by the folder checks in prepareTargetFile, createTargetFile and
            // getTempFile.
            if (listener != null) {
                listener.onErrorCode(4);
            }
            e.printStackTrace();
            LogUtils.logDebug("FileReciverImp", e.toString());
        } catch (IOException e) {
            // Reached only by IOExceptions other than FileNotFoundException and ConnectException,
            // which the earlier catches take first.
            if (listener != null) {
                listener.onErrorCode(6);
            }
            e.printStackTrace();
            LogUtils.logDebug("FileReciverImp", e.toString());

        } catch (Exception e) {
            if (listener != null) {
                listener.onErrorCode(6);
            }
            e.printStackTrace();
            LogUtils.logDebug("FileReciverImp", e.toString());
        } finally {
            // Runs on success and failure alike, closing whatever is still open.
            try {
                if (out != null) out.close();
                if (reader != null) reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Stops watching the last target, so deleting it later no longer calls onDisconnect.
            if (fileObserver != null) fileObserver.stopWatching();
            // Repeats the short-stream cleanup so exception paths also drop a partial file; if
            // onDisconnect already ran, task is null and the second call does nothing.
            if (totalReadCount != totalSize) {
                LogUtils.logDebug("FileReciverImp", "Total All not equas!!!");
                if (file != null && file.length() < fileSize) {
                    file.delete();
                }
                if (!stopped) onDisconnect();
            }

        }
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links, and appends a separator so
     * a sibling such as /a/bc is not taken as inside /a/b; the base itself does not count as
     * inside.
     */
    private static boolean isInsideBase(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.startsWith(prefix);
    }

    /**
     * Completion of the scan reaches the callback's onReset through ScanCompletedListener; nothing
     * is scanned without a context or path.
     */
    private void scanMediaFile(String path) {
        if (context != null && path != null) {
            MediaScannerConnection.scanFile(context, new String[]{path}, null, new ScanCompletedListener(FileReceiver.this));
        }

    }

    /**
     * Returns the named file in the hidden .reciver folder under OneKeyTransferTemp on external
     * storage, creating the folders and an empty file when it is absent; an existing file is
     * returned unchanged.
     */
    File getReceiveTempFile(final String name) throws IOException {
        File file = new File(
                Environment.getExternalStorageDirectory().getPath()
                        + File.separator
                        + "OneKeyTransferTemp"
                        + File.separator
                        + ".reciver");
        File retfile = new File(file, name);
        if (!retfile.exists()) {
            retfile.getParentFile().mkdirs();
            retfile.createNewFile();
        }
        return retfile;
    }


    /**
     * Only video files are inserted directly into the media store; every other file, and a video
     * whose insert returns null, goes to the media scanner instead.
     */
    private void insertMediaRecord(File file) throws IOException {

        ContentValues values = new ContentValues();
        String path = file.getAbsolutePath();
        String displayName = file.getName();
        String mimetype = FileTypeUtils.getMimeType(file);

        long size = file.length();
        long date = file.lastModified();
        values.put(MediaStore.MediaColumns.DATA, path);
        if (mimetype != null) {
            values.put(MediaStore.MediaColumns.MIME_TYPE,
                    mimetype);
            values.put(MediaStore.MediaColumns.DISPLAY_NAME,
                    displayName);
            values.put(MediaStore.MediaColumns.SIZE, size);
            // DATE_ADDED and DATE_MODIFIED take seconds, so the lastModified milliseconds are
            // divided by 1000, while DATE_TAKEN keeps milliseconds.
            values.put(MediaStore.MediaColumns.DATE_ADDED, date / 1000);
            values.put(MediaStore.MediaColumns.DATE_MODIFIED, date / 1000);
            values.put(MediaStore.Images.Media.DATE_TAKEN, date);

            if (mimetype.startsWith("video/")) {
                // The duration is read with the audio helper for videos too.
                long duration = FileTypeUtils.getAudioDuration(path);
                values.put(MediaStore.Video.VideoColumns.DURATION, duration);
                LogUtils.logDebug("FileReciverImp", "Video durication: " + duration);
            }
        }

        // Without a known MIME type only the path is set, and the file goes to the scanner.
        if (mimetype == null) {
            if (file.getName() != null) {
                scanMediaFile(path);
            }
        } else {
            if (mimetype.startsWith("image/")) {
                scanMediaFile(path);
            } else if (mimetype.startsWith("video/")) {
                Uri result = resolver.insert(MediaStore.Video.Media
                        .getContentUri("external"), values);
                if (result == null) {
                    scanMediaFile(path);
                    LogUtils.logWarningTimed("FileReciverImp add record failed");
                }
            } else if (mimetype.startsWith("audio/")) {
                scanMediaFile(path);
            } else {
                scanMediaFile(path);
            }
        }
    }

    /**
     * Removes media-store rows whose DATA column equals path; an empty or null path does nothing.
     */
    private void deleteMediaRecord(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }

        Uri uri = MediaStore.Files.getContentUri("external");
        String selection = MediaStore.MediaColumns.DATA + "=?";
        String[] selectionArgs = new String[]{path};

        ContentResolver resolver = context.getContentResolver();

        // A full database is logged and skipped, so target preparation continues even when the old
        // record stays.
        try {
            if (!StorageSwapUtil.isSdcardSwap()) {
                resolver.delete(uri, selection, selectionArgs);
            } else {
                // With swapped storage the delete may be unsupported; log it and go on
                try {
                    resolver.delete(uri, selection, selectionArgs);
                } catch (UnsupportedOperationException e) {
                    LogUtils.logError("ApkInstallTask", "Error, database is closed!!!");
                }
            }
        } catch (SQLiteFullException sfe) {
            LogUtils.logError("ApkInstallTask", "Error, database or disk is full!!!" + sfe);
        }

    }

    /**
     * Sums the sizes of manifest entries 0 through fileId, reopening and rereading the manifest on
     * every call. Example: entries of 100, 200 and 50 bytes give 100 for fileId 0 and 300 for
     * fileId 1. An entry that parses to null adds nothing.
     */
    public long countBytesUpTo(File file, int fileId) throws IOException {
        long filesize = 0;

        FileInputStream lFileInputStream = new FileInputStream(file);
        BufferedReader reader = new BufferedReader(new InputStreamReader(lFileInputStream));
        // The first line holds the type list; the file entries follow
        for (int i = 0; i <= fileId + 1; i++) {
            if (i == 0) {
                reader.readLine();
            } else {
                String line = reader.readLine();
                FileInfo info = JSON.parseObject(line, FileInfo.class);

                if (info != null) {
                    filesize += info.getSize();
                }
            }
        }
        lFileInputStream.close();
        reader.close();
        return filesize;
    }

    /**
     * Reads one manifest line and parses it as a FileInfo, returning null at end of file. While
     * infoCount is zero the line first read is the type list and is discarded; infoCount is never
     * reset, so this skip happens only once per FileReceiver.
     */
    public FileInfo readNextFileInfo(BufferedReader reader) throws IOException {

        String line = reader.readLine();
        FileInfo ret = null;
        if (line != null) {
            if (infoCount == 0) {
                line = reader.readLine();
                Log.d("FileReciverImp", "getNextFileInfo:--- " + line);
            }
            infoCount++;
            Log.d("FileReciverImp", "getNextFileInfo: " + line);
            ret = JSON.parseObject(line, FileInfo.class);
        }
        return ret;
    }


    /**
     * Returns the entry at typeIndex and advances it, so the type list must be in the order the
     * types appear among the file entries; asking past the end throws IndexOutOfBoundsException
     * from List.get.
     */
    public FileTypeInfo nextFileType(List<FileTypeInfo> fileTypes) {
        FileTypeInfo ret = fileTypes.get(typeIndex);
        typeIndex++;
        return ret;
    }

    /**
     * Creates an empty target file and starts a delete watch on it. Absolute paths under external
     * storage keep the sender's path, after checking that it stays inside storage; the backup files
     * of types 0–2 and 11 come from the sender's app-private folder and go by name into this app's
     * "onekey_transfer" folder, where the restore reads them.
     */
    public File prepareTargetFile(FileInfo info) throws IOException {
        File ret = null;
        File file;
        String lRoot = Environment.getExternalStorageDirectory().getPath();
        if (info != null) {
            // getTempFile does not create the file, so the FileOutputStream opened later in
            // receiveStream creates it.
            if (info.getType() == 7) {
                ret = getTempFile(info);
                fileObserver = new FileDeleteObserver(this, null, ret);
                fileObserver.startWatching();
            } else if (info.getPath().startsWith(lRoot)
                    || info.getType() == 0
                    || info.getType() == 1
                    || info.getType() == 2) {
                String fullPath = info.getPath();
                File base = Environment.getExternalStorageDirectory();
                if (info.getType() <= 2) {
                    base = context.getDir("onekey_transfer", Context.MODE_PRIVATE);
                    fullPath = new File(base, new File(fullPath).getName()).getPath();
                }
                file = new File(fullPath);
                // Rejects a path resolving outside its base, for example /sdcard/../data/x;
                // receiveStream reports the SecurityException as error code 4.
                if (!isInsideBase(base, file)) {
                    throw new SecurityException("Target outside storage: " + fullPath);
                }
                if (!file.exists()) {
                    File parent = new File(file.getParent());
                    // A plain file standing where the parent folder belongs is removed so mkdirs
                    // can create the folder.
                    if (parent.exists() && !parent.isDirectory()) {
                        parent.delete();
                    }

                    if (!parent.exists()) {
                        parent.mkdirs();
                    }

                } else {
                    // An existing file is replaced: it and its media-store row are removed before
                    // an empty file is created.
                    file.delete();
                    deleteMediaRecord(file.getPath());
                }

                file.createNewFile();
                ret = file;
                Log.d("FileReciverImp", "getNextFile: " + fullPath);
                fileObserver = new FileDeleteObserver(this, null, ret);
                fileObserver.startWatching();
            } else if (info.getType() < 8) {
                ret = createTargetFile(info);
                fileObserver = new FileDeleteObserver(this, null, ret);
                fileObserver.startWatching();
            } else if (info.getType() == 11) {
                File base = context.getDir("onekey_transfer", Context.MODE_PRIVATE);
                String fullpath = new File(base, new File(info.getPath()).getName()).getPath();
                file = new File(fullpath);
                if (!isInsideBase(base, file)) {
                    throw new SecurityException("Target outside storage: " + fullpath);
                }

                if (!file.exists()) {
                    File parent = new File(file.getParent());
                    if (parent.exists() && !parent.isDirectory()) {
                        parent.delete();
                    }

                    if (!parent.exists()) {
                        parent.mkdirs();
                    }
                } else {
                    file.delete();
                    deleteMediaRecord(fullpath);
                }

                file.createNewFile();
                ret = file;
                Log.d("FileReciverImp", "getNextFile: " + fullpath);
                fileObserver = new FileDeleteObserver(this, null, ret);
                fileObserver.startWatching();
            } else {
                // Type 8 and any other remaining type go to createTargetFile.
                ret = createTargetFile(info);
                fileObserver = new FileDeleteObserver(this, null, ret);
                fileObserver.startWatching();
            }
        }


        return ret;
    }

    /**
     * Parses only the manifest's first line, a JSON array of FileTypeInfo.
     */
    public List<FileTypeInfo> readFileTypes(File file) throws IOException {
        List<FileTypeInfo> typeList = null;
        FileInputStream fileStream = new FileInputStream(file);
        BufferedReader reader = new BufferedReader(new InputStreamReader(fileStream));
        String line = reader.readLine();
        typeList = JSON.parseArray(line, FileTypeInfo.class);

        Log.d("FileReciverImp", "getFileTypeInfo: " + typeList.toString());
        fileStream.close();
        reader.close();
        return typeList;
    }

    @Override
    public void onConnect() {
        // An AsyncTask runs only once, and onDisconnect clears task, so only the first call after
        // construction starts a receive.
        if (task != null) {
            Log.d("FileReciverImp", "startReciver: ");
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Example: type sizes 1500 and 500 give 2000, the byte count receiveStream must read for a
     * complete transfer.
     */
    public long totalSize(List<FileTypeInfo> fileTypes) {

        long totalAll = 0;
        for (FileTypeInfo ft : fileTypes) {
            totalAll = totalAll + ft.getSize();
        }

        return totalAll;
    }

    /**
     * Ensures the OneKeyTransferTemp folder exists, first removing a plain file of that name, and
     * returns the named file in it without creating it. A name resolving outside the folder, or
     * one whose canonical path cannot be resolved, raises SecurityException.
     */
    public File getTempFile(FileInfo info) {

        String lTempPath = Environment.getExternalStorageDirectory().getPath() + File.separator + "OneKeyTransferTemp";
        String lFileName = info.getName();

        File file = new File(lTempPath);
        if (file.exists() && !file.isDirectory()) {
            file.delete();
        }

        if (!file.exists()) {
            file.mkdirs();
        }

        File base = file;
        file = new File(lTempPath, lFileName);
        try {
            if (!isInsideBase(base, file)) {
                throw new SecurityException("Target outside temp folder: " + lFileName);
            }
        } catch (IOException e) {
            throw new SecurityException("Cannot resolve target: " + lFileName);
        }
        return file;
    }

    @Override
    public void onDisconnect() {
        LogUtils.logDebug("FileReciverImp", "stopReciver: ");
        // Closes the sockets and reports onPause only on the first call; with task null, later
        // calls such as the one from the finally block of receiveStream do nothing.
        if (task != null) {
            task.closeSockets();
            task = null;
            if (listener != null) {
                listener.onPause();
            }
        }
    }

    /**
     * Places the file in a subfolder of SDCardFile chosen by type 3 to 8; any other type uses
     * SDCardFile itself. A name resolving outside the folder throws SecurityException, and an
     * existing file is deleted with its media-store row before an empty one is created.
     */
    public File createTargetFile(FileInfo info) throws IOException {
        String path = Environment.getExternalStorageDirectory().getPath() + File.separator + "SDCardFile";
        if (info.getType() == 3) {
            path = path + "/Picture";
        } else if (info.getType() == 4) {
            path = path + "/music";
        } else if (info.getType() == 5) {
            path = path + "/video";
        } else if (info.getType() == 6) {
            path = path + "/document";
        } else if (info.getType() == 7) {
            path = path + "/app";
        } else if (info.getType() == 8) {
            path = path + "/setting";
        }

        String fileName = info.getName();
        File file = null;
        if (fileName != null) {
            file = new File(path, fileName);
            if (!isInsideBase(new File(path), file)) {
                throw new SecurityException("Target outside folder: " + fileName);
            }
        }

        if (!file.exists()) {
            file.getParentFile().mkdirs();
        }

        if (file.exists()) {
            file.delete();
            deleteMediaRecord(file.getAbsolutePath());
        }

        file.createNewFile();

        return file;
    }
}
