package com.velleto.storageui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velleto.Activities.ManageApps;
import com.velleto.R;
import com.velleto.analytics.AnalyticsSender;

/**
 * Shows the app count and storage totals from four string arguments. Tapping the apps block opens
 * ManageApps.
 */
public class StorageSummaryFragment extends Fragment {

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View specView;

        specView = inflater.inflate(R.layout.numberfragment, container, false);

        TextView appCountOfApplication = (TextView) specView.findViewById(R.id.no_of_apps_uncompressed);
        TextView appStorageOfApplication = (TextView) specView.findViewById(R.id.app_storage_used);

        TextView appCountOfCompressed = (TextView) specView.findViewById(R.id.no_of_apps_compressed);
        TextView appStorageOfCompressed = (TextView) specView.findViewById(R.id.app_storage_saved);

        TextView ncTextView = (TextView) specView.findViewById(R.id.apps_nc_txt);
        TextView compTextView = (TextView) specView.findViewById(R.id.apps_comp_txt);

        RelativeLayout appsDataLayout = (RelativeLayout) specView.findViewById(R.id.apps_data_layout);
        appsDataLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ManageApps.class);
                startActivity(intent);
            }
        });

        // All four argument keys must be present as decimal strings. A missing or non-numeric
        // value makes parseInt or parseLong throw NumberFormatException.
        int uncompressedAppCount = Integer.parseInt(getArguments().getString("total_apps"));
        long uncompressedAppsSize = Long.parseLong(getArguments().getString("total_app_size"));
        long compressedAppCount = Long.parseLong(getArguments().getString("compressed_apps"));
        long compressedAppsSize = Long.parseLong(getArguments().getString("compressed_app_size"));

        appCountOfApplication.setText(uncompressedAppCount + "");
        AnalyticsSender analyticsSender = new AnalyticsSender(getActivity());

        analyticsSender.sendEvent("homescreen", "total_apps", "4GB", String.valueOf(uncompressedAppCount), true, "total_apps_pref");

        String formattedAppsSize = formatFileSize(uncompressedAppsSize, false);

        appStorageOfApplication.setText(formattedAppsSize + " Used");

        appCountOfCompressed.setText(compressedAppCount + "");

        String packedSizeInfo = formatFileSize(compressedAppsSize, false);

        appStorageOfCompressed.setText(packedSizeInfo + " Saved");

        // From 100 apps upward, the apps block moves right and both captions shrink to 10 sp.
        // Smaller counts keep the layout defaults.
        if (uncompressedAppCount > 99) {
            // 0.47 dp times 100 below gives 47 dp in pixels. At density 2.0 that is 94 px,
            // truncated by the int cast.
            float marginUnit = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.47f, getResources().getDisplayMetrics());
            Log.d("checkValue", " " + (marginUnit * 100) + " ");
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) appsDataLayout.getLayoutParams();
            params.leftMargin = (int) (marginUnit * 100);
            appsDataLayout.requestLayout();
            ncTextView.setText("Apps Not\nCompressed");
            ncTextView.setTextSize(10);
            compTextView.setTextSize(10);

        }
        return specView;
    }

    /**
     * Formats a byte count as a readable size.
     *
     * @param bytes size in bytes
     * @param si    true for 1000-based units, false for 1024-based units
     * @return the formatted size
     */
    public static String formatFileSize(long bytes, boolean si) {
        // Values below one unit, negatives included, print as plain bytes. With si false, 1536
        // gives exp 1 and "1.5 KB", and 5242880 gives exp 2 and "5 MB".
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + " B";
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + "";
        String value;
        // Megabytes show no decimal place and every other unit shows one. String.format uses the
        // default locale, so the separator can be a comma.
        if (pre.equals("M")) {
            value = String.format("%.0f %sB", bytes / Math.pow(unit, exp), pre);
        } else {
            value = String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
        }
        return value;
    }
}
