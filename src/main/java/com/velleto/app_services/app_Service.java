package com.velleto.app_services;

import android.app.IntentService;
import android.content.Intent;

import com.velleto.database.AppDBHelper;
import com.velleto.models.CacheKey;
import com.velleto.storage.StoragePaths;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Records the files of the first "no_of_folders" WhatsApp media folders in the Images table, so
 * the junk photos among them can be offered for cleaning. Files already recorded are skipped.
 */
public class app_Service extends IntentService {

    public app_Service() {
        super("app_Service");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        File[] folders = new File(StoragePaths.whatsappPath).listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isDirectory();
            }
        });
        if (intent == null || folders == null) {
            return;
        }
        Arrays.sort(folders);
        int folderCount = Math.min(Integer.parseInt(intent.getStringExtra("no_of_folders")), folders.length);
        AppDBHelper database = AppDBHelper.getInstance(this);
        Set<String> recorded = new HashSet<>();
        for (CacheKey image : database.getImages()) {
            recorded.add(image.getPath());
        }
        for (int i = 0; i < folderCount; i++) {
            File[] files = folders[i].listFiles();
            for (File file : files == null ? new File[0] : files) {
                if (file.isFile() && recorded.add(file.getPath())) {
                    database.insertImage(file.getPath());
                }
            }
        }
    }
}
