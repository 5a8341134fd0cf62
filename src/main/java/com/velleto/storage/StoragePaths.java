/*
 * Builds absolute paths on external storage, once, when the class loads. The WhatsApp root takes
 * its suffix from a remote config string, and residual.json sits in the same /.Stash/db/ folder
 * that StashDatabaseHelper searches for .stash files.
 */
package com.velleto.storage;

import android.os.Environment;

import com.velleto.R;
import com.velleto.RemoteConfigHelper;

public class StoragePaths {

    public static boolean active = false;

    public static final String unzippedPath = Environment.getExternalStorageDirectory().getPath()
            + "/.Stash/unzipped/";
    public static final String whatsappDumpPath = Environment.getExternalStorageDirectory().getPath()
            + "/.Stash/WhatsappDump/";
    public static final String whatsappPath = Environment.getExternalStorageDirectory().toString()
            + RemoteConfigHelper.getRemoteString(R.string.whatsapp_path);
    public static final String whatsappImagesPath = Environment.getExternalStorageDirectory().getPath()
            + "/WhatsApp/Media/WhatsApp Images";
    public static final String residualJsonPath=Environment.getExternalStorageDirectory().getPath()+"/.Stash/db/"+"/residual.json";

}
