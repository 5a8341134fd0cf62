package com.velleto;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.android.apksig.ApkSigner;
import com.reandroid.arsc.chunk.xml.AndroidManifestBlock;
import com.velleto.archive.SigningConfig;
import com.velleto.database.AppDBHelper;
import com.velleto.storage.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Makes the dummy app that stands in for a compressed app: an APK with no code under the app's
 * package name and label and the version name "1.stash", signed with the key in the assets. It
 * is written to hcjb&lt;N&gt;.apk in StoragePaths.unzippedPath, its path is kept as the app's
 * DummyAppPath, and "single_apk_generation_task_finished" reports it with apk_path and pkg_name.
 */
public class ApkGeneratorThread implements Runnable {
    private static final String logTag = "ApkGeneratorThread";
    private static final int hasCodeAttribute = 0x0101000c;
    private final Context context;
    private final int index;
    private final String packageName;
    private final String appName;
    private final int dummyIndex;

    public ApkGeneratorThread(Context context, int index, String packageName, String appName, int dummyIndex) {
        this.context = context;
        this.index = index;
        this.packageName = packageName;
        this.appName = appName;
        this.dummyIndex = dummyIndex;
    }

    @Override
    public void run() {
        File folder = new File(StoragePaths.unzippedPath);
        folder.mkdirs();
        File unsigned = new File(folder, "hcjb" + (dummyIndex + 1) + ".zip");
        File apk = new File(folder, "hcjb" + (dummyIndex + 1) + ".apk");
        try {
            writeUnsignedApk(unsigned);
            sign(unsigned, apk);
            ContentValues values = new ContentValues();
            values.put("DummyAppPath", apk.getPath());
            AppDBHelper.getInstance(context).updateCompressedAppDetails(values, packageName);
        } catch (Exception e) {
            Log.d(logTag, "dummy app " + index + " for " + packageName + " failed", e);
        }
        Intent intent = new Intent("com.times.accessibilityReceiver");
        intent.putExtra("single_apk_generation_task_finished", true);
        intent.putExtra("apk_path", apk.getPath());
        intent.putExtra("pkg_name", packageName);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void writeUnsignedApk(File file) throws Exception {
        AndroidManifestBlock manifest = new AndroidManifestBlock();
        manifest.setPackageName(packageName);
        manifest.setVersionCode(1);
        manifest.setVersionName("1.stash");
        manifest.setMinSdkVersion(19);
        manifest.setTargetSdkVersion(25);
        manifest.setApplicationLabel(appName);
        manifest.getOrCreateApplicationElement().getOrCreateAndroidAttribute("hasCode", hasCodeAttribute).setValueAsBoolean(false);
        manifest.refreshFull();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            manifest.writeBytes(zip);
            zip.closeEntry();
        }
    }

    private void sign(File unsigned, File apk) throws Exception {
        SigningConfig config = new SigningConfig("velleto", "velleto", "velleto");
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = context.getAssets().open(config.getKeyStoreName())) {
            keyStore.load(in, config.getStorePassword().toCharArray());
        }
        PrivateKey key = (PrivateKey) keyStore.getKey(config.getAlias(), config.getKeyPassword().toCharArray());
        X509Certificate certificate = (X509Certificate) keyStore.getCertificate(config.getAlias());
        ApkSigner.SignerConfig signer = new ApkSigner.SignerConfig.Builder(config.getAlias(), key,
                Collections.singletonList(certificate)).build();
        new ApkSigner.Builder(Collections.singletonList(signer)).setInputApk(unsigned).setOutputApk(apk).build().sign();
        unsigned.delete();
    }
}
