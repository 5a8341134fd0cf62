/*
 * Keeps the app's SQLite database (Stash.sqlite, schema version 4) and migrates older copies of
 * it, including the residual.json file kept on external storage. A fresh install gets all five
 * tables from onCreate, while onUpgrade chains the version steps in order. The version 2 step runs
 * in three stages: buildResidualJson rewrites residual.json and returns a map of package name to
 * size, migrateStashRows uses that map to rewrite the AppDetails rows whose package names carry a
 * ".stash" suffix, and syncStashFilesWithJson then prunes the rewritten JSON against what is
 * installed or present on disk. The steps share the database handle passed into onUpgrade and the
 * file at StoragePaths.residualJsonPath.
 */
package com.velleto.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import com.velleto.compression2.UtilityMethods;
import com.velleto.storage.StoragePaths;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class StashDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade with the device's stored version
     * as oldVersion the next time the database is opened.
     */
    private static final int DATABASE_VERSION = 4;
    private Context context;
    private SQLiteDatabase database;
    private static StashDatabaseHelper instance;
    private static String DB_NAME = "Stash.sqlite";


    public StashDatabaseHelper(Context context) {

        super(context, DB_NAME, null, DATABASE_VERSION);

        this.context = context;

    }

    /**
     * Returns one shared helper for the process, created on first use from the application context
     * so that the helper does not hold on to a shorter-lived context such as an Activity.
     */
    public static synchronized StashDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new StashDatabaseHelper(context.getApplicationContext());
        }

        return instance;
    }

    @Override
    public synchronized void close() {

        if (database != null)
            database.close();
        super.close();
    }

    /**
     * Builds the full current schema at once, so a new database never passes through
     * runVersionUpgrade.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        Log.d("DbUpdate", "onCreate: of database ");

        db.execSQL("CREATE TABLE AppDetails(PkgName TEXT PRIMARY KEY,AppName TEXT,ApkSize TEXT,CodeSize TEXT,CacheSize TEXT,DataSize TEXT,PriorityScore TEXT,Time TEXT,ModifiedDate TEXT,Category TEXT,Extract TEXT,UsageCount TEXT,CompressedStatus NUMBER,CompressedCount NUMBER,UncompressedCount NUMBER,InstallCount NUMBER,UninstallCount NUMBER)");
        db.execSQL("CREATE TABLE CompressedAppDetails(PkgName TEXT PRIMARY KEY,AppName TEXT,install_status TEXT,uninstall_status TEXT,DummyAppPath TEXT,folder TEXT)");
        db.execSQL("CREATE TABLE TopFiveApps(PkgName TEXT PRIMARY KEY,AppName TEXT,ApkSize TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS Shortcut(PkgName TEXT PRIMARY KEY,AppName TEXT,ApkSize TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS Images(Path TEXT PRIMARY KEY,ResponseStatus TEXT,ActionStatus TEXT,TrashPath TEXT)");


    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        Log.d("Seq", "I am here from upgrade");
        Log.d("DbUpdate", "onUpgrade: " + oldVersion);
        Log.d("DbUpdate", "onUpgrade: " + newVersion);
        runVersionUpgrade(oldVersion, db);

    }

    /**
     * Runs each step from oldVersion up to the current schema. For example, oldVersion 1 runs
     * createShortcutTable, then upgradeToVersion2, then upgradeToVersion3; oldVersion 3 runs only
     * upgradeToVersion3; any other value, such as 4, changes nothing.
     */
    private void runVersionUpgrade(int oldVersion, SQLiteDatabase db) {
        // older versions fall through to every later upgrade step
        switch (oldVersion) {
            case 1:
                createShortcutTable(db);
            case 2:
                upgradeToVersion2(db);
            case 3:
                upgradeToVersion3(db);
                break;
            default:
                break;
        }
        Log.d("DbUpdate", "updateDatabase: default " + oldVersion);
    }

    /**
     * Uses IF NOT EXISTS, so running it against a database that already has the Shortcut table
     * does nothing.
     */
    private void createShortcutTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS Shortcut(PkgName TEXT PRIMARY KEY,AppName TEXT,ApkSize TEXT)");
    }

    /**
     * Rewrites AppDetails in three passes: it deletes rows with CompressedStatus -3, folds rows
     * with CompressedStatus 2 (names with the ".stash" suffix) into their plain package names, and
     * sets CompressedStatus to 0 for every package listed in Shortcut. mapValues supplies the
     * stored sizes taken from residual.json.
     */
    private void migrateStashRows(SQLiteDatabase db, HashMap<String, Long> mapValues) {
        String uninstalledDummyQuery;
        String installedDummyQuery;
        Cursor cursor;
        ContentValues cv;
        List<String> removedPackageList = new ArrayList<>();
        List<String> updatedPackages = new ArrayList<>();
        uninstalledDummyQuery = "SELECT  PkgName FROM AppDetails where CompressedStatus = -3";
        Log.d("DbUpdate", "removeStashExtensionFromDB: uninstalledDummyQuery " + uninstalledDummyQuery);
        cursor = db.rawQuery(uninstalledDummyQuery, null);
        if (cursor.moveToFirst()) {
            do {
                Log.d("DbUpdate", "removeStashExtensionFromDB: adding package to remove apps list " + cursor.getString(0));
                removedPackageList.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }

        cursor.close();
        // The deletes run only after the select cursor is closed, working from the collected name
        // list.
        for (String pName : removedPackageList) {
            db.delete("AppDetails", "PkgName=?", new String[]{pName});
            Log.d("DbUpdate", "removeStashExtensionFromDB: remove package " + pName + " from db ");
        }
        installedDummyQuery = "SELECT  PkgName FROM AppDetails where CompressedStatus = 2";
        Log.d("DbUpdate", "removeStashExtensionFromDB: installedDummyQuery " + installedDummyQuery);

        cursor = db.rawQuery(installedDummyQuery, null);

        if (cursor.moveToFirst()) {
            do {
                Log.d("DbUpdate", "removeStashExtensionFromDB: adding package to update apps list " + cursor.getString(0));
                updatedPackages.add(cursor.getString(0));
            } while (cursor.moveToNext());

        }
        cursor.close();
        for (String dummyPackage : updatedPackages) {
            // Removes every ".stash" occurrence, so "com.a.stash" becomes "com.a". The stash name
            // is rebuilt from this result below.
            String newPackage = dummyPackage.replace(".stash", "");
            String checkOriginalPackageExits = "SELECT  * FROM AppDetails where PkgName=?";
            Log.d("DbUpdate", "removeStashExtensionFromDB: check if package name exits" + checkOriginalPackageExits);
            long installedApkSize = 0;
            boolean isNewPackageAvailable = false;
            try {
                cursor = db.rawQuery(checkOriginalPackageExits, new String[]{newPackage});
                // Any row for the plain name counts as existing, and a failed query leaves
                // isNewPackageAvailable false.
                if (cursor.getCount() > 0) {
                    isNewPackageAvailable = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null)
                    cursor.close();
            }
            String stashPackage = newPackage + ".stash";
            // When both "com.a" and "com.a.stash" rows exist, the plain row is kept and marked
            // CompressedStatus 1, and the stash row is deleted.
            if (isNewPackageAvailable) {
                ContentValues originalCv = new ContentValues();
                originalCv.put("CompressedStatus", 1);
                db.update("AppDetails", originalCv, "PkgName=?", new String[]{newPackage});
                Log.d("DbUpdate", "removeStashExtensionFromDB: update original package " + newPackage + " in db ");
                db.delete("AppDetails", "PkgName=?", new String[]{stashPackage});
                Log.d("DbUpdate", "removeStashExtensionFromDB: remove .stash installed " + stashPackage + " from db ");
            } else {
                // Otherwise the stash row is renamed in place. For example, if the map holds com.a
                // -> 500, row "com.a.stash" becomes "com.a" with CompressedStatus 1, DataSize 500
                // and zero for the other three sizes. With no map entry, the size stays 0 and the
                // size columns are left as they were.
                if (UtilityMethods.hasElements(mapValues.keySet()) && mapValues.size() != 0) {
                    if (mapValues.containsKey(newPackage)) {
                        installedApkSize = mapValues.get(newPackage);
                    }
                }
                cv = new ContentValues();
                cv.put("PkgName", newPackage);
                cv.put("CompressedStatus", 1);
                if (installedApkSize != 0) {
                    cv.put("DataSize", installedApkSize);
                    cv.put("CacheSize", 0);
                    cv.put("CodeSize", 0);
                    cv.put("ApkSize", 0);
                }
                db.update("AppDetails", cv, "PkgName=?", new String[]{stashPackage});
                Log.d("DbUpdate", "removeStashExtensionFromDB: update original package " + stashPackage + " in db ");
            }
        }
        // This pass runs last, so a shortcut package already set to status 1 by the pass above
        // ends up with status 0.
        cursor = db.rawQuery("SELECT PkgName FROM Shortcut", null);
        if (cursor.moveToFirst()) {
            do {
                Log.d("DbUpdate", "removeStashExtensionFromDB: update status to quick compressed app " + cursor.getString(0));
                cv = new ContentValues();
                cv.put("CompressedStatus", 0);
                db.update("AppDetails", cv, "PkgName=?", new String[]{cursor.getString(0)});
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    /**
     * buildResidualJson must run before the migration because it produces the size map. A failure
     * during migration is only logged, so the JSON pruning still runs and onUpgrade returns
     * normally.
     */
    private void upgradeToVersion2(SQLiteDatabase db) {

        Log.d("DbUpdate", "Database update called VERSION 2");
        HashMap<String, Long> mapValues = buildResidualJson(db);
        try {
            migrateStashRows(db, mapValues);
        } catch (Exception e) {
            Log.d("DbUpdate", "updateDatabaseVersion2: " + Log.getStackTraceString(e));
        }

        syncStashFilesWithJson();
    }


    private void upgradeToVersion3(SQLiteDatabase db) {

        Log.d("DbUpdate", "Database update called VERSION 3");
        //Create Images Table
        db.execSQL("CREATE TABLE IF NOT EXISTS Images(Path TEXT PRIMARY KEY,ResponseStatus TEXT,ActionStatus TEXT,TrashPath TEXT)");
    }

    /**
     * Reads residual.json and removes entries that no longer match the device. A missing file,
     * missing "apps" array or wrongly typed field ends the whole pass in the catch block, which
     * only logs.
     */
    public void syncStashFilesWithJson() {

        JSONParser parser = new JSONParser();

        try {
            Object obj = parser.parse(new FileReader(
                    StoragePaths.residualJsonPath));

            JSONObject jsonObject = (JSONObject) obj;

            JSONArray apps = (JSONArray) jsonObject.get("apps");

            for (Object o : apps) {

                JSONObject app = (JSONObject) o;

                String pkgName = (String) app.get("pkgname");
                // The file checked for entries with status 0 is "<pkgName>.stash" under
                // /.Stash/db/ on external storage.
                String appPath= Environment.getExternalStorageDirectory().getPath()+"/.Stash/db/"+pkgName+".stash";

                //if application status is installed
                if (((Long) app.get("status")) == 1) {

                    //check whether it is dummy installed file or not and also whether native app is installed or not
                    if (!"1.stash".equalsIgnoreCase(UtilityMethods.getAppVersionName(context, pkgName)) &&
                            !UtilityMethods.isPackageInstalled(context, pkgName + ".stash")) {
                        Log.d("DbUpdate", "App is installed on device and it is not dummy app, so removing from JSON");


                        UtilityMethods.getInstance().removeFromJson(pkgName);

                    }

                }
                // An entry with status 0 is dropped only when its .stash file is missing. An entry
                // with status 1 is dropped, as above, when the installed version name is not
                // "1.stash" and no "<pkgName>.stash" package is installed.
                if(((Long)app.get("status"))==0) {
                    if (!new File(appPath).exists()) {

                        UtilityMethods.getInstance().removeFromJson(pkgName);
                    }
                }
            }


        } catch (Exception e) {
            Log.d("DbUpdate", Log.getStackTraceString(e));
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty map and writes nothing when residual.json does not exist. Otherwise it
     * rewrites each app entry and overwrites the file. For example,
     * {"pkgname":"com.a.stash","size":500} becomes
     * {"pkgname":"com.a","status":0,"size":500,"last_modified_date":...}, and the map gains com.a
     * -> 500. A name without the suffix gets status 1.
     */
    private HashMap<String, Long> buildResidualJson(SQLiteDatabase db) {
        //check the existence of residual.json file
        HashMap<String, Long> mapValues = new HashMap<>();
        File jsonFile = new File(StoragePaths.residualJsonPath);
        if (jsonFile.exists()) {
            Log.d("jsonfile", "file already exists");

            //file exists, we have to modify the json
            JSONParser parser = new JSONParser();
            long oldCount = 0;
            long oldSize = 0;
            JSONObject newJson = new JSONObject();
            JSONObject jsonObject;
            JSONArray newApps = new JSONArray();

            try {
                Log.d("jsonfile", "opening residual json file");
                Object obj = parser.parse(new FileReader(
                        StoragePaths.residualJsonPath));
                Log.d("jsonfile", "old JSON initialized");

                jsonObject = (JSONObject) obj;
                oldCount = (int) (long) jsonObject.get("count");
                oldSize = (long) jsonObject.get("size");
                Log.d("jsonfile", "old count " + oldCount);
                Log.d("jsonfile", "old size" + oldSize);

                JSONArray apps = (JSONArray) jsonObject.get("apps");


                // A file without an "apps" key yields an empty apps array in the new file.
                if (apps == null) apps = new JSONArray();

                for (Object o : apps) {
                    JSONObject app = (JSONObject) o;

                    String pkgName = (String) app.get("pkgname");
                    long size = (long) app.get("size");
                    Log.d("jsonfile", "old app package name " + pkgName + " size is" + size);

                    JSONObject newApp = new JSONObject();
                    if (pkgName.contains(".stash")) {
                        pkgName = pkgName.replace(".stash", "");
                        newApp.put("status", 0);

                    } else {
                        newApp.put("status", 1);
                    }
                    mapValues.put(pkgName, size);

                    Log.d("jsonfile", "adding to hash map key " + pkgName + " value " + size);

                    newApp.put("size", size);
                    newApp.put("pkgname", pkgName);
                    // Uses the ModifiedDate of the AppDetails row under the stripped name.
                    newApp.put("last_modified_date", getLastModifiedDate(pkgName, db));

                    newApps.add(newApp);
                    Log.d("jsonfile", "adding to new json " + newApps.size());
                }


            } catch (Exception e) {
                Log.d("jsonfile", Log.getStackTraceString(e));
            }


            // These writes still happen after a parse failure, so the file is overwritten with the
            // apps collected before the failure and with count and size left at 0 if they were
            // never read.
            newJson.put("count", oldCount);
            newJson.put("size", oldSize);
            newJson.put("version_code", 1);

            try {

                newJson.put("apps", newApps);

                FileWriter file = new FileWriter(StoragePaths.residualJsonPath);

                file.write(newJson.toJSONString());

                file.flush();

                file.close();

            } catch (IOException e) {
                e.printStackTrace();
                Log.d("file", Log.getStackTraceString(e));
            } catch (Exception e) {
                Log.d("DbUpdate", Log.getStackTraceString(e));
                e.printStackTrace();
            }
        }
        return mapValues;
    }

    /**
     * Falls back to the current time when no row matches or when ModifiedDate is null or not a
     * decimal number, because the parse failure is caught.
     */
    public synchronized long getLastModifiedDate(String pkgName, SQLiteDatabase db) {

        long lastModifiedDate = System.currentTimeMillis();
        String lastModifiedQuery = "SELECT ModifiedDate FROM AppDetails WHERE PkgName=?";
        Log.d("jsonfile", "getLastModifiedDate: select query is " + lastModifiedQuery);
        try {
            Cursor cursor = db.rawQuery(lastModifiedQuery, new String[]{pkgName});
            if (cursor.moveToFirst()) {
                lastModifiedDate = Long.parseLong(cursor.getString(0));
                Log.d("jsonfile", "getLastModifiedDate: last modified date is " + lastModifiedDate);
            }
            cursor.close();
        } catch (Exception e) {
            Log.d("jsonfile", Log.getStackTraceString(e));
        }
        return lastModifiedDate;
    }


}
