/*
 * Supplies the zip-signing library's status and error messages from Android string resources.
 * getString maps each known Item to its resource, passes positional format arguments where the
 * message takes them, and rejects any other item.
 */
package com.velleto.zip;

import android.content.res.Resources;

import com.velleto.R;

import kellinwood.security.zipsigner.ResourceAdapter;

public class ZipSignerResources implements ResourceAdapter {
    private final Resources resources;

    public ZipSignerResources(Resources resources) {
        this.resources = resources;
    }

    @Override
    public String getString(Item item, Object... object) {
        switch (item) {
            case INPUT_SAME_AS_OUTPUT_ERROR:
                return resources.getString(R.string.InputFileSameAsOutput);
            case AUTO_KEY_SELECTION_ERROR:
                // Requires at least one format argument in object, or indexing throws.
                return resources.getString(R.string.AutoKeySelectionError, object[0]);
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
                // Needs two format arguments, which are passed to the resource string in order.
                return resources.getString(R.string.CopyingZipEntry, object[0], object[1]);
            // Reached by any Item not matched above, so message lookup fails loudly instead of
            // returning null.
            default:
                throw new IllegalArgumentException("Unknown item " + item);
        }
    }
}
