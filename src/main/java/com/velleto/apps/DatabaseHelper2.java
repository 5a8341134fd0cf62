/*
 * Opens the app's SQLite database at schema version 4 through one shared helper and, on upgrade,
 * migrates data left by older versions. A fresh install gets all five tables in onCreate. An
 * upgrade dispatches on the old version and adds missing tables; for old versions 1 and 2 it also
 * rewrites the residual JSON file, strips the .stash suffix from dummy package rows, and prunes
 * JSON entries that no longer apply. The JSON rewrite runs first because it yields the
 * package-to-size map that the row renaming uses, and the pruning reads the file that this rewrite
 * produced.
 */
package com.velleto.apps;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.velleto.preferences.UtilityMethods;
import com.velleto.storage.StoragePaths;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class DatabaseHelper2 extends SQLiteOpenHelper {

    private SQLiteDatabase database;
    private Context context;
    /**
     * Lazily built shared helper returned by getInstance; the public constructor can still create
     * other instances.
     */
    private static DatabaseHelper2 instance;
    private static String databaseName = "Stash.sqlite";

    public DatabaseHelper2(Context c) {
        // Version 4 is the current schema: SQLiteOpenHelper calls onCreate for a new database file
        // and onUpgrade with the stored version when it is lower.
        super(c, databaseName, null, 4);
        context = c;
    }

    public static synchronized DatabaseHelper2 getInstance(Context context) {
        if(instance==null){
            // Keeps the application context rather than the caller's, since the static instance
            // lives as long as the process.
            instance=new DatabaseHelper2(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d("DbUpdate", "onCreate: of database ");
        String Schema_app = "CREATE TABLE AppDetails(PkgName TEXT PRIMARY KEY,AppName TEXT,ApkSize TEXT,CodeSize TEXT," +
                "CacheSize TEXT,DataSize TEXT,PriorityScore TEXT,Time TEXT,ModifiedDate TEXT" +
                ",Category TEXT,Extract TEXT,UsageCount TEXT,CompressedStatus NUMBER,CompressedCount NUMBER,UncompressedCount NUMBER,InstallCount NUMBER,UninstallCount NUMBER)";
        String Schema2 = "CREATE TABLE CompressedAppDetails(PkgName TEXT PRIMARY KEY,AppName TEXT,install_status TEXT,uninstall_status TEXT,DummyAppPath TEXT,folder TEXT)";
        String Schema3 = "CREATE TABLE TopFiveApps(PkgName TEXT PRIMARY KEY,AppName TEXT,ApkSize TEXT)";
        String Schema4 = "CREATE TABLE IF NOT EXISTS Shortcut(PkgName TEXT PRIMARY KEY,AppName TEXT,ApkSize TEXT)";
        String Schema5 = "CREATE TABLE IF NOT EXISTS Images(Path TEXT PRIMARY KEY,ResponseStatus TEXT,ActionStatus TEXT,TrashPath TEXT)";

        // A new database gets the complete version-4 schema here, so none of the upgrade steps run
        // on a fresh install.
        db.execSQL(Schema_app);
        db.execSQL(Schema2);
        db.execSQL(Schema3);
        db.execSQL(Schema4);
        db.execSQL(Schema5);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldversion, int newversion) {
        Log.d("Seq", "I am here from upgrade");
        Log.d("DbUpdate", "onUpgrade: " + oldversion);
        Log.d("DbUpdate", "onUpgrade: " + newversion);

        upgradeSchema(oldversion,db);
    }

    private void upgradeSchema(int oldversion, SQLiteDatabase db) {
        // Each case runs every step from its old version onwards. From 1, the Shortcut table is
        // created first because removeStashSuffixes, inside upgradeToVersion2, reads it; from 2
        // that table already exists; from 3 only the Images table is added. Case 3 falls into an
        // empty default, and any other old version changes nothing.
        switch (oldversion) {
            case 1:
                createShortcutTable(db);
                upgradeToVersion2(db);
                upgradeToVersion3(db);
                break;

            case 2:
                upgradeToVersion2(db);
                upgradeToVersion3(db);
                break;
            case 3:
                upgradeToVersion3(db);
            default:
        }
        Log.d("DbUpdate", "updateDatabase: default " + oldversion);
    }

    private void createShortcutTable(SQLiteDatabase  db){
        String Schema4 = "CREATE TABLE IF NOT EXISTS Shortcut(PkgName TEXT PRIMARY KEY,AppName TEXT,ApkSize TEXT)";
        db.execSQL(Schema4);
    }

    private void upgradeToVersion2(SQLiteDatabase db) {
        Log.d("DbUpdate", "Database update called VERSION 2");
        // The map is filled from the JSON file before any rows are renamed, so removeStashSuffixes
        // can give each renamed row its recorded size; it is empty when the file is absent.
        HashMap<String,Long> sizesMap = migrateResidualJson(db);
        try{
            // Failures here are logged and skipped so the upgrade still reaches the JSON pruning;
            // changes already made to the database stay in place.
            removeStashSuffixes(db, sizesMap);
        } catch (Exception e){
            Log.d("DbUpdate","updateDatabaseVersion2: "+ Log.getStackTraceString(e));
        }
        // Reads the file written by migrateResidualJson, so it must come after that call; it uses
        // no database handle.
        pruneStaleEntries();
    }

    private void upgradeToVersion3(SQLiteDatabase db) {
        Log.d("DbUpdate", "Database update called VERSION 3");
        String Schema5 = "CREATE TABLE IF NOT EXISTS Images(Path TEXT PRIMARY KEY,ResponseStatus TEXT,ActionStatus TEXT,TrashPath TEXT)";
        db.execSQL(Schema5);
    }

    /**
     * Rewrites the residual JSON file in a new shape and returns a map from package name to size.
     * Each old entry keeps its size and gains a status (0 for a stripped .stash dummy, 1
     * otherwise) and a last modified date from AppDetails; the file also gains version_code 1.
     * Without the file, nothing is written and the map is empty.
     */
    private HashMap<String, Long> migrateResidualJson(SQLiteDatabase db) {
        HashMap<String, Long> sizesMap = new HashMap<>();
        File file = new File(StoragePaths.residualJsonPath);

        if (file.exists()) {
            Log.d("jsonfile", "file already exists");
            JSONParser parser = new JSONParser();
            Object obj = null;
            JSONObject newJSON = new JSONObject();
            JSONArray apps = new JSONArray();
            long count = 0;
            long size = 0;

            try {
                Log.d("jsonfile", "opening residual json file");
                obj = parser.parse(new FileReader(StoragePaths.residualJsonPath));
                Log.d("jsonfile", "old JSON initialized");

                JSONObject oldJSON = (JSONObject) obj;
                // The count is narrowed to int before being widened back, so only values that fit
                // in an int come through unchanged.
                count = (int) (long) oldJSON.get("count");
                size = (long) oldJSON.get("size");
                Log.d("jsonfile", "old count " + count);
                Log.d("jsonfile", "old size" + size);

                JSONArray oldApps = (JSONArray) oldJSON.get("apps");

                // A file with no apps key is still rewritten, with an empty apps array.
                if (null == oldApps) {
                    oldApps = new JSONArray();
                }

                for (Object o : oldApps) {
                    JSONObject entry = (JSONObject) o;
                    String pkgName = (String) entry.get("pkgname");
                    long sizeApp = (long) entry.get("size");
                    Log.d("jsonfile", "old app package name " + pkgName + " size is" + sizeApp);
                    JSONObject appDetails = new JSONObject();
                    int status = 0;
                    // Only a ".stash" suffix marks a dummy, e.g. "com.a.stash" becomes "com.a".
                    if (pkgName.endsWith(".stash")) {
                        pkgName = pkgName.substring(0, pkgName.length() - ".stash".length());
                        status = 0;
                        appDetails.put("status", status);
                    } else {
                        status = 1;
                        appDetails.put("status", status);
                    }
                    // Keys use the stripped name: "com.a.stash" with size 500 is stored as "com.a"
                    // with 500, which is the form removeStashSuffixes looks up.
                    sizesMap.put(pkgName, sizeApp);
                    Log.d("jsonfile", "adding to hash map key " + pkgName + " value " + sizeApp);
                    appDetails.put("size", sizeApp);
                    appDetails.put("pkgname", pkgName);
                    // The lookup uses the stripped name while AppDetails still holds the suffixed
                    // rows, so a dummy whose only row is "com.a.stash" gets the current time.
                    appDetails.put("last_modified_date", getLastModifiedDate(pkgName,db));
                    apps.add(appDetails);
                    Log.d("jsonfile", "adding to new json " + apps.size());
                }
            } catch (Exception e) {
                // A parse or cast failure ends the loop; entries converted before it are kept.
                Log.d("jsonfile", Log.getStackTraceString(e));

            }

            // Runs even when reading failed partway, so the file is then overwritten with the
            // count, size and apps gathered before the failure; count and size stay 0 if they were
            // never read.
            try {
                newJSON.put("count", count);
                newJSON.put("size", size);
                newJSON.put("version_code", 1);
                newJSON.put("apps", apps);
                FileWriter f = new FileWriter(StoragePaths.residualJsonPath);
                f.write(newJSON.toJSONString());
                f.flush();
                f.close();
            } catch (IOException ex) {
                ex.printStackTrace();
                Log.d("file", Log.getStackTraceString(ex));
            } catch (Exception ex){
                Log.d("DbUpdate",Log.getStackTraceString(ex));
                ex.printStackTrace();
            }

        }
        return sizesMap;
    }

    /**
     * Returns the package's ModifiedDate text parsed as a long, or the current time when there is
     * no row, the text does not parse, or the query fails.
     */
    public synchronized long getLastModifiedDate(String pkgName,SQLiteDatabase db) {
        long lastModifiedTime = System.currentTimeMillis();
        Cursor myCursor = null;
        String Query2 = "SELECT ModifiedDate FROM AppDetails WHERE PkgName=?";
        Log.d("jsonfile", "getLastModifiedDate: select query is " + Query2);
        try{
            myCursor = db.rawQuery(Query2, new String[]{pkgName});
            if (myCursor.moveToFirst()) {
                lastModifiedTime = Long.parseLong(myCursor.getString(0));
                Log.d("jsonfile", "getLastModifiedDate: last modified date is " + lastModifiedTime);
            }
            myCursor.close();
        }
        catch (Exception e){
            Log.d("jsonfile",Log.getStackTraceString(e));
        }

        return  lastModifiedTime;
    }

    /**
     * Makes three passes over AppDetails in this order: delete status -3 rows, resolve status 2
     * rows into their unsuffixed packages, then set status 0 for every package listed in Shortcut.
     * The Shortcut pass comes last, so it overrides the status 1 written by the second pass.
     */
    private void removeStashSuffixes(SQLiteDatabase db, HashMap<String,Long> sizesMap) {
        List<String> uninstalled = new ArrayList<String>();
        List<String> installed = new ArrayList<String>();

        // deletes all entries with CompressedStatus -3
        String uninstalledDummyQuery = "SELECT  PkgName FROM AppDetails where CompressedStatus = -3";
        Log.d("DbUpdate", "removeStashExtensionFromDB: uninstalledDummyQuery " + uninstalledDummyQuery);
        // Names are collected first, and rows are deleted only after this cursor is closed.
        Cursor mycursor = db.rawQuery(uninstalledDummyQuery, null);
        if (mycursor.moveToFirst()) {
            do {
                Log.d("DbUpdate", "removeStashExtensionFromDB: adding package to remove apps list " + mycursor.getString(0));
                uninstalled.add(mycursor.getString(0));
            } while (mycursor.moveToNext());
        }
        mycursor.close();

        for (String pkgname : uninstalled) {
            db.delete("AppDetails", "PkgName='" + pkgname + "'", null);
            Log.d("DbUpdate", "removeStashExtensionFromDB: remove package " + pkgname + " from db ");
        }


        // for entries with CompressedStatus 2: if the package without the .stash suffix has its own entry,
        // marks it compressed and deletes the .stash entry; otherwise renames the .stash entry to the original package name
        String installedDummyQuery = "SELECT  PkgName FROM AppDetails where CompressedStatus = 2";
        Log.d("DbUpdate", "removeStashExtensionFromDB: installedDummyQuery " + installedDummyQuery);
        mycursor = db.rawQuery(installedDummyQuery, null);
        if (mycursor.moveToFirst()) {
            do {
                Log.d("DbUpdate", "removeStashExtensionFromDB: adding package to update apps list " + mycursor.getString(0));

                installed.add(mycursor.getString(0));
            } while (mycursor.moveToNext());
        }
        mycursor.close();

        for (String pkgname : installed) {
            // Example: "com.a.stash" gives base "com.a" and dummy "com.a.stash". A status-2 row
            // named "com.b", without the suffix, gives base "com.b", which always finds its own
            // row; it is set to 1 and any "com.b.stash" row is deleted.
            String pkgnameWithoutExtension = pkgname.endsWith(".stash") ? pkgname.substring(0, pkgname.length() - ".stash".length()) : pkgname;
            String originalWithDummy = pkgnameWithoutExtension + ".stash";
            String originalExistsQuery = "SELECT  * FROM AppDetails where PkgName='" + pkgnameWithoutExtension + "'";
            Log.d("DbUpdate", "removeStashExtensionFromDB: check if package name exits" + originalExistsQuery);


            boolean originalPkgExists = false;

            try {
                mycursor = db.rawQuery(originalExistsQuery, null);
                // Any matching row counts, and a failed query is treated as no match.
                if (mycursor.getCount() > 0) {
                    originalPkgExists = true;
                }
            } catch (Exception e) {
                originalPkgExists = false;
                e.printStackTrace();
            } finally {
                if (mycursor != null) {
                    mycursor.close();
                }
            }

            if (originalPkgExists) {
                ContentValues newValues = new ContentValues();
                newValues.put("CompressedStatus", 1);
                db.update("AppDetails", newValues, "PkgName='" + pkgnameWithoutExtension + "'", null);
                Log.d("DbUpdate", "removeStashExtensionFromDB: update original package " + pkgnameWithoutExtension + " in db ");

                db.delete("AppDetails", "PkgName='" + originalWithDummy + "'", null);
                Log.d("DbUpdate", "removeStashExtensionFromDB: remove .stash installed " + originalWithDummy + " from db ");

            } else {
                // The size stays 0 unless the JSON map has the base name, and a recorded size of 0
                // leaves the size columns as they were.
                long compressedSize = 0;
                if (!UtilityMethods.isMapEmpty(sizesMap)) {
                    if (sizesMap.size() != 0) {
                        if (sizesMap.containsKey(pkgnameWithoutExtension)) {
                            compressedSize = sizesMap.get(pkgnameWithoutExtension);
                        }
                    }
                }
                ContentValues newValues = new ContentValues();
                newValues.put("PkgName", pkgnameWithoutExtension);
                newValues.put("CompressedStatus", 1);
                // A known size becomes the whole footprint: 500 goes into DataSize, and the code,
                // cache and APK sizes are set to 0.
                if (compressedSize != 0) {
                    newValues.put("DataSize", compressedSize);
                    newValues.put("CacheSize", 0);
                    newValues.put("CodeSize", 0);
                    newValues.put("ApkSize", 0);
                }

                // Renames the suffixed row in place by changing its primary key; this branch is
                // reached only when no row with the base name exists.
                db.update("AppDetails", newValues, "PkgName='" + originalWithDummy + "'", null);
                Log.d("DbUpdate", "removeStashExtensionFromDB: update original package " + originalWithDummy + " in db ");

            }

        }

        // Each package in Shortcut is set to status 0 in AppDetails; a name with no AppDetails row
        // matches nothing and changes nothing.
        String Query = "SELECT PkgName FROM Shortcut";
        mycursor = db.rawQuery(Query, null);

        if (mycursor.moveToFirst()) {
            do {
                Log.d("DbUpdate", "removeStashExtensionFromDB: update status to quick compressed app " + mycursor.getString(0));

                ContentValues newValues = new ContentValues();
                newValues.put("CompressedStatus", 0);
                db.update("AppDetails", newValues, "PkgName='" + mycursor.getString(0) + "'", null);

            } while (mycursor.moveToNext());
        }
        mycursor.close();
    }

    /**
     * Removes residual JSON entries that no longer apply: status 1 entries whose package is
     * installed as a normal app with no .stash companion, and status 0 entries whose .stash file
     * under the external storage .Stash/db folder is gone. A missing or unreadable file, or any
     * other failure, ends the pass with a log line.
     */
    private void pruneStaleEntries() {
        JSONParser parser = new JSONParser();
        Object obj = null;
        JSONArray apps = null;

        UtilityMethods mUtilityMethods = UtilityMethods.getInstance();


        try {
            obj = parser.parse(new FileReader(StoragePaths.residualJsonPath));
            JSONObject oldJSON = (JSONObject) obj;
            apps = (JSONArray) oldJSON.get("apps");
            // The loop walks the array parsed here, which removeFromJsonFile is not given.
            for (Object app : apps) {
                JSONObject appDetails = (JSONObject) app;
                String pkgName = (String) appDetails.get("pkgname");
                String path = Environment.getExternalStorageDirectory().getPath() + "/.Stash/db/" + pkgName + ".stash";

                // an installed app whose version name is not "1.stash" and whose .stash package is absent no longer needs a residual entry
                if ((long) appDetails.get("status") == 1 && !"1.stash".equalsIgnoreCase(mUtilityMethods.getAppVersionName(context, pkgName)) &&
                        !mUtilityMethods.isPackageAvailable(pkgName + ".stash", context.getPackageManager())) {
                    Log.d("DbUpdate", "App is installed on device and it is not dummy app, so removing from JSON");
                    mUtilityMethods.removeFromJsonFile(pkgName);
                } else if ((long) appDetails.get("status") == 0 && !(new File(path).exists())) {
                    UtilityMethods.getInstance().removeFromJsonFile(pkgName);
                }

            }
        } catch (Exception e) {
            Log.d("DbUpdate", Log.getStackTraceString(e));
            e.printStackTrace();
        }
    }

    @Override
    public synchronized void close() {
        // Closes the separately held handle if one was set, then lets the helper close its own
        // connection.
        if (database != null) {
            database.close();
        }
        super.close();
    }
}
