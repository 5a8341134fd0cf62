/*
 * Wraps one writable SQLite connection in a process-wide singleton and exposes typed reads and
 * writes over the AppDetails, CompressedAppDetails, Shortcut, TopFiveApps and Images tables. Each
 * query method calls openDatabase before it touches the shared connection and closeDatabase in a
 * finally block, builds SQL with ? placeholders or ContentValues, and usually catches exceptions
 * so that it can return a default value. The mark methods write CompressedStatus codes into
 * AppDetails, and the status filters in the read methods select on those codes.
 * CompressedAppDetails keeps install_status and uninstall_status pairs, which
 * getCompressedAppState sorts into lists. Most query methods are synchronized, so calls through
 * the one instance run one after another.
 */
package com.velleto.apps;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.velleto.model.AppCollection;
import com.velleto.model.AppMeta;
import com.velleto.model.FilterOption;
import com.velleto.model.StorageSizes;
import com.velleto.uninstall.activities.AppInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class DatabaseHelper {
    /**
     * Holds the single shared helper; it is created on the first getInstance call and reused after
     * that.
     */
    private static DatabaseHelper instance;
    /**
     * Opened once by the constructor and used by every query method; it is never reassigned or
     * closed here.
     */
    SQLiteDatabase database;
    /**
     * Static, so the open helper obtained by the constructor is shared at class level alongside
     * the singleton.
     */
    private static AppDatabaseOpenHelper helper;

    private DatabaseHelper(Context applicationContext) {
        // getWritableDatabase opens the database, and creates or upgrades it through the open
        // helper if needed, so the first getInstance call can take time and can throw.
        helper = AppDatabaseOpenHelper.getInstance(applicationContext);
        database = helper.getWritableDatabase();
    }

    /**
     * Only the context from the first call is used to build the instance; contexts passed on later
     * calls are ignored.
     */
    public static DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context);
        }
        return instance;
    }

    /**
     * Matches on the display name rather than the package name, so it returns true if any row with
     * this AppName has CompressedStatus 1. It returns false when no row matches or when the query
     * throws.
     */
    public boolean hasCompressedApp(String appName) {
        boolean result = false;
        String selectQuery1 = "SELECT  * FROM AppDetails where AppName=? and CompressedStatus=1";
        Log.d("DatabaseHandler", selectQuery1);
        try {
            openDatabase();
            Cursor cursor = database.rawQuery(selectQuery1, new String[]{appName});
            if (cursor.getCount() > 0) {
                cursor.close();
                return true;
            } else {
                cursor.close();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            // closeDatabase runs even after the early return from inside the try block.
            closeDatabase();
        }
        return result;
    }

    /**
     * Collects the PkgName column into a set, so duplicate package rows collapse into one entry.
     * It returns an empty set for an empty table or when the query fails.
     */
    public synchronized HashSet<String> getAllPackageNames() {
        HashSet<String> list = new HashSet<>();
        Cursor cursor = null;
        String selectQuery = "SELECT PkgName FROM AppDetails";

        try {
            openDatabase();
            cursor = database.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    Log.d("hashset", "listAllPackageInDB: " + cursor.getString(0));
                    list.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return list;
    }

    /**
     * Returns true only when no AppDetails row has CompressedStatus 1. It returns false both when
     * such rows exist and when the query throws, so a false result does not prove that compressed
     * apps are present.
     */
    public synchronized boolean isCompressedTableEmpty() {
        boolean result = false;
        List<AppInfo> list = new ArrayList<AppInfo>();
        String selectQuery1 = "SELECT  * FROM AppDetails WHERE CompressedStatus = 1"; // get all compressed apps
        try {
            openDatabase();
            Cursor cursor1Count = database.rawQuery(selectQuery1, null); // get all compressed app
            if (cursor1Count.getCount() == 0) {
                Log.d("ALARM_RECEIVER", "COUNT_IN_DB_IS_ZERO");
                cursor1Count.close();
                return true;
            } else {
                Log.d("ALARM_RECEIVER", "COUNT_IN_DB_IS_NOT_ZERO");
                cursor1Count.close();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return result;
    }

    // The connection is opened once in the constructor and kept; nothing to do here.
    public void openDatabase() throws SQLException {
    }

    /**
     * SUM(ApkSize)+SUM(CodeSize) yields a single row, so the loop runs once. For example, ApkSize
     * values 10 and 20 with CodeSize values 5 and 5 give "40". On an empty table SQLite's SUM
     * yields NULL, so getString returns null. The "0" default survives only when the query throws.
     */
    public synchronized String getTotalAppSize() {
        String result = "0";
        String selectQuery = "SELECT  SUM(ApkSize)+SUM(CodeSize) ";
        String selectQuery1 = selectQuery + " FROM AppDetails";
        Log.d("AppDBHelper", "SELECT data from db" + selectQuery1);
        try {
            openDatabase();
            Cursor cursor = database.rawQuery(selectQuery1, null);
            if (cursor.moveToFirst()) {
                do {
                    // Reads the sum as text; callers must parse it themselves.
                    result = cursor.getString(0);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            closeDatabase();
        }
        return result;
    }

    /**
     * Works like getTotalAppSize but sums only CacheSize. An empty table yields a null string, and
     * a failing query leaves the "0" default.
     */
    public synchronized String getTotalCacheSize() {
        String result = "0";
        String selectQuery = "SELECT  SUM(CacheSize) ";
        String selectQuery1 = selectQuery + " FROM AppDetails";
        Log.d("AppDBHelper", "SELECT data from db" + selectQuery1);
        try {
            openDatabase();
            Cursor cursor = database.rawQuery(selectQuery1, null);
            if (cursor.moveToFirst()) {
                do {
                    result = cursor.getString(0);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            closeDatabase();
        }
        return result;
    }

    /**
     * Counts the AppDetails rows whose CompressedStatus equals the literal '-1'. The count stays 0
     * when the query throws.
     */
    public int getCompressedCount() {
        String selectQuery = "SELECT  * FROM AppDetails where CompressedStatus='-1'";
        Log.d("DatabaseHandler", selectQuery);
        int count = 0;
        try {
            openDatabase();
            Cursor cursor = database.rawQuery(selectQuery, null);
            count = cursor.getCount();
            cursor.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            closeDatabase();
        }
        return count;
    }


    /**
     * Overwrites only DataSize and CacheSize on every row with this package. It returns true only
     * when at least one row changed.
     */
    public boolean updateSizes(long datasize, long cacheSize, String pkgName) {
        boolean result = false;
        ContentValues values = new ContentValues();
        values.put("DataSize", datasize);
        values.put("CacheSize", cacheSize);
        // Stays -1 if update throws, so a failure and a missing package both give false below.
        int returnValue = -1;
        try {
            openDatabase();
            returnValue = database.update(
                    "AppDetails",
                    values,
                    "PkgName=?",
                    new String[]{pkgName});
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            closeDatabase();
        }

        if (returnValue > 0) {
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Rewrites the name, sizes, ModifiedDate and CompressedStatus of rows matching the package.
     * PriorityScore, Time, Category, Extract and the two count columns keep their stored values.
     * If no row matches, nothing is written and no insert takes place.
     */
    public synchronized void updateApp(final AppInfo app) {
        ContentValues values = new ContentValues();
        values.put("AppName", app.getAppName());
        values.put("PkgName", app.getPkgName());
        values.put("ApkSize", app.getApkSize());
        values.put("CodeSize", app.getCodeSize());
        values.put("CacheSize", app.getCacheSize());
        values.put("DataSize", app.getDataSize());
        values.put("ModifiedDate", app.getModifiedDate());
        values.put("CompressedStatus", app.getCompressedStatus());

        try {
            openDatabase();
            database.update(
                    "AppDetails",
                    values,
                    "PkgName=?",
                    new String[]{app.getPkgName()});

            Log.d("UpdateDB", "Here");

        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    /**
     * Applies caller-built values to CompressedAppDetails rows with this package. It returns the
     * number of rows changed: 0 when none match and -1 when the update throws.
     */
    public synchronized int updateCompressedApp(ContentValues values, String pkgName) {
        int returnValue = -1;
        try {
            openDatabase();
            returnValue = database.update(
                    "CompressedAppDetails",
                    values,
                    "PkgName=?",
                    new String[]{pkgName});

            Log.e("AccessibilityY", returnValue + " update " + pkgName);

        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            closeDatabase();
        }
        return returnValue;
    }

    /**
     * Writes a full AppDetails row from the AppInfo getters. The row id returned by insert, which
     * is -1 when the insert fails, is discarded, so the caller cannot tell whether the row was
     * added.
     */
    public synchronized void insertApp(final AppInfo app) {
        Log.d("YourReceiver", "new package added " + app.getPkgName());
        ContentValues values = new ContentValues();
        values.put("AppName", app.getAppName());
        values.put("PkgName", app.getPkgName());
        values.put("ApkSize", app.getApkSize());
        values.put("CodeSize", app.getCodeSize());
        values.put("CacheSize", app.getCacheSize());
        values.put("DataSize", app.getDataSize());
        values.put("PriorityScore", app.getPriorityScore());
        values.put("Time", app.getTime());
        values.put("Category", app.getCategory());
        values.put("ModifiedDate", app.getModifiedDate());
        values.put("Extract", app.getExtract());
        values.put("CompressedStatus", app.getCompressedStatus());
        values.put("CompressedCount", app.getCompressedCount());
        values.put("UncompressedCount", app.getUncompressedCount());
        try {
            openDatabase();
            database.insert("AppDetails", null, values);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    /**
     * Adds a CompressedAppDetails row with the folder and the two status values. DummyAppPath is
     * not set here. The method returns true whatever happens; the row id, -1 on failure, only goes
     * to the log.
     */
    public synchronized boolean insertCompressedApp(final AppMeta app) {
        ContentValues values = new ContentValues();
        values.put("AppName", app.getAppName());
        values.put("PkgName", app.getPkgName());
        values.put("folder", app.getFolder());
        values.put("install_status", app.getInstallStatus());
        values.put("uninstall_status", app.getUninstallStatus());
        try {
            openDatabase();
            long id = database.insert("CompressedAppDetails", null, values);
            Log.e("AccessibilityY", "inserted " + app.getPkgName() + " " + id);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            closeDatabase();
        }
        return true;
    }


    /**
     * Records only name, package and APK size; getShortcuts reads these back by position 0 to 2.
     */
    public synchronized void insertShortcut(String appName, String pkgName, long apkSize) {
        ContentValues values = new ContentValues();
        values.put("AppName", appName);
        values.put("PkgName", pkgName);
        values.put("ApkSize", apkSize);
        try {
            openDatabase();
            database.insert("Shortcut", null, values);
            Log.d("DatabaseHandlerINSERTED", appName);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    /**
     * Has no catch block, so an exception from insert reaches the caller after closeDatabase runs.
     */
    public synchronized void insertTopFiveApp(final AppInfo app) {
        ContentValues values = new ContentValues();
        values.put("AppName", app.getAppName());
        values.put("PkgName", app.getPkgName());
        values.put("ApkSize", app.getApkSize());
        try {
            openDatabase();
            database.insert("TopFiveApps", null, values);
            Log.d("DatabaseHandlerINSERTED", app.getAppName());
        } finally {
            closeDatabase();
        }
    }

    /**
     * Sets CompressedStatus to 1, the value that hasCompressedApp, isCompressedTableEmpty and
     * getCompressedApps select on.
     */
    public synchronized void markCompressed(String pkgname) {
        Log.d("YourReceiver", "Some app will be quick compressed " + pkgname);
        ContentValues values = new ContentValues();
        values.put("CompressedStatus", 1);
        try {
            openDatabase();
            // Updates every row whose PkgName matches; the count of affected rows only goes to the
            // log.
            int value = database.update("AppDetails", values, "PkgName=?", new String[]{pkgname});
            Log.e("row affected", value + "");

        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    /**
     * Returns true as soon as any row has this package; the finally block still closes the cursor
     * on that early return.
     */
    public synchronized boolean isAppInDb(String name) {
        String selectQuery = "SELECT  * FROM AppDetails where PkgName=?";
        Log.d("TotalAppSizeAsync", selectQuery);

        boolean result = false;

        Cursor cursor = null;
        try {
            openDatabase();
            cursor = database.rawQuery(selectQuery, new String[]{name});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                return true;
            }

            // Reached only when the count is 0, so moveToFirst on the empty cursor gives false.
            result = cursor.moveToFirst();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return result;
    }

    /**
     * Sets CompressedStatus to 0, which takes the app out of the status 1 queries.
     */
    public synchronized void markUncompressed(String pkgname) {
        Log.d("YourReceiver", "Some app will be quick compressed " + pkgname);
        ContentValues values = new ContentValues();
        values.put("CompressedStatus", 0);
        try {
            openDatabase();
            int value = database.update("AppDetails", values, "PkgName=?", new String[]{pkgname});
            Log.e("row affected", value + "");

        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    /**
     * Sets CompressedStatus to -4. No read method here filters on that value, so the row still
     * appears in getAllApps and the size totals.
     */
    public synchronized void markUninstalled(String pkgname) {
        Log.d("YourReceiver", "Some app will be uninstalled " + pkgname);
        ContentValues values = new ContentValues();
        values.put("CompressedStatus", -4);
        try {
            openDatabase();
            int value = database.update("AppDetails", values, "PkgName=?", new String[]{pkgname});
            Log.e("row affected", value + "");

        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    /**
     * Removes every TopFiveApps row so that fresh entries can be inserted. There is no catch
     * block, so SQL errors reach the caller.
     */
    public synchronized void clearTopFiveApps() {
        try {
            openDatabase();
            database.execSQL("delete from TopFiveApps");
        } finally {
            closeDatabase();
        }
    }

    // The connection is kept open for the lifetime of this helper; nothing to do here.
    public void closeDatabase() {
    }

    /**
     * Changes only Time and ModifiedDate for rows matching the package; nothing is written if no
     * row matches.
     */
    public synchronized void updateTimeAndModifiedDate(String pkgName, long time, long mod) {
        ContentValues values = new ContentValues();
        values.put("Time", time);
        values.put("ModifiedDate", mod);

        try {
            openDatabase();
            database.update(
                    "AppDetails",
                    values,
                    "PkgName=?",
                    new String[]{pkgName});
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    /**
     * A null where clause makes delete remove every CompressedAppDetails row. Exceptions are not
     * caught here.
     */
    public synchronized void clearCompressedApps() {
        try {
            openDatabase();
            Log.d("AccessibilityY", "delete all");
            database.delete("CompressedAppDetails", null, null);
        } finally {
            closeDatabase();
        }
    }

    /**
     * Returns the number of Shortcut rows deleted: 0 when the package is absent or when the delete
     * throws.
     */
    public synchronized int removeFromShortcut(String pkgName) {
        Log.d("REMOVE_FROM_SHORTCUT_", "trying to removeFromJSONFile: " + pkgName);
        int result = 0;
        Log.d("SHORTCUT_TB", " DELETED PACKAGE" + pkgName);
        try {
            openDatabase();
            result = database.delete("Shortcut", "PkgName=?", new String[]{pkgName});
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            closeDatabase();
        }
        return result;
    }

    /**
     * Reads AppDetails columns by position. This assumes the table order AppName, PkgName,
     * ApkSize, CodeSize, CacheSize, DataSize, PriorityScore, Time, ModifiedDate, Category,
     * Extract, an unread column 11, and then CompressedStatus, CompressedCount and
     * UncompressedCount. Results are sorted by AppName.
     */
    public synchronized List<AppInfo> getCompressedApps() {
        List<AppInfo> list = new ArrayList<AppInfo>();
        String selectQuery = "SELECT  * FROM AppDetails where CompressedStatus = 1 ORDER BY AppName";
        try {

            openDatabase();
            Cursor cursor = database.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    AppInfo app = new AppInfo();
                    app.setAppName(cursor.getString(0));
                    app.setPkgName(cursor.getString(1));
                    // Long.parseLong throws NumberFormatException on a null or non-numeric cell.
                    // The outer catch then ends the loop, and the list keeps only the apps read so
                    // far.
                    app.setApkSize(Long.parseLong(cursor.getString(2)));
                    app.setCodeSize(Long.parseLong(cursor.getString(3)));
                    app.setCacheSize(Long.parseLong(cursor.getString(4)));
                    app.setDataSize(Long.parseLong(cursor.getString(5)));
                    app.setPriorityScore(Long.parseLong(cursor.getString(6)));
                    app.setTime(Long.parseLong(cursor.getString(7)));
                    app.setModifiedDate(Long.parseLong(cursor.getString(8)));
                    app.setCategory(cursor.getString(9));
                    app.setExtract(cursor.getString(10));
                    // Every app built here gets the same fixed color value rather than one stored
                    // in the table.
                    app.setColor(2137123);

                    app.setCompressedStatus(cursor.getInt(12));
                    app.setCompressedCount(cursor.getInt(13));
                    app.setUncompressedCount(cursor.getInt(14));
                    list.add(app);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            closeDatabase();
        }

        return list;
    }


    /**
     * Looks up Images columns by name, so column order does not matter. ResponseStatus and
     * ActionStatus must hold integer text, or parseInt throws and the list stops at the rows
     * already read.
     */
    public synchronized List<FilterOption> getImages() {
        List<FilterOption> list = new ArrayList<FilterOption>();
        String selectQuery = "SELECT  * FROM Images";
        try {
            openDatabase();
            Cursor cursor = database.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    FilterOption filterOption = new FilterOption();
                    filterOption.setPath(cursor.getString(cursor.getColumnIndex("Path")));
                    // getColumnIndex returns -1 for a missing column, and getString(-1) then
                    // throws, which lands in the catch block below.
                    filterOption.setResponseStatus(Integer.parseInt(cursor.getString(cursor.getColumnIndex("ResponseStatus"))));
                    filterOption.setActionStatus(Integer.parseInt(cursor.getString(cursor.getColumnIndex("ActionStatus"))));
                    filterOption.setTrashPath(cursor.getString(cursor.getColumnIndex("TrashPath")));
                    list.add(filterOption);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            closeDatabase();
        }
        return list;
    }


    /**
     * Uses the same positional mapping as getCompressedApps but with no status filter and no ORDER
     * BY, so rows come back in the order SQLite returns them.
     */
    public synchronized List<AppInfo> getAllApps() {
        List<AppInfo> list = new ArrayList<AppInfo>();
        String selectQuery = "SELECT  * FROM AppDetails";
        try {
            openDatabase();
            Cursor cursor = database.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    AppInfo app = new AppInfo();
                    app.setAppName(cursor.getString(0));
                    app.setPkgName(cursor.getString(1));
                    app.setApkSize(Long.parseLong(cursor.getString(2)));
                    app.setCodeSize(Long.parseLong(cursor.getString(3)));
                    app.setCacheSize(Long.parseLong(cursor.getString(4)));
                    app.setDataSize(Long.parseLong(cursor.getString(5)));
                    app.setPriorityScore(Long.parseLong(cursor.getString(6)));
                    app.setTime(Long.parseLong(cursor.getString(7)));
                    app.setModifiedDate(Long.parseLong(cursor.getString(8)));
                    app.setCategory(cursor.getString(9));
                    app.setExtract(cursor.getString(10));
                    app.setColor(2137123);

                    app.setCompressedStatus(cursor.getInt(12));
                    app.setCompressedCount(cursor.getInt(13));
                    app.setUncompressedCount(cursor.getInt(14));
                    list.add(app);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            closeDatabase();
        }

        return list;
    }

    /**
     * Returns the stored AppName for the package. If several rows match, the loop leaves the last
     * one. It falls back to "App" when there is no match, when the value is null, or when the
     * query fails.
     */
    public synchronized String getAppName(String pkgName) {
        StorageSizes listData = new StorageSizes();
        String selectQuery1 = "SELECT  AppName";

        selectQuery1 = selectQuery1 + " FROM AppDetails where PkgName=?";
        Log.d("AppDBHelper", "SELECT data from db" + selectQuery1);

        String data = null;
        try {
        openDatabase();

        Cursor cursor = database.rawQuery(selectQuery1, new String[]{pkgName});
        if (cursor.moveToFirst()) {
            do {
                data = cursor.getString(0);
            } while (cursor.moveToNext());
        }


        cursor.close();

    } catch (Exception exception) {
        exception.printStackTrace();
    } finally {
        closeDatabase();
    }
        if (data == null) {
            return "App";
        } else {
            return data;
        }
    }

    /**
     * Adds CacheSize (position 4) and DataSize (position 5) of the first matching row, for example
     * 1200 + 3400 = 4600. It returns 0 when the package is absent or the query throws, and it is
     * not synchronized, unlike most of its neighbours.
     */
    public long getAppSizeSum(String pkgName) {
        long totalSize = 0;
        String selectQuery = "SELECT  * FROM AppDetails where PkgName = ?";

        Cursor cursor = null;
        try {
            openDatabase();
            cursor = database.rawQuery(selectQuery, new String[]{pkgName});
            if (cursor.moveToFirst()) {
                totalSize += Long.parseLong(cursor.getString(4)); // cache size
                totalSize += Long.parseLong(cursor.getString(5)); // data size
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
        return totalSize;
    }

    /**
     * Fills a fresh StorageSizes from the matching row. With duplicate rows the last one wins, and
     * with no match the object keeps whatever defaults StorageSizes gives it.
     */
    public synchronized StorageSizes getAppDetails(String pkgName) {
        StorageSizes listData = new StorageSizes();
        String selectQuery1 = "SELECT  ApkSize,CacheSize,CodeSize,DataSize,ModifiedDate";

        selectQuery1 = selectQuery1 + " FROM AppDetails where PkgName=?";
        Log.d("Notification", selectQuery1 + "");
        try {
            openDatabase();
            Cursor cursor = database.rawQuery(selectQuery1, new String[]{pkgName});
            if (cursor.moveToFirst()) {
                do {
                    // Positions here follow this SELECT list rather than the table layout, so
                    // CacheSize is read at 1 and CodeSize at 2.
                    listData.setApkSize(Long.parseLong(cursor.getString(0)));
                    listData.setCacheSize(Long.parseLong(cursor.getString(1)));
                    listData.setCodeSize(Long.parseLong(cursor.getString(2)));
                    listData.setDataSize(Long.parseLong(cursor.getString(3)));
                    listData.setModifiedDate(Long.parseLong(cursor.getString(4)));
                } while (cursor.moveToNext());
            }

            cursor.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            closeDatabase();
        }
        return listData;
    }

    /**
     * Returns DummyAppPath from the first matching CompressedAppDetails row, or null when there is
     * none or the query throws.
     */
    public synchronized String getDummyAppPath(String pkgName) {
        String dummyPath = null;
        String selectQuery = "SELECT DummyAppPath FROM CompressedAppDetails WHERE PkgName=?";
        Cursor cursor = null;
        try {
            openDatabase();
            cursor = database.rawQuery(selectQuery, new String[]{pkgName});
            if (cursor.moveToFirst()) {
                dummyPath = cursor.getString(0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
            if (cursor != null) {
                cursor.close();
            }
        }
        Log.e("AccessibilityY", dummyPath == null ? pkgName + "get dummy path = null" : pkgName + "get dummy path = " + dummyPath);
        return dummyPath;
    }

    /**
     * Returns the install_status of the first matching row parsed as an int. The value stays at -1
     * when no row exists, when the stored text is not a number, or when the query fails.
     */
    public synchronized int getInstallStatus(String pkgName) {
        Cursor cursor = null;
        int installStatus = -1;
        String selectQuery = "SELECT install_status FROM CompressedAppDetails WHERE PkgName=?";
        Log.e("AccessibilityY", "get Install status" + pkgName);
        Log.e("AccessibilityY", selectQuery);

        try {
            openDatabase();
            cursor = database.rawQuery(selectQuery, new String[]{pkgName});
            if (null != cursor && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    installStatus = Integer.parseInt(cursor.getString(cursor.getColumnIndex("install_status")));
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            closeDatabase();
        }
        Log.e("AccessibilityY", "get Install status" + pkgName + installStatus);

        return installStatus;
    }


    /**
     * Returns shortcuts sorted by AppName. With no catch block, a parse failure or SQL error
     * reaches the caller after closeDatabase.
     */
    public synchronized List<AppInfo> getShortcuts() {
        List<AppInfo> list = new ArrayList<AppInfo>();
        String selectQuery = "SELECT  * FROM Shortcut  ORDER BY AppName";

        try {
            openDatabase();

            Cursor cursor = database.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    AppInfo app = new AppInfo();
                    app.setAppName(cursor.getString(0));
                    app.setPkgName(cursor.getString(1));
                    app.setApkSize(Long.parseLong(cursor.getString(2)));

                    Log.d("compresssize", cursor.getString(0));
                    Log.d("compresssize", cursor.getString(1));
                    Log.d("compresssize", cursor.getString(2));
                    list.add(app);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } finally {
            closeDatabase();
        }

        return list;
    }

    /**
     * LIMIT 5 caps the result even if more rows were inserted. With no ORDER BY, which five come
     * back is whatever order SQLite returns.
     */
    public synchronized List<AppInfo> getTopFiveApps() {
        List<AppInfo> list = new ArrayList<AppInfo>();
        String selectQuery = "SELECT  * FROM TopFiveApps limit 5";
        Log.d("DatabaseHandler", selectQuery);
        try {
            openDatabase();
            Cursor cursor = database.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    AppInfo app = new AppInfo();
                    app.setAppName(cursor.getString(0));
                    app.setPkgName(cursor.getString(1));
                    app.setApkSize(Long.parseLong(cursor.getString(2)));
                    list.add(app);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } finally {
            closeDatabase();
        }
        return list;
    }

    /**
     * Sorts each CompressedAppDetails row by its install_status and uninstall_status pair. For 0/0
     * the package and name go into the not-installed lists, and into the icon map when
     * DummyAppPath is non-empty. For 1/0 the package becomes installApp, so the last such row
     * wins. For 1/1 the package goes into the uninstalled list. Any other pair is skipped.
     */
    public synchronized AppCollection getCompressedAppState() {
        ArrayList<String> compressedNotInstalledApps = new ArrayList<>();
        ArrayList<String> compressedApps = new ArrayList<>();
        ArrayList<String> unInstalledApps = new ArrayList<>();
        HashMap<String, String> appIcons = new HashMap<>();
        String selectQuery = "SELECT  * FROM CompressedAppDetails";
        Log.d("AccessibilityY DB", selectQuery);
        String installApp = null;

        try {
            openDatabase();
            Cursor cursor = database.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {

                    AppMeta app = new AppMeta();
                    app.setFolder(cursor.getString(cursor.getColumnIndex("folder")));
                    app.setAppName(cursor.getString(cursor.getColumnIndex("AppName")));
                    app.setPkgName(cursor.getString(cursor.getColumnIndex("PkgName")));
                    app.setDummyAppPath(cursor.getString(cursor.getColumnIndex("DummyAppPath")));
                    app.setUninstallStatus(cursor.getString(cursor.getColumnIndex("uninstall_status")));
                    app.setInstallStatus(cursor.getString(cursor.getColumnIndex("install_status")));

                    // equals is called on the stored strings, so a null install_status or
                    // uninstall_status throws NullPointerException. The catch then ends the scan,
                    // and the collection holds only the rows sorted so far.
                    if (app.getInstallStatus().equals("0") && app.getUninstallStatus().equals("0")) {
                        // install possible case
                        compressedNotInstalledApps.add(app.getPkgName());
                        compressedApps.add(app.getAppName());
                        Log.e("Accessibility", app.getPkgName() + " Install " + app.getInstallStatus() + " Uninstall " + app.getUninstallStatus());
                        if (app.getDummyAppPath() != null && !app.getDummyAppPath().equalsIgnoreCase(""))
                            appIcons.put(app.getPkgName(), app.getDummyAppPath());

                    } else if (app.getInstallStatus().equals("1") && app.getUninstallStatus().equals("0")) {
                        Log.e("Accessibility", app.getPkgName() + " Install " + app.getInstallStatus() + " Uninstall " + app.getUninstallStatus());
                        installApp = app.getPkgName();
                    } else if (app.getInstallStatus().equals("1") && app.getUninstallStatus().equals("1")) {
                        Log.e("Accessibility", app.getPkgName() + " Install " + app.getInstallStatus() + " Uninstall " + app.getUninstallStatus());
                        unInstalledApps.add(app.getPkgName());
                    }

                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            closeDatabase();
        }
        // The collection is built even after a failure, so callers always get non-null lists,
        // while installApp may be null.
        AppCollection collection = new AppCollection();
        collection.setCompressedNotInstalledApps(compressedNotInstalledApps);
        collection.setInstallApp(installApp);
        collection.setAppIcons(appIcons);
        collection.setCompressedApps(compressedApps);
        collection.setUninstalledApps(unInstalledApps);
        return collection;
    }

    /**
     * Mirrors getInstallStatus for uninstall_status. It returns -1 when no row matches, the text
     * is not numeric, or the query fails.
     */
    public synchronized int getUninstallStatus(String pkgName) {
        int uninstallStatus = -1;
        String selectQuery = "SELECT uninstall_status FROM CompressedAppDetails WHERE PkgName=?";
        Log.e("AccessibilityY", "get Uninstall status" + pkgName);

        Cursor cursor = null;
        try {
            openDatabase();
            cursor = database.rawQuery(selectQuery, new String[]{pkgName});
            if (null != cursor && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    uninstallStatus = Integer.parseInt(cursor.getString(cursor.getColumnIndex("uninstall_status")));
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        Log.e("AccessibilityY", "get Uninstall status" + (uninstallStatus));
        return uninstallStatus;
    }
}
