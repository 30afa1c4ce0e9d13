/*
 * Wraps record.db so that transfer records in the record_info table can be inserted, updated,
 * deleted and listed. openDatabase must succeed before any other call has effect. While the
 * database field is null, the write methods do nothing and return -1 or null, and queryAllRecords
 * returns null. closeDatabase resets the field, so each open and close pair marks one working
 * session. InstallReceiver uses this pattern with a fresh manager for each install result.
 */
package com.transsion.onekeytransfer.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;
import android.util.Log;

import com.transsion.onekeytransfer.backupandrestory.log.Logger;
import com.transsion.onekeytransfer.backupandrestory.model.FeaturePhone.FeatureInfo;

public class RecordDatabaseManager {
    private RecordDatabaseHelper dbHelper;
    private SQLiteDatabase database;

    public RecordDatabaseManager(Context context){
        // Schema version 1 and the default cursor factory. The helper gets a reference to this
        // manager as its owner.
        dbHelper = new RecordDatabaseHelper(this, context, "record.db", null,1);
    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, which is -1 on an insert error. It also
     * returns -1 when the database has not been opened.
     */
    public long insertRecord(FeatureInfo featureInfo){
        Logger.logDebug("onekey_transferDataBaseManager", "insert record");
        long index = -1;
        if(database!=null){
            ContentValues values = new ContentValues();
            values.put("file_counts",featureInfo.count);
            values.put("name",featureInfo.name);
            values.put("file_path",featureInfo.filePath);
            values.put("file_size",featureInfo.fileSiez);
            values.put("file_type",featureInfo.type);
            values.put("install_type",featureInfo.installType);
            values.put("app_icon_path", featureInfo.appIconPath);
            values.put("package_name", featureInfo.packageName);
            index = database.insert("record_info",null,values);
        }
        return index;
    }

    /**
     * 打开可写数据库
     */
    public void openDatabase() {
        try {
            // This may create the table on first use or run the helper's drop-and-recreate
            // upgrade. On failure the field keeps its previous value, so later calls may be
            // skipped without notice.
            database = dbHelper.getWritableDatabase();
        }catch (SQLiteException e){
            Logger.logDebug("onekey_transferDataBaseManager", "sqlite "+e.toString());
            e.printStackTrace();
        }
    }

    /**
     * 根据 db Id 删除对应的记录
     */
    public void deleteRecord(int dbId){
        Logger.logDebug("onekey_transferDataBaseManager","delete id="+dbId);
        if(database!=null){
            String whereClause = "_id = ?";
            String[] whereArgs ={String.valueOf(dbId)};
            // The id is bound as a string argument. If no row has that id, nothing is deleted and
            // no error is raised.
            database.delete("record_info", whereClause, whereArgs);
        }
    }

    /**
     * 根据db Id 更新某条记录的安装信息
     */
    public void updateInstallType(int id, int newinstallType){
        Logger.logDebug("onekey_transferDataBaseManager","update id="+id+"  installType="+newinstallType);
        if(database!=null){
            ContentValues values = new ContentValues();
            values.put("install_type",newinstallType);
            String whereClause = "_id = ? ";
            String[] whereArgs = {String.valueOf(id)};
            database.update("record_info", values, whereClause, whereArgs);
        }
    }

    /**
     * Updates every row whose name matches, so duplicate names all change together. There is no
     * log line here, unlike the id-based update.
     */
    public void updateInstallTypeByName(String name, int newinstallType){
        if(database!=null){
            ContentValues values = new ContentValues();
            values.put("install_type",newinstallType);
            String whereClause = "name = ? ";
            String[] whereArgs = {name};
            database.update("record_info", values, whereClause, whereArgs);
        }
    }

    /**
     * Updates the existing row that has the same key, or inserts a new one. The return value is
     * the count of updated rows in the update branch, the new row id in the insert branch, and -1
     * when the database is closed. For example, type 0 with name "a.jpg" matching row 5 rewrites
     * row 5 and returns 1. Type 3, or a null name or package, always inserts.
     */
    public long insertOrUpdateRecord(FeatureInfo featureInfo){
        Logger.logDebug("onekey_transferDataBaseManager","insertOrUpdate record");
        long result = -1;
        if(database!=null){
            Cursor cursor = null;
            // 类型 0、2 按名称查找已有记录，类型 7 按包名查找
            if((featureInfo.type==0
                    ||featureInfo.type==2)
                    &&featureInfo.name!=null){
                cursor = database.query("record_info", null, "name = ?", new String[]{featureInfo.name}, null,null,null);
            }else if(featureInfo.type==7&&featureInfo.packageName!=null){
                cursor = database.query("record_info", null, "package_name = ?", new String[]{featureInfo.packageName}, null,null,null);
            }

            ContentValues values = new ContentValues();
            values.put("file_counts",featureInfo.count);
            values.put("name",featureInfo.name);
            values.put("file_path",featureInfo.filePath);
            values.put("file_size",featureInfo.fileSiez);
            values.put("file_type",featureInfo.type);
            values.put("install_type",featureInfo.installType);
            values.put("app_icon_path", featureInfo.appIconPath);
            values.put("package_name", featureInfo.packageName);

            // Only the first matching row is updated; any other duplicates stay untouched.
            if(cursor!=null&&cursor.moveToFirst()){
                Logger.logDebug("onekey_transferDataBaseManager", "update record "+cursor.getString(cursor.getColumnIndexOrThrow("_id")));
                int index = cursor.getColumnIndexOrThrow("_id");
                String id = cursor.getString(index);
                // The cursor is closed before the update because its id value has already been
                // read.
                cursor.close();
                result = database.update("record_info", values, "_id = ?", new String[]{id});
            }else{
                // A lookup that found no row still leaves an open cursor, which must be closed
                // here.
                if(cursor!=null&&!cursor.isClosed()){
                    cursor.close();
                }
                result = insertRecord(featureInfo);
            }
        }
        return result;
    }

    /**
     * Sets install_type on every row with this package name. It then returns the name of the
     * lowest-_id row with that package, or null when the package is empty, the database is closed
     * or no row matches.
     */
    public String updateInstallTypeByPackage(String packageName, int newinstallType){
        String name = null;
        if(!TextUtils.isEmpty(packageName)){
            if(database!=null){
                ContentValues values = new ContentValues();
                values.put("install_type",newinstallType);
                String whereClause = "package_name = ? ";
                String[] whereArgs = {packageName};
                database.update("record_info", values, whereClause, whereArgs);
                Cursor cursor = queryAllRecords();
                if(cursor!=null&&cursor.moveToFirst()){
                    // moveToFirst has already placed the cursor, so the loop reads first and then
                    // advances. It runs at most getCount times and ends at the first match.
                    for(int i=0; i<cursor.getCount(); i++){
                        String pkg = cursor.getString(cursor.getColumnIndexOrThrow("package_name"));
                        if(pkg!=null&&pkg.equals(packageName)){
                            name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                            break;
                        }else{
                            cursor.moveToNext();
                        }
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return name;
    }
    /**
     * 关闭数据库
     */
    public void closeDatabase(){
        if(database!=null){
            database.close();
            // Clearing the field makes later calls skip their work until openDatabase is called
            // again.
            database = null;
        }
    }
    /**
     * 查询所有信息
     */
    public Cursor queryAllRecords() {
        Cursor allRecords = null;
        try {
            // Rows come back in insertion order. If the database was never opened, the resulting
            // exception is logged and null is returned. The caller must close a non-null cursor.
            allRecords = database.query("record_info", null, null, null, null, null, "_id ASC");
        } catch (Exception e) {
            Log.e("onekey_transferDataBaseManager", "Exception: " + e.toString());
        }
        return allRecords;
    }

}
