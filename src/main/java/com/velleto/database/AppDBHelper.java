package com.velleto.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.velleto.models.AppDetails;
import com.velleto.models.CacheKey;
import com.velleto.models.StateRetrieveModel;
import com.velleto.models.UsageRecord;
import com.velleto.uninstall.activities.AppInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

// This Class works as a helper to Store and Retrieve different Queries related to space up likes storing app details and shortcut details inside database
@SuppressWarnings("ThrowFromFinallyBlock")
public class AppDBHelper {

    /**
     * dbHelper and instance are shared by every caller. The one SQLiteDatabase taken in the
     * constructor is used for the life of the process, because openDatabase and closeDatabase do
     * nothing.
     */
    private static StashDatabaseHelper dbHelper;
    private static AppDBHelper instance = null;
    SQLiteDatabase database;

    /**
     * Returns the number of CompressedAppDetails rows matched by PkgName. It is 0 when none match
     * and -1 when the update threw.
     */
    public synchronized int updateCompressedAppDetails(ContentValues cv, String pkgName) {
        int numberOfRowsAffected = -1;
        try {
            openDatabase();
            numberOfRowsAffected = database.update("CompressedAppDetails", cv, "PkgName=?", new String[]{pkgName});
            Log.e("AccessibilityY", numberOfRowsAffected + " update " + pkgName);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
        return numberOfRowsAffected;
    }
    private AppDBHelper(Context context) {
        // Preventing creating multiple Instances for db connection
        dbHelper = StashDatabaseHelper.getInstance(context);
        // The writable handle is fetched once here and reused by every method. No method opens or
        // closes it again.
        database = dbHelper.getWritableDatabase();
    }

    /**
     * The Context matters only on the first call. Later calls return the existing instance and
     * ignore the Context passed in.
     */
    public static AppDBHelper getInstance(Context context) {
        // Singelton pattern for class instance
        if (instance == null) {
            instance = new AppDBHelper(context);
        }
        return instance;
    }

    // get individual total app size
    public long getTotalAppSize(String pkgName) {
        long totalSize = 0L;
        // Select All Query
        String selectQuery = "SELECT  * FROM AppDetails where PkgName = ?";
        try {
            openDatabase();
            Cursor cursor = database.rawQuery(selectQuery, new String[]{pkgName});
            if (cursor.moveToFirst()) {
                // Positions 4 and 5 are CacheSize and DataSize in the column order that
                // getAllAppDetails reads, so the result is their sum and ApkSize and CodeSize are
                // left out. For example, a cache of 2048 and data of 10240 give 12288. If there is
                // no row, or either cell is not a number, the result stays 0.
                totalSize = Long.parseLong(cursor.getString(4)) + Long.parseLong(cursor.getString(5));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
        return totalSize;
    }

    // No-op: the connection is opened in the constructor
    public void openDatabase() {
    }

    // Inserting new app details
    public synchronized void insertAppDetails(AppInfo mObject) {
        // This method does not check for an existing row with the same package.
        Log.d("YourReceiver", "new package added " + mObject.getPackageName());
        ContentValues cv = new ContentValues();
        cv.put("AppName", mObject.getAppName());
        cv.put("PkgName", mObject.getPackageName());
        cv.put("ApkSize", mObject.getApkSize());
        cv.put("CodeSize", mObject.getCodeSize());
        cv.put("CacheSize", mObject.getCacheSize());
        cv.put("DataSize", mObject.getDataSize());
        cv.put("PriorityScore", mObject.getPriorityScore());
        cv.put("Time", mObject.getTime());
        cv.put("Category", mObject.getCategory());
        cv.put("ModifiedDate", mObject.getModifiedDate());
        cv.put("Extract", mObject.getExtract());
        cv.put("CompressedStatus", mObject.getCompressedStatus());
        cv.put("CompressedCount", mObject.getCompressedCount());
        cv.put("UncompressedCount", mObject.getUncompressedCount());

        try {
            openDatabase();
            database.insert("AppDetails", null, cv);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    // Update app time
    public synchronized void updateAppTime(String pkgName, long time, long modifiedDate) {
        // Only Time and ModifiedDate are written. A package with no row is left as it is, and no
        // row is inserted.
        ContentValues cv = new ContentValues();
        cv.put("Time", time);
        cv.put("ModifiedDate", modifiedDate);
        try {
            openDatabase();
            database.update("AppDetails", cv, "PkgName=?", new String[]{pkgName});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    // Insert shortcut details for Shortcut Table
    public synchronized void insertShortcut(String label, String pkgName, long apkSize) {
        // There is no check for an existing row. removeShortcut deletes every row with the
        // package, so repeated inserts of one package are all removed together.
        ContentValues cv = new ContentValues();
        cv.put("AppName", label);
        cv.put("PkgName", pkgName);
        cv.put("ApkSize", apkSize);
        try {
            openDatabase();
            database.insert("Shortcut", null, cv);
            Log.d("DatabaseHandlerINSERTED", label);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    // Update App Size values
    public boolean updateAppSizes(long dataSize, long cacheSize, String pkgName) {
        // false means either no AppDetails row has pkgName, so nothing was written, or the update
        // threw. Only DataSize and CacheSize change.
        boolean b = true;
        ContentValues cv = new ContentValues();

        cv.put("DataSize", dataSize);
        cv.put("CacheSize", cacheSize);

        /* Calling Update method */
        int numberOfRowsAffected = 0;
        try {
            openDatabase();
            numberOfRowsAffected = database.update("AppDetails", cv, "PkgName=?", new String[]{pkgName});
            if (numberOfRowsAffected <= 0) {
                b = false;
            }
        } catch (Exception e) {
            b = false;
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
        return b;
    }

    public synchronized boolean insertCompressedApp(AppDetails appDetailsToCompressed) {
        ContentValues cv = new ContentValues();
        cv.put("AppName", appDetailsToCompressed.getAppName());
        cv.put("PkgName", appDetailsToCompressed.getPackageName());
        cv.put("folder", appDetailsToCompressed.getFolder());
        cv.put("install_status", appDetailsToCompressed.getInstallStatus());
        cv.put("uninstall_status", appDetailsToCompressed.getUninstallStatus());

        try {
            openDatabase();
            // n is the new row id, or -1 when SQLiteDatabase.insert could not add the row.
            long n = database.insert("CompressedAppDetails", null, cv);
            Log.e("AccessibilityY", "inserted " + appDetailsToCompressed.getPackageName() + " " + n);
			return n != -1;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
		return false;
    }

    // Get app sizes from database
    public synchronized UsageRecord getAppSizes(String pkgName) {
        // If one package has several rows, the loop keeps overwriting and the last row's values
        // win. With no row, the caller gets an empty UsageRecord rather than null.
        UsageRecord mObject = new UsageRecord();
        // Select All Query
        String selectQuery = "SELECT  ApkSize,CacheSize,CodeSize,DataSize,ModifiedDate FROM AppDetails where PkgName=?";
        Log.d("Notification", "" + selectQuery);

        try {
            openDatabase();
            Cursor cursor = database.rawQuery(selectQuery, new String[]{pkgName});

            if (cursor.moveToFirst()) {
                do {
                    mObject.setApkSize(Long.parseLong(cursor.getString(0)));
                    mObject.setCacheSize(Long.parseLong(cursor.getString(1)));
                    mObject.setCodeSize(Long.parseLong(cursor.getString(2)));
                    mObject.setDataSize(Long.parseLong(cursor.getString(3)));

                    // extract date from the record

                    mObject.setModifiedDate(Long.parseLong(cursor.getString(4)));

                } while (cursor.moveToNext());
            }

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
        return mObject;
    }

    // No-op: the connection is kept open
    public void closeDatabase() {
    }

    // Inserting Top Five Apps for VelleTo
    public synchronized void insertTopFiveApp(AppInfo mObject) {
        // This method only appends, so earlier rows stay until clearTopFiveApps runs. There is no
        // catch, so an exception from the insert reaches the caller.
        ContentValues cv = new ContentValues();
        cv.put("AppName", mObject.getAppName());
        cv.put("PkgName", mObject.getPackageName());
        cv.put("ApkSize", mObject.getApkSize());

        try {
            openDatabase();
            database.insert("TopFiveApps", null, cv);
            Log.d("DatabaseHandlerINSERTED", mObject.getAppName());

        } finally {
            closeDatabase();
        }
    }

    // Get app name from the AppDetails table
    public synchronized String getAppName(String pkgName) {
        // The last matching row wins. "App" is returned when there is no row, when the stored name
        // is null, or when the query fails, so callers never get null.
        String appname = null;

        // Select All Query
        String selectQuery = "SELECT  AppName FROM AppDetails where PkgName=?";
        Log.d("AppDBHelper", "SELECT data from db" + selectQuery);

        try {
            openDatabase();
            Cursor cursor = database.rawQuery(selectQuery, new String[]{pkgName});

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    appname = cursor.getString(0);
                } while (cursor.moveToNext());
            }

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }

        if (appname == null) {
            appname = "App";
        }

        return appname;
    }

    // Update details of an existing app record
    public synchronized void updateAppDetails(AppInfo mObject) {
        // PkgName is written with the same value it is matched on, so the key does not change.
        // PriorityScore, Time, Category, Extract and the two counts are not in cv and keep their
        // stored values.
        ContentValues cv = new ContentValues();
        cv.put("AppName", mObject.getAppName());
        cv.put("PkgName", mObject.getPackageName());
        cv.put("ApkSize", mObject.getApkSize());
        cv.put("CodeSize", mObject.getCodeSize());
        cv.put("CacheSize", mObject.getCacheSize());
        cv.put("DataSize", mObject.getDataSize());
        cv.put("ModifiedDate", mObject.getModifiedDate());
        cv.put("CompressedStatus", mObject.getCompressedStatus());

        try {
            openDatabase();
            database.update("AppDetails", cv, "PkgName=?", new String[]{mObject.getPackageName()});
            Log.d("UpdateDB", "Here");

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    /**
     * Returns true only when the query ran and found no row with CompressedStatus 1. A failure
     * returns false.
     */
    public synchronized boolean hasNoCompressedApps() {
        // Select All Query
        String selectQuery = "SELECT  * FROM AppDetails WHERE CompressedStatus = 1";
        int count;
        try {
            openDatabase();
            Cursor cursor = database.rawQuery(selectQuery, null);
            count = cursor.getCount();
            if (count == 0) {
                Log.d("ALARM_RECEIVER", "COUNT_IN_DB_IS_ZERO");
                return true;
            } else {
                Log.d("ALARM_RECEIVER", "COUNT_IN_DB_IS_NOT_ZERO");
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;

    }

    // Retrieving all objects from the database
    public synchronized List<AppInfo> getAllAppDetails() {
        List<AppInfo> appList = new ArrayList<AppInfo>();

        // Select All Query
        String selectQuery = "SELECT  * FROM AppDetails";

        try {
            openDatabase();
            Cursor cursor = database.rawQuery(selectQuery, null);

            // looping through all rows and adding to
            // list

            if (cursor.moveToFirst()) {
                do {
                    // Every read here depends on the AppDetails column order: 0 PkgName, 1
                    // AppName, 2 ApkSize, 3 CodeSize, 4 CacheSize, 5 DataSize, 6 PriorityScore, 7
                    // Time, 8 ModifiedDate, 9 Category, 10 Extract, 12 CompressedStatus, 13
                    // CompressedCount, 14 UncompressedCount. Column 11 is not read. A null or
                    // non-numeric size cell makes parseLong throw, which ends the loop and returns
                    // the rows added so far.
                    AppInfo mObject = new AppInfo();

                    // get sring value from database and set it to object
                    mObject.setAppName(cursor.getString(1));
                    mObject.setPackageName(cursor.getString(0));

                    // get long value from database and set it to object
                    mObject.setApkSize(Long.parseLong(cursor.getString(2)));
                    mObject.setCodeSize(Long.parseLong(cursor.getString(3)));
                    mObject.setCacheSize(Long.parseLong(cursor.getString(4)));
                    mObject.setDataSize(Long.parseLong(cursor.getString(5)));

                    mObject.setPriorityScore(Long.parseLong(cursor.getString(6)));
                    mObject.setTime(Long.parseLong(cursor.getString(7)));

                    // extract date from the record
                    mObject.setModifiedDate(Long.parseLong(cursor.getString(8)));

                    mObject.setCategory(cursor.getString(9));
                    mObject.setExtract(cursor.getString(10));
                    // Every record gets this same fixed color value instead of one read from the
                    // row.
                    mObject.setColor(2137123);
                    mObject.setCompressedStatus(cursor.getInt(12));
                    mObject.setCompressedCount(cursor.getInt(13));
                    mObject.setUncompressedCount(cursor.getInt(14));
                    // Adding app to list
                    appList.add(mObject);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }

        return appList;
    }

    public synchronized void markAsUninstalled(String pkgName) {
        Log.d("YourReceiver", "Some app will be uninstalled " + pkgName);
        ContentValues cv = new ContentValues();

        // -4 keeps the row but takes it out of both the CompressedStatus 1 query and the
        // CompressedStatus 0 query.
        cv.put("CompressedStatus", -4);
        int numberOfRowsAffected = -1;
        try {
            openDatabase();
            numberOfRowsAffected = database.update("AppDetails", cv, "PkgName=?", new String[]{pkgName});
            Log.e("row affected", numberOfRowsAffected + "");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    // Get all apps but from Compressed_Items
    public synchronized List<AppInfo> getCompressedApps() {
        // Same column layout and parsing rules as getAllAppDetails, limited to CompressedStatus 1
        // and ordered by AppName. Rows set to -4 by markAsUninstalled, or rows holding -1, appear
        // neither here nor in getUncompressedApps.
        List<AppInfo> appList = new ArrayList<AppInfo>();

        // Select All Query and order
        String selectQuery = "SELECT  * FROM AppDetails where " + "CompressedStatus = 1" + " ORDER BY AppName";

        try {
            openDatabase();
            Cursor cursor = database.rawQuery(selectQuery, null);

            // looping through all rows and adding to
            // list

            if (cursor.moveToFirst()) {
                do {
                    AppInfo mObject = new AppInfo();

                    // get sring value from database and set it to object
                    mObject.setAppName(cursor.getString(1));
                    mObject.setPackageName(cursor.getString(0));

                    // get long value from database and set it to object
                    mObject.setApkSize(Long.parseLong(cursor.getString(2)));
                    mObject.setCodeSize(Long.parseLong(cursor.getString(3)));
                    mObject.setCacheSize(Long.parseLong(cursor.getString(4)));
                    mObject.setDataSize(Long.parseLong(cursor.getString(5)));

                    mObject.setPriorityScore(Long.parseLong(cursor.getString(6)));
                    mObject.setTime(Long.parseLong(cursor.getString(7)));

                    // extract date from the record
                    mObject.setModifiedDate(Long.parseLong(cursor.getString(8)));

                    mObject.setCategory(cursor.getString(9));
                    mObject.setExtract(cursor.getString(10));
                    mObject.setColor(2137123);
                    mObject.setCompressedStatus(cursor.getInt(12));
                    mObject.setCompressedCount(cursor.getInt(13));
                    mObject.setUncompressedCount(cursor.getInt(14));

                    // Adding app to list
                    appList.add(mObject);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }


        return appList;
    }

    // set compressed status of an app to 0
    public synchronized void resetCompressedStatus(String pkgName) {
        Log.d("YourReceiver", "Some app will be quick compressed " + pkgName);
        ContentValues cv = new ContentValues();

        cv.put("CompressedStatus", 0);
        int numberOfRowsAffected = -1;
        try {
            openDatabase();
            numberOfRowsAffected = database.update("AppDetails", cv, "PkgName=?", new String[]{pkgName});
            Log.e("row affected", numberOfRowsAffected + "");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    // Get all apps but from UnCompressed_Items
    public synchronized List<AppInfo> getUncompressedApps() {
        // Same column layout and parsing rules as getAllAppDetails, limited to CompressedStatus 0
        // and ordered by AppName.
        List<AppInfo> appList = new ArrayList<AppInfo>();

        // Select All Query and order
        String selectQuery = "SELECT  * FROM AppDetails where " + "CompressedStatus = 0" + " ORDER BY AppName";

        try {
            openDatabase();
            Cursor cursor = database.rawQuery(selectQuery, null);

            // looping through all rows and adding to
            // list

            if (cursor.moveToFirst()) {
                do {
                    AppInfo mObject = new AppInfo();

                    // get sring value from database and set it to object
                    mObject.setAppName(cursor.getString(1));
                    mObject.setPackageName(cursor.getString(0));

                    // get long value from database and set it to object
                    mObject.setApkSize(Long.parseLong(cursor.getString(2)));
                    mObject.setCodeSize(Long.parseLong(cursor.getString(3)));
                    mObject.setCacheSize(Long.parseLong(cursor.getString(4)));
                    mObject.setDataSize(Long.parseLong(cursor.getString(5)));

                    mObject.setPriorityScore(Long.parseLong(cursor.getString(6)));
                    mObject.setTime(Long.parseLong(cursor.getString(7)));

                    // extract date from the record
                    mObject.setModifiedDate(Long.parseLong(cursor.getString(8)));

                    mObject.setCategory(cursor.getString(9));
                    mObject.setExtract(cursor.getString(10));
                    mObject.setColor(2137123);
                    mObject.setCompressedStatus(cursor.getInt(12));
                    mObject.setCompressedCount(cursor.getInt(13));
                    mObject.setUncompressedCount(cursor.getInt(14));

                    // Adding app to list
                    appList.add(mObject);
                } while (cursor.moveToNext());
            }

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }

        return appList;
    }

    public synchronized void setCompressed(String pkgName) {
        Log.d("YourReceiver", "Some app will be quick compressed " + pkgName);
        ContentValues cv = new ContentValues();

        cv.put("CompressedStatus", 1);
        int numberOfRowsAffected = -1;
        try {
            openDatabase();
            numberOfRowsAffected = database.update("AppDetails", cv, "PkgName=?", new String[]{pkgName});
            Log.e("row affected", numberOfRowsAffected + "");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    // Listing all object in the database for check it exists or not
    public synchronized HashSet<String> getAllPackageNames() {
        // The HashSet drops duplicate package names. On failure, the names read so far are
        // returned.
        HashSet<String> pkgList = new HashSet<String>();
        Cursor cursor = null;
        try {
            openDatabase();
            String query_get_app_names = "SELECT PkgName FROM AppDetails";
            cursor = database.rawQuery(query_get_app_names, null);


            if (cursor.moveToFirst()) {
                do {

                    Log.d("hashset", "listAllPackageInDB: " + cursor.getString(0));
                    pkgList.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }

        return pkgList;
    }

    /**
     * Method to check whether the app record already exists in the DB or not.
     *
     * @param pkgName Package name of app
     * @return true if exists, false otherwise
     */
    public synchronized boolean hasAppRecord(String pkgName) {
        Cursor cursor = null;
        boolean result = false;

        String selectQuery = "SELECT  * FROM AppDetails where PkgName=?";

        Log.d("TotalAppSizeAsync", selectQuery);

        try {
            openDatabase();
            cursor = database.rawQuery(selectQuery, new String[]{pkgName});
            // Any row for the package returns true at once, and the finally block still closes the
            // cursor.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                return true;
            }

            if (cursor == null || !cursor.moveToFirst())
                result = false;
            else
                result = true;

        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return result;
    }

    // get Dummy path for app uninstallation
    public synchronized String getDummyAppPath(String pkgName) {
        // Returns null when the package has no CompressedAppDetails row or the stored path is
        // null.
        String path = null;
        Cursor cursor = null;

        String selectQuery = "SELECT DummyAppPath FROM CompressedAppDetails WHERE PkgName=?";

        try {
            openDatabase();
            cursor = database.rawQuery(selectQuery, new String[]{pkgName});

            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
            if (cursor != null) {
                cursor.close();
            }

        }

        if (path==null)
            Log.e("AccessibilityY",pkgName + "get dummy path = null");
        else
            Log.e("AccessibilityY",pkgName + "get dummy path = " + path);
        return path;
    }

    // delete all dummy apps from database
    public synchronized void deleteAllCompressedApps() {
        // Deletes every row, with no filter. There is no catch, so an exception reaches the
        // caller.
        try {
            openDatabase();
            Log.d("AccessibilityY", "delete all");
            database.delete("CompressedAppDetails", null, null);
        } finally {
            closeDatabase();
        }
    }

    /**
     * Method to get the compressed apps with them install status and uninstall status.
     *
     * @return Object of {@link StateRetrieveModel} with filled in attributes.
     */
    public synchronized StateRetrieveModel getCompressionState() {
        // create different data lists
        ArrayList<String> pendingPackages = new ArrayList<>();
        ArrayList<String> pendingNames = new ArrayList<>();
        ArrayList<String> justUninstalled = new ArrayList<>();
        String installingApp = null;
        HashMap<String, String> dummyAppPaths = new HashMap<>();
        StateRetrieveModel resultModel;

        // This is the  query to select all compressed apps and their install status. Note that only 1 app can be installed at a time. And that app will be shown installing in progress bar. All others will be
        // picked for wrapper creation for uninstallation
        String selectQuery = "SELECT  * FROM CompressedAppDetails";

        Log.d("AccessibilityY DB", selectQuery);
        try {
            openDatabase();
            Cursor cursor = database.rawQuery(selectQuery, null);
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    AppDetails temp = new AppDetails();

                    // get string values from database and set it to object
                    temp.setFolder(cursor.getString(cursor.getColumnIndex("folder")));
                    temp.setAppName(cursor.getString(cursor.getColumnIndex("AppName")));
                    temp.setPackageName(cursor.getString(cursor.getColumnIndex("PkgName")));
                    temp.setDummyAppPath(cursor.getString(cursor.getColumnIndex("DummyAppPath")));
                    temp.setUninstallStatus(cursor.getString(cursor.getColumnIndex("uninstall_status")));
                    temp.setInstallStatus(cursor.getString(cursor.getColumnIndex("install_status")));

                    // Each row is sorted by its pair of status strings. "0"/"0" goes to the
                    // pending lists, "1"/"0" becomes the installing app, and "1"/"1" goes to the
                    // just-uninstalled list. Any other pair, such as "0"/"1", is left out of every
                    // list.
                    if (temp.getInstallStatus().equals("0") && temp.getUninstallStatus().equals("0")) {
                        pendingPackages.add(temp.getPackageName());
                        pendingNames.add(temp.getAppName());
                        Log.e("Accessibility", temp.getPackageName() + " Install " + temp.getInstallStatus() + " Uninstall " + temp.getUninstallStatus());
                        // Only a non-empty DummyAppPath goes into the map, so a package can be in
                        // the pending list without having a path there.
                        if (temp.getDummyAppPath() != null && !temp.getDummyAppPath().equalsIgnoreCase(""))
                            dummyAppPaths.put(temp.getPackageName(), temp.getDummyAppPath());
                    } else if (temp.getInstallStatus().equals("1") && temp.getUninstallStatus().equals("0")) {
                        Log.e("Accessibility", temp.getPackageName() + " Install " + temp.getInstallStatus() + " Uninstall " + temp.getUninstallStatus());
                        // Each "1"/"0" row overwrites the one before it, so if several rows carry
                        // that pair only the last one read is reported.
                        installingApp = temp.getPackageName();
                    } else if (temp.getInstallStatus().equals("1") && temp.getUninstallStatus().equals("1")) {
                        Log.e("Accessibility", temp.getPackageName() + " Install " + temp.getInstallStatus() + " Uninstall " + temp.getUninstallStatus());
                        justUninstalled.add(temp.getPackageName());
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
            // The model is built in finally, so the caller always gets one. If a row fails part
            // way, for example when a null status makes equals throw, the lists hold only the rows
            // read before it.
            resultModel = new StateRetrieveModel();
            resultModel.setPendingPackages(pendingPackages);
            resultModel.setInstallingApp(installingApp);
            resultModel.setDummyAppPaths(dummyAppPaths);
            resultModel.setAppNames(pendingNames);
            resultModel.setUninstalledApps(justUninstalled);
            return resultModel;
        }
    }

    /**
     * Matched by AppName rather than PkgName, so any compressed row with that label counts.
     */
    public boolean isAppCompressed(String appName) {
        String selectQuery = "SELECT  * FROM AppDetails where AppName=? and CompressedStatus=1";
        Log.d("DatabaseHandler", selectQuery);
        Cursor cursor;

        try {
            openDatabase();
            cursor = database.rawQuery(selectQuery, new String[]{appName});
            if (cursor.getCount() > 0) {
                return true;
            }

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
        return false;
    }

    // tells install status of an app among hidden apps
    public synchronized int getInstallStatus(String pkgName) {
        // -1 means there is no row for the package or the stored value would not parse. With
        // several rows, the first one read is used. Because the return sits in finally, the value
        // computed so far is always returned.
        Cursor cursor = null;
        int installStatus = -1;

        String query = "SELECT install_status FROM CompressedAppDetails WHERE PkgName=?";
        Log.e("AccessibilityY", "get Install status" + pkgName);
        Log.e("AccessibilityY", query);
        try {
            openDatabase();

            cursor = database.rawQuery(query, new String[]{pkgName});

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                installStatus = Integer.parseInt(cursor.getString(cursor.getColumnIndex("install_status")));

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
            Log.e("AccessibilityY", "get Install status" + pkgName + installStatus);
            return installStatus;
        }
    }

    //Clear top 5 apps from the TopFiveApps table
    public synchronized void clearTopFiveApps() {
        // Exceptions from execSQL are not caught here and reach the caller.
        try {
            openDatabase();

            database.execSQL("delete from " + "TopFiveApps");

        } finally {
            closeDatabase();
        }

    }

    // tells uninstall status of an app among hidden apps
    public synchronized int getUninstallStatus(String pkgName) {
        // Same rules as getInstallStatus, applied to uninstall_status: -1 for a missing row or an
        // unparsable value, and the first row wins.
        Cursor cursor = null;
        int uninstallStatus = -1;

        String query = "SELECT uninstall_status FROM CompressedAppDetails WHERE PkgName=?";
        Log.e("AccessibilityY", "get Uninstall status" + pkgName);
        try {
            openDatabase();

            cursor = database.rawQuery(query, new String[]{pkgName});

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                uninstallStatus = Integer.parseInt(cursor.getString(cursor.getColumnIndex("uninstall_status")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
            Log.e("AccessibilityY", "get Uninstall status" + uninstallStatus);
            return uninstallStatus;
        }
    }

    // Get all apps from Shortcut
    public synchronized List<AppInfo> getShortcuts() {
        // Reads PkgName, AppName and ApkSize by positions 0 to 2, ordered by AppName. There is no
        // catch, so a null or non-numeric ApkSize throws out to the caller.
        List<AppInfo> appList = new ArrayList<AppInfo>();

        // Select All Query and order
        String selectQuery = "SELECT  * FROM Shortcut  ORDER BY AppName";

        try {
            openDatabase();
            Cursor cursor = database.rawQuery(selectQuery, null);

            // looping through all rows and adding to
            // list

            if (cursor.moveToFirst()) {
                do {
                    AppInfo mObject = new AppInfo();

                    // get sring value from database and set it to object
                    mObject.setAppName(cursor.getString(1));
                    mObject.setPackageName(cursor.getString(0));

                    // get long value from database and set it to object
                    mObject.setApkSize(Long.parseLong(cursor.getString(2)));
                    Log.d("compresssize", cursor.getString(0));
                    Log.d("compresssize", cursor.getString(1));
                    Log.d("compresssize", cursor.getString(2));
                    // Adding app to list
                    appList.add(mObject);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } finally {
            closeDatabase();
        }

        return appList;
    }

    // Remove shortcut from the Shortcut Table
    public synchronized int removeShortcut(String packageName) {
        // Returns the number of rows deleted, or 0 if none matched or the delete threw. Every row
        // with the package is removed.
        int affectedRows = 0;

        Log.d("REMOVE_FROM_SHORTCUT_", "trying to removeFromJSONFile: " + packageName);

        Log.d("SHORTCUT_TB", " DELETED PACKAGE" + packageName);

        /* Calling Delete method */
        try {
            openDatabase();
            affectedRows = database.delete("Shortcut", "PkgName=?", new String[]{packageName});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
            return affectedRows;
        }
    }

    // get the apps stored in the TopFiveApps table, at most five
    public synchronized List<AppInfo> getTopFiveApps() {
        // LIMIT 5 caps what is returned even when more rows have been appended. With no ORDER BY,
        // which five come back is left to SQLite. There is no catch, so a parse failure reaches
        // the caller.
        List<AppInfo> appList = new ArrayList<AppInfo>();

        // Select All Query
        String selectQuery = "SELECT  * FROM TopFiveApps limit 5";
        Log.d("DatabaseHandler", selectQuery);

        try {
            openDatabase();
            Cursor cursor = database.rawQuery(selectQuery, null);

            // looping through all rows and adding to
            // list

            if (cursor.moveToFirst()) {
                do {
                    AppInfo mObject = new AppInfo();

                    // get sring value from database and set it to object
                    mObject.setAppName(cursor.getString(1));
                    mObject.setPackageName(cursor.getString(0));

                    // get long value from database and set it to object
                    mObject.setApkSize(Long.parseLong(cursor.getString(2)));

                    // Adding app to list
                    appList.add(mObject);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } finally {
            closeDatabase();
        }

        return appList;
    }

    // count the apps whose CompressedStatus is -1
    public int getMissingAppCount() {
        // Counts only rows whose CompressedStatus is -1. The count is 0 when the query fails.
        String selectQuery = "SELECT  * FROM AppDetails where CompressedStatus='-1'";
        Log.d("DatabaseHandler", selectQuery);
        Cursor cursor;
        int count = 0;

        try {
            openDatabase();
            cursor = database.rawQuery(selectQuery, null);
            count = cursor.getCount();
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
        return count;
    }

    // Add an image file to the Images table, not yet answered or acted on
    public synchronized void insertImage(String path) {
        ContentValues cv = new ContentValues();
        cv.put("Path", path);
        cv.put("ResponseStatus", "0");
        cv.put("ActionStatus", "0");
        database.insert("Images", null, cv);
    }

    // get all entries of the Images table
    public synchronized List<CacheKey> getImages() {
        // Columns are read by name, so their order in the table does not matter. A null or
        // non-numeric status throws and ends the list at the entries added before it.
        List<CacheKey> images = new ArrayList<CacheKey>();

        // Select All Query
        String selectQuery = "SELECT  * FROM Images";
        try {
            openDatabase();
            Cursor cursor = database.rawQuery(selectQuery, null);

            // looping through all rows and adding to
            // list

            if (cursor.moveToFirst()) {
                do {
                    CacheKey image = new CacheKey();
                    image.setPath(cursor.getString(cursor.getColumnIndex("Path")));
                    image.setResponseStatus(Integer.parseInt(cursor.getString(cursor.getColumnIndex("ResponseStatus"))));
                    image.setActionStatus(Integer.parseInt(cursor.getString(cursor.getColumnIndex("ActionStatus"))));

                    image.setTrashPath(cursor.getString(cursor.getColumnIndex("TrashPath")));

                    images.add(image);

                } while (cursor.moveToNext());

            }

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }

        return images;

    }
}
