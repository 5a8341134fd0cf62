/*
 * Holds static file helpers: a byte-for-byte file copy, a zip extractor that refuses entries
 * resolving outside the target folder, and a writer that serializes a DOM Document to an XML file.
 * The methods share no state and can be called in any order.
 */
package com.velleto.zip;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

public class ZipFileUtils {

    /**
     * Copies in 1 KB chunks and overwrites dst. Both streams are closed by try-with-resources,
     * even when a read or write throws.
     */
    public static void copyFile(File src, File dst) throws IOException {
        try (InputStream in = new FileInputStream(src);
             OutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        }
    }

    /**
     * Unzipping stops at the first entry whose canonical path lies outside targetDirectory. Any
     * failure is printed and thrown on to the caller; files already written remain.
     */
    public static void unzip(InputStream zipFile, String targetDirectory) throws IOException {
        try (ZipInputStream zis = new ZipInputStream(
                new BufferedInputStream(zipFile, 2048))) {
            ZipEntry ze;
            int count;
            byte[] buffer = new byte[2048];
            // The trailing slash lets each entry name be appended directly as a child path.
            if(!targetDirectory.endsWith("/"))
                targetDirectory=targetDirectory+"/";
            File targetDir=new File(targetDirectory);
            if(!targetDir.isDirectory()){
                targetDir.mkdirs();
            }
            String canonicalTargetDir = targetDir.getCanonicalPath();
            // The separator on the prefix keeps a sibling folder from matching. With target
            // /data/out, the path /data/out2/x does not start with "/data/out/" and is rejected.
            String canonicalTargetPrefix = canonicalTargetDir.endsWith(File.separator)
                    ? canonicalTargetDir : canonicalTargetDir + File.separator;
            while ((ze = zis.getNextEntry()) != null) {
                String path = targetDirectory + ze.getName();
                File unzipFile = new File(path);
                String canonicalEntryPath = unzipFile.getCanonicalPath();
                // Equality allows an entry that resolves to the target folder itself, such as
                // "./".
                if (!canonicalEntryPath.equals(canonicalTargetDir)
                        && !canonicalEntryPath.startsWith(canonicalTargetPrefix)) {
                    throw new IOException("Zip entry is outside of the target directory: " + ze.getName());
                }

                if (ze.isDirectory()) {
                    if (!unzipFile.isDirectory()) {
                        unzipFile.mkdirs();
                    }
                } else {
                    // Parent folders are created here because an entry's directory entry may come
                    // later in the archive or be absent.
                    File dir=unzipFile.getParentFile();
                    if(dir!=null && !dir.isDirectory()){
                        dir.mkdirs();
                    }
                    // if dir doesn't exists , you need to create it before you start
                    // to read in/out streams

                    try (FileOutputStream fout = new FileOutputStream(unzipFile, false);
                         BufferedOutputStream bufferOut = new BufferedOutputStream(fout, 2048)) {
                        // The stream returns -1 at the end of the current entry, so this loop
                        // copies exactly one entry's bytes.
                        while ((count = zis.read(buffer, 0, 2048)) != -1) {
                            bufferOut.write(buffer, 0, count);
                        }
                        zis.closeEntry();
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Path must end with a separator, because fileName is appended to it directly. Transform
     * errors are printed and thrown on to the caller.
     */
    public static void writeXml(String path, String fileName, Document doc) throws TransformerException {
        File dir=new File(path);
        if(!dir.isDirectory()){
            dir.mkdirs();
        }
        // The transformer uses default output settings, with no indentation or encoding set.
        TransformerFactory transformerFactory = TransformerFactory.newInstance();
        Transformer transformer;
        try {
            transformer = transformerFactory.newTransformer();
            DOMSource source = new DOMSource(doc);
            StreamResult result = new StreamResult( new File(path + fileName));
            transformer.transform(source, result);
        } catch (TransformerException e) {
            e.printStackTrace();
            throw e;
        }
    }
}
