/*
 * Supplies the zipsigner library's progress and error messages from the app's string resources,
 * with one resource per message item.
 */
package com.velleto.archive;

import android.content.res.Resources;

import com.velleto.R;

import kellinwood.security.zipsigner.ResourceAdapter;

public class SigningResourceAdapter implements ResourceAdapter {

    private final Resources resources;

    public SigningResourceAdapter(Resources resources) {
        this.resources = resources;
    }

    @Override
    public String getString(Item item, Object... args) {
        // Two items fill in format arguments: AUTO_KEY_SELECTION_ERROR needs at least one value in
        // args and COPYING_ZIP_ENTRY at least two, otherwise indexing args fails. Any item not
        // listed throws IllegalArgumentException.
        switch (item) {
            case INPUT_SAME_AS_OUTPUT_ERROR:
                return resources.getString(R.string.InputFileSameAsOutput);
            case AUTO_KEY_SELECTION_ERROR:
                return resources.getString(R.string.AutoKeySelectionError, args[0]);
            case LOADING_CERTIFICATE_AND_KEY:
                return resources.getString(R.string.LoadingCertificateAnKey);
            case PARSING_CENTRAL_DIRECTORY:
                return resources.getString(R.string.ParsingCentralDirectory);
            case GENERATING_MANIFEST:
                return resources.getString(R.string.GeneratingManifest);
            case GENERATING_SIGNATURE_FILE:
                return resources.getString(R.string.GeneratingSignatureFile);
            case GENERATING_SIGNATURE_BLOCK:
                return resources.getString(R.string.GeneratingSignatureBlock);
            case COPYING_ZIP_ENTRY:
                return resources.getString(R.string.CopyingZipEntry, args[0], args[1]);
            default:
                throw new IllegalArgumentException("Unknown item " + item);
        }
    }
}
