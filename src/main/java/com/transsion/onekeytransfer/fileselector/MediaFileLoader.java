/*
 * Loads pictures, audio, video and documents from MediaStore, and installed apps from a background
 * scan, then turns the results into lists grouped by folder or sorted by name. startQuery issues
 * four asynchronous queries with tokens 0 to 3 through QueryHandler and starts ScanThread for
 * token 4. Each finished source posts its token to the main looper, where handleLoadResult counts
 * and processes it. Cursors are shared in the cursors map, which QueryHandler, RequeryHandler,
 * UiDoneHandler and release lock on. counts and finishedCount track one round of five results
 * before onCountsChanged fires. Media changes reach RequeryHandler on a low-priority looper
 * thread; it refreshes the cursors and may post a delayed onDataChanged through uiHandler.
 */
package com.transsion.onekeytransfer.fileselector;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.transsion.onekeytransfer.R;
import com.transsion.onekeytransfer.backupandrestory.log.Logger;
import com.transsion.onekeytransfer.util.FileTypeUtils;
import com.transsion.onekeytransfer.util.ReflectHelper;
import com.transsion.onekeytransfer.widget.ListItemInfo;
import com.transsion.onekeytransfer.widget.ParentItemInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MediaFileLoader {

    /**
     * Folder groups built from token 1, stored by setParentInfos as type 4 and returned by
     * getParentInfos(4).
     */
    private ArrayList<ParentItemInfo> musicInfos;

    /**
     * Folder groups built from token 2, stored as type 5.
     */
    private ArrayList<ParentItemInfo> videoInfos;

    /**
     * Folder groups built from token 0, stored as type 3.
     */
    private ArrayList<ParentItemInfo> pictureInfos;

    /**
     * Assigned by ScanThread on its own thread; handleLoadResult reads it when that thread posts
     * token 4.
     */
    ArrayList<ListItemInfo> appInfos;

    /**
     * Flat list built from token 3, sorted by file name and returned by getListItems(6).
     */
    private ArrayList<ListItemInfo> documentInfos;

    /**
     * Must be set through setCallback before a round of five finishes, because processType calls
     * onCountsChanged on it without a null check.
     */
    LoadCallback callback;
    /**
     * The latest app scan; release interrupts it if it is still running.
     */
    private ScanThread scanThread;
    /**
     * Shared ItemStateManager instance, initialised with the application context in the
     * constructor.
     */
    private ItemStateManager itemStore;
    /**
     * Issues the asynchronous queries for tokens 0 to 3. It is created in the constructor, so its
     * completion callbacks run on the constructing thread's looper.
     */
    private QueryHandler queryHandler;
    /**
     * Looper of the low-priority thread started by initHandlers; RequeryHandler runs on it.
     */
    private Looper looper;

    // The candidate project columns for AsyncQueryHandler
    public static String[] PROJECTION_BASIC = new String[]{
            MediaStore.MediaColumns._ID,
            MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.DATE_MODIFIED,
            MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.MIME_TYPE,
    };

    /**
     * Keeps the column order of PROJECTION_BASIC and appends IS_DRM, so the fixed column indexes
     * read in processType stay valid for audio rows.
     */
    public static String[] PROJECTION_AUDIO = new String[]{
            MediaStore.MediaColumns._ID,
            MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.DATE_MODIFIED,
            MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.Audio.AudioColumns.IS_DRM,
    };

    /**
     * Holds the latest cursor for each token. QueryHandler replaces and closes entries, and
     * RequeryHandler requeries them.
     */
    @SuppressLint("UseSparseArrays")
    final HashMap<Integer, Cursor> cursors = new HashMap<Integer, Cursor>();

    /**
     * Created by initHandlers. MediaChangeObserver posts message 2 to it to trigger a requery.
     */
    Handler requeryHandler = null;
    /**
     * Built in the field initialiser, so its Handler binds to the looper of the thread that
     * constructs the loader. RequeryHandler registers it on cursors it re-creates.
     */
    MediaChangeObserver observer = new MediaChangeObserver(this);

    /**
     * Item count for each token 0 to 4. handleLoadResult first sets it from the cursor row count,
     * then processType replaces it with the filtered count; the same array is passed to
     * onCountsChanged each time.
     */
    private int[] counts = new int[5];
    /**
     * Reaches 5 once each token has been processed, and only then is onCountsChanged fired.
     * startQuery resets it; requeries push it past 5.
     */
    private int finishedCount = 0;
    /**
     * Handles message 1, the debounced onDataChanged, on the thread that created the loader.
     */
    final Handler uiHandler = new UiDoneHandler(this);
    /**
     * Delivers each finished token to handleLoadResult on the main thread.
     */
    Handler loadHandler = new MainLooperHandler(this, Looper.getMainLooper());
    Context context;

    private static final Object SYNC_LOCK = new Object();

    /**
     * Must run on a thread that has a Looper, because QueryHandler, uiHandler and the observer's
     * Handler are created without an explicit looper. It also starts the requery thread through
     * initHandlers.
     */
    public MediaFileLoader(Context context) {
        this.context = context;
        itemStore = ItemStateManager.getInstance();
        itemStore.init(context.getApplicationContext());
        queryHandler = new QueryHandler(this, context.getApplicationContext().getContentResolver());
        initHandlers();
    }

    /**
     * Copies the folder groups into a list in HashMap iteration order, which is unspecified. It
     * returns null for an empty map, so setParentInfos leaves the previous list in place.
     */
    private ArrayList<ParentItemInfo> buildParentList(
            HashMap<String, ParentItemInfo> itemMap) {
        ArrayList<ParentItemInfo> infos = null;
        if (itemMap.size() == 0) {
            return null;
        }

        infos = new ArrayList<>();
        for (Map.Entry<String, ParentItemInfo> mapEntry : itemMap.entrySet()) {
            infos.add(mapEntry.getValue());

        }
        return infos;
    }

    /**
     * Runs on the main thread for each token posted by QueryHandler, ScanThread or RequeryHandler.
     * It first records a provisional count: the apps list size, the cursor's row count, or 0 when
     * there is no cursor. processType then builds the lists. Types outside 0 to 4 only close their
     * cursor.
     */
    final void handleLoadResult(int type) {
        Cursor cursor = null;
        if (type == 4) {
            counts[type] = appInfos.size();
        } else {
            cursor = cursors.get(type);
            if (null == cursor) {
                Logger.logDebug("onekey_transferLoadingWorker", "initData token " + type + "cursor==null");
                counts[type] = 0;
            } else {
                counts[type] = cursor.getCount();
            }
            Logger.logDebug("onekey_transferLoadingWorker", "initData token " + type + "counts: " + counts[type]);
        }
        switch (type) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                try {
                    processType(type);
                } catch (Exception e) {
                    // If processing throws, the same query is run synchronously and the fresh
                    // cursor is stored for the token; that cursor is not processed here.
                    QueryParams params = buildQuery(type);
                    Cursor freshCursor = context.getApplicationContext().getContentResolver().query(
                            params.uri,
                            params.projection,
                            params.selection,
                            params.selectionArgs, params.sortOrder);
                    if (null != freshCursor) {
                        cursors.put(type, freshCursor);
                    }
                } finally {
                    // The cursor read at the start is closed whether processing succeeded or not.
                    if (null != cursor) {
                        cursor.close();
                    }
                }
                break;
            default:
                if (null != cursor) {
                    cursor.close();
                }
                break;

        }

    }

    /**
     * Tokens 0-2 are grouped by folder name and token 3 becomes a flat list sorted by name. Rows
     * without a path and files whose on-disk length is zero or below are skipped, so counts can be
     * lower than the cursor row count.
     */
    private void processType(int type) {
        Logger.logDebug("onekey_transferLoadingWorker", "come in type : " + type);
        // Apps need no cursor work; the list from ScanThread is used as it is and only the round
        // counter advances.
        if (type == 4) {
            finishedCount++;
            Logger.logDebug("onekey_transferLoadingWorker", "mAppinfos: " + appInfos.toString());
        } else if (type == 3) {
            Logger.logDebug("onekey_transferLoadingWorker", "Documents type: " + type);
            finishedCount++;
            // A fresh list replaces the previous one, so lists handed out earlier by getListItems
            // keep their old contents.
            documentInfos = new ArrayList<>();
            ListItemInfo aInfo;
            Cursor cursor = cursors.get(type);
            if (cursor != null && cursor.moveToFirst()) {
                long id;
                String path;
                File file;
                long length;
                String fileName;
                Uri fileUri;
                while (!cursor.isAfterLast()) {
                    id = cursor.getLong(0);
                    // Column 3 is DATA in both projections. A row without a path is skipped
                    // like an empty file.
                    path = cursor.getString(3);
                    if (path == null) {
                        cursor.moveToNext();
                        continue;
                    }
                    file = new File(path);
                    length = file.length();
                    fileName = file.getName();
                    fileUri = Uri.fromFile(file);
                    if (length > 0) {
                        aInfo = new ListItemInfo(id, path, length, fileName, fileUri);
                        documentInfos.add(aInfo);
                    }

                    cursor.moveToNext();
                }
            }
            // Counts only the files kept. For example, a cursor with 10 rows that include 2 empty
            // files gives 8.
            counts[type] = documentInfos.size();
            if (cursor != null) {
                cursor.close();
            }
            // Sorting happens after counting and uses NameComparator, which is case-sensitive.
            Collections.sort(documentInfos, new NameComparator(this));

        } else {
            // Groups are keyed by the parent folder's name only, so /a/Camera/x.jpg and
            // /b/Camera/y.jpg land in one group.
            HashMap<String/* folder name */, ParentItemInfo> tempListMap = new HashMap<>();
            Cursor cursor = cursors.get(type);
            Logger.logDebug("onekey_transferLoadingWorker", "type" + type + "  others ");
            int mediaTotalCount = 0;
            // When the cursor is missing or empty, this block is skipped, and the earlier list and
            // the count from handleLoadResult stand.
            if (cursor != null && cursor.moveToFirst()) {
                long id;
                String path;
                String containingFolder;
                String name = null;
                File file;
                long length;
                while (!cursor.isAfterLast()) {
                    id = cursor.getLong(0);
                    path = cursor.getString(3);
                    if (path == null) {
                        cursor.moveToNext();
                        continue;
                    }
                    file = new File(path);
                    containingFolder = file.getParentFile().getName();
                    length = file.length();

                    if (length <= 0) {
                        Logger.logDebug("onekey_transferLoadingWorker", "file.length()" + file.length()
                                + " file.getAbsolutePath() " + file.getAbsolutePath());
                        cursor.moveToNext();
                        continue;
                    }
                    mediaTotalCount++;

                    Uri fileUri = Uri.fromFile(file);
                    name = file.getName();
                    String extension = FileTypeUtils.getExtension(name);
                    ListItemInfo aInfo = new ListItemInfo(id, path, length, name, fileUri);
                    aInfo.extentionName = extension;
                    if (!tempListMap.containsKey(containingFolder)) {
                        // The group keeps the path of its first file. Rows come newest
                        // DATE_MODIFIED first, so that is the most recent kept file in the folder.
                        ParentItemInfo parentItemInfo = new ParentItemInfo(containingFolder, path);
                        parentItemInfo.listItemInfos.add(aInfo);
                        tempListMap.put(containingFolder, parentItemInfo);
                    } else {
                        tempListMap.get(containingFolder).listItemInfos.add(aInfo);
                    }
                    cursor.moveToNext();
                }

                // type + 3 maps tokens 0, 1 and 2 to list types 3 (pictures), 4 (music) and 5
                // (video).
                setParentInfos(type + 3, buildParentList(tempListMap));
                counts[type] = mediaTotalCount;
            }
            finishedCount++;
            if (cursor != null) {
                cursor.close();
            }
        }
        // Uses ==, so once a round passes five, onCountsChanged does not fire again until
        // startQuery resets the counter.
        if (finishedCount == 5) {
            Logger.logDebug("onekey_transferLoadingWorker", "work: " + counts[0] + "_ " + counts[1] + "_" + counts[2] + "_" + counts[3]);
            callback.onCountsChanged(counts);
        }
        Logger.logDebug("onekey_transferLoadingWorker", "type" + type + "  initMedias: end ");
    }

    /**
     * Builds the MediaStore query for a token. An unknown token returns params with only the
     * default sort order set.
     */
    final QueryParams buildQuery(int token) {
        QueryParams params = new QueryParams(this);

        if (token == 4) {
            params.uri = MediaStore.Files.getContentUri("external");
            params.projection = PROJECTION_BASIC;
            // Apps are found by path suffix alone, without the size filter the other tokens use.
            params.selection = MediaStore.MediaColumns.DATA + " like '%.apk'";
            params.selectionArgs = null;
        } else if (token == 0) {//picture
            String selection = MediaStore.MediaColumns.SIZE + " > ?";
            params.uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            params.projection = PROJECTION_BASIC;
            params.selection = selection;
            // Here the size > 0 limit is bound as an argument, while the audio and document
            // selections write it inline.
            params.selectionArgs = new String[]{"0",};

        } else if (token == 2) {//video
            String selection = MediaStore.MediaColumns.SIZE + " > ?";
            params.uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            params.projection = PROJECTION_BASIC;
            params.selection = selection;
            params.selectionArgs = new String[]{"0",};
        } else if (token == 1) {
            // <music, ringtone, audio>
            StringBuilder builder = new StringBuilder();
            // When the reflected IS_RECORD column name is available, recordings are included
            // alongside music: (is_music=1 or that column=1) and size > 0.
            if (!TextUtils.isEmpty(ReflectHelper.getAudioColumnValue("IS_RECORD"))) {
                builder.append(" ( " + MediaStore.Audio.Media.IS_MUSIC + "=1");
                builder.append(" or " + ReflectHelper.getAudioColumnValue("IS_RECORD") + "=1 ) ");
                builder.append(" and " + MediaStore.MediaColumns.SIZE + " > 0 ");
            } else {
                builder.append(MediaStore.Audio.Media.IS_MUSIC + "=1");
                builder.append(" and " + MediaStore.MediaColumns.SIZE + " > 0 ");
            }
            params.uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            params.projection = PROJECTION_AUDIO;
            params.selection = builder.toString();
            params.selectionArgs = null;
        } else if (token == 3) {
            StringBuilder selection = new StringBuilder();
            // <Documents>
            String[] extensionList = context.getResources().getStringArray(R.array.document_type_array);
            int length = extensionList.length;
            // For the extensions doc and pdf, the loop yields " ( _data like '%.doc' OR _data like
            // '%.pdf' ) ", and then " and _size > 0" is appended.
            for (int i = 0; i < length; ++i) {
                if (i == 0) {
                    selection.append(" ( ").append(MediaStore.Files.FileColumns.DATA).append(" like '%.").append(extensionList[i]).append("'");
                } else {
                    selection.append(MediaStore.Files.FileColumns.DATA).append(" like '%.").append(extensionList[i]).append("'");
                }
                if ((i != length - 1)) {
                    selection.append(" OR ");
                } else {
                    selection.append(" ) ");
                }
            }
            selection.append(" and ").append(MediaStore.MediaColumns.SIZE).append(" > 0");
            params.uri = MediaStore.Files.getContentUri("external");
            params.selection = selection.toString();
            params.selectionArgs = null;
            params.projection = PROJECTION_BASIC;
        }

        return params;
    }

    /**
     * Takes list types 3 to 5, not query tokens. Returns null until a non-empty result has been
     * stored for that type.
     */
    public ArrayList<ParentItemInfo> getParentInfos(int type) {
        switch (type) {
            case 3:
                return pictureInfos;
            case 4:
                return musicInfos;
            case 5:
                return videoInfos;
            default:
                return null;
        }
    }

    /**
     * Empties the lists in place rather than dropping them, so any caller holding a returned list
     * sees it emptied.
     */
    public void clearAll() {
        if (pictureInfos != null) {
            pictureInfos.clear();
        }
        if (musicInfos != null) {
            musicInfos.clear();
        }
        if (videoInfos != null) {
            videoInfos.clear();
        }
        if (appInfos != null) {
            appInfos.clear();
        }
        if (documentInfos != null) {
            documentInfos.clear();
        }
    }

    /**
     * Ignores null lists and types other than 3 to 5.
     */
    public void setParentInfos(int type, ArrayList<ParentItemInfo> list) {
        if (null != list) {
            switch (type) {
                case 3:
                    Logger.logDebug("onekey_transferLoadingWorker", "setInfos:RESULT_PICTURE size " + list.size());
                    pictureInfos = list;
                    break;
                case 4:
                    Logger.logDebug("onekey_transferLoadingWorker", "setInfos:MUSIC size " + list.size());
                    musicInfos = list;
                    break;
                case 5:
                    Logger.logDebug("onekey_transferLoadingWorker", "setInfos:RESULT_VIDEO size " + list.size());
                    videoInfos = list;
                    break;

            }
        }
    }

    public void setCallback(LoadCallback callback) {
        this.callback = callback;
    }


    /**
     * Get items info of list according to the given type.
     */
    public ArrayList<ListItemInfo> getListItems(int type) {
        // Types 6 (documents) and 7 (apps) continue the numbering after the folder-grouped types 3
        // to 5.
        switch (type) {
            case 6:
                return documentInfos;
            case 7:
                return appInfos;
            default:
                return null;
        }
    }

    /**
     * Locking on the class object serialises looper creation across instances. looper is per
     * instance, though, so each loader starts its own thread when its looper is null.
     */
    public void initHandlers() {
        synchronized (MediaFileLoader.class) {
            if (null == looper) {
                // Start a thread to queue the requery tasks.
                HandlerThread handlerThread =
                        new HandlerThread("update_contact-thread",
                                Process.THREAD_PRIORITY_LOWEST);
                handlerThread.start();
                looper = handlerThread.getLooper();
            }
        }
        if (null == requeryHandler) {
            // Created only when absent, so repeated calls keep the existing handler.
            requeryHandler = new RequeryHandler(this, looper);
        }
    }

    /**
     * Tokens 0-3 are queried asynchronously and apps are scanned on a separate thread. Each call
     * starts a new round of five.
     */
    public void startQuery() {
        // Reset before any result of this round can arrive, so this round's five results bring the
        // counter to exactly 5.
        finishedCount = 0;
        // load file info by types.
        for (int token = 0; token < 4;
             token++) {
            Logger.logDebug("onekey_transferLoadingWorker", "Type: " + token);
            QueryParams params = buildQuery(token);
            queryHandler.startQuery(token, null, params.uri, params.projection,
                    params.selection, params.selectionArgs, params.sortOrder);
        }
        // A new ScanThread is made for each call; the previous reference is overwritten without
        // being stopped.
        scanThread = new ScanThread(this);
        scanThread.start();
    }

    /**
     * Closes and drops every cursor under the map lock, cancels a pending UI refresh and requery,
     * stops the requery looper, interrupts a running app scan, and then clears the lists.
     */
    public void release() {
        synchronized (cursors) {
            for (Integer token : cursors.keySet()) {
                cursors.get(token).close();
            }
            cursors.clear();
        }
        if (uiHandler.hasMessages(1)) {
            uiHandler.removeMessages(1);
        }
        if (requeryHandler.hasMessages(2)) {
            requeryHandler.removeMessages(2);
            requeryHandler = null;
        }
        if (looper != null) {
            // Quitting discards any messages still queued on the requery thread.
            looper.quit();
            looper = null;
        }
        if (scanThread != null && scanThread.isAlive()) {
            scanThread.interrupt();
        }
        clearAll();
    }


}
