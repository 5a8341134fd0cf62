/*
 * Static file helpers: a byte copy from one file to another, writing a DOM document to an XML
 * file, and extracting a zip stream into a directory while refusing entries that would land
 * outside it. The methods share no state, and the XML and zip methods create the output
 * directories they need.
 */
package com.velleto.archive;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

public class ArchiveUtils {

    /**
     * Copies in 1 KB chunks and truncates out if it already exists; both streams are closed even
     * when a read or write fails.
     */
    public static void copyFile(File in, File out) throws IOException {
        try (InputStream fis = new FileInputStream(in);
             FileOutputStream fos = new FileOutputStream(out)) {
            byte[] buf = new byte[1024];
            int i;
            while ((i = fis.read(buf)) > 0)
                fos.write(buf, 0, i);
        }
    }

    /**
     * path is joined to fileName without a separator, so it must end with one. Missing directories
     * are created. Transform errors are printed and thrown on to the caller.
     */
    public static void writeXml(String path,String fileName,Document dom) throws TransformerException {
            File file = new File(path);
            if(!file.isDirectory()){
                file.mkdirs();
            }
            TransformerFactory tf = TransformerFactory.newInstance();
           try{
               // A transformer made without a stylesheet is an identity transform, so the DOM is
               // written out unchanged.
               Transformer serializer = tf.newTransformer();
               serializer.transform(new DOMSource(dom), new StreamResult(new File(path+fileName)));
           }catch (TransformerException e){
               e.printStackTrace();
               throw e;
           }
    }

    /**
     * Extracts every entry below targetDirectory. Any failure, including an entry resolving
     * outside it, stops extraction, is printed and is thrown on to the caller. Files already
     * written stay in place.
     */
    public static void unzip(InputStream inputStream, String targetDirectory) throws IOException {

        try {
            int BUFFER = 2048;
            File file = null;
            // Entry names are appended to this path as text, so it needs a trailing slash;
            // otherwise "out" plus "a.txt" would give "outa.txt".
            if(!targetDirectory.endsWith("/")){
                targetDirectory = targetDirectory + "/";
            }
            file = new File(targetDirectory);
            if (!file.isDirectory()) {
                file.mkdirs();
            }
            String canonicalBase = file.getCanonicalPath();
            // Adding the separator makes the prefix test exact: with base /data/out, an entry
            // resolving to /data/outside/x fails, while /data/out/x passes.
            String canonicalBasePrefix = canonicalBase.endsWith(File.separator)
                    ? canonicalBase : canonicalBase + File.separator;

            try (ZipInputStream zis = new ZipInputStream(new BufferedInputStream(inputStream, BUFFER))) {
                ZipEntry ze = null;
                while ((ze = zis.getNextEntry()) != null) {
                    String path = targetDirectory + ze.getName();
                    File unzipFile = new File(path);
                    // Canonical resolution folds ".." segments, so an entry "../x" under /data/out
                    // resolves to /data/x and is rejected before anything is written for it. The
                    // base itself is allowed, for entries such as "./".
                    String canonicalEntry = unzipFile.getCanonicalPath();
                    if (!canonicalEntry.equals(canonicalBase) && !canonicalEntry.startsWith(canonicalBasePrefix)) {
                        throw new IOException("Zip entry is outside of the target directory: " + ze.getName());
                    }

                    if (ze.isDirectory()) {
                        if (!unzipFile.isDirectory()) {
                            unzipFile.mkdirs();
                        }
                    }else {
                        // Parent folders are created here because an archive need not list
                        // directory entries before the files inside them.
                        File parentDir=unzipFile.getParentFile();
                        if(null!=parentDir){
                            if(!parentDir.isDirectory()){
                                parentDir.mkdirs();
                            }
                        }
                        // Existing files are overwritten, and closing the buffered stream also
                        // closes this one.
                        FileOutputStream fout = new FileOutputStream(unzipFile, false);
                        try (BufferedOutputStream bufout = new BufferedOutputStream(fout, BUFFER)) {
                            int read = 0;
                            byte buffer[] = new byte[BUFFER];
                            while ((read = zis.read(buffer, 0, BUFFER)) != -1) {
                                bufout.write(buffer, 0, read);
                            }
                            zis.closeEntry();
                        }
                    }

                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }
}
