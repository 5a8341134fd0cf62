package com.velleto.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.safedk.android.utils.Logger;
import com.velleto.Activities.ManageApps;
import com.velleto.R;
import com.velleto.analytics.AnalyticsLogger;
import com.velleto.preferences.StashPreferences;
import com.velleto.preferences.UtilityMethods;

public class AppsSummaryFragment extends Fragment {

	// Uses 1000-based units when si is set, 1024-based otherwise; megabytes are shown without decimals.
	public static String formatSize(long bytes, boolean si) {
		int unit = si ? 1000 : 1024;
		// Values below one unit print as plain bytes, including zero and negatives. This also
		// keeps exp at least 1, so charAt(exp - 1) stays in range.
		if (bytes < unit) {
			return bytes + " B";
		}
		int exp = (int) (Math.log(bytes) / Math.log(unit));
		String prefix = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + "";
		if (prefix.equals("M")) {
			return String.format("%.0f %sB", bytes / Math.pow(unit, exp), prefix);
		}
		return String.format("%.1f %sB", bytes / Math.pow(unit, exp), prefix);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.numberfragment, container, false);

		TextView appsUncompressedTextView = (TextView) view.findViewById(R.id.no_of_apps_uncompressed);
		TextView storageUsedTextView = (TextView) view.findViewById(R.id.app_storage_used);
		TextView appsCompressedTextView = (TextView) view.findViewById(R.id.no_of_apps_compressed);
		TextView storageSavedTextView = (TextView) view.findViewById(R.id.app_storage_saved);

		TextView notCompressedLabel = (TextView) view.findViewById(R.id.apps_nc_txt);
		TextView compressedLabel = (TextView) view.findViewById(R.id.apps_comp_txt);


		RelativeLayout appsDataView = (RelativeLayout) view.findViewById(R.id.apps_data_layout);

		appsDataView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ManageApps.class);
				Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/Fragment;->startActivity(Landroid/content/Intent;)V");
				startActivity(intent);
			}
		});

		// All four arguments must be present as numeric strings. A missing bundle, missing key or
		// non-number throws while the view is created.
		int totalAppsUncompressed = Integer.parseInt(getArguments().getString("total_apps"));
		long totalAppsSizeUncompressed = Long.parseLong(getArguments().getString("total_app_size"));
		long totalAppsCompressed = Long.parseLong(getArguments().getString("compressed_apps"));
		long totalAppsSizeCompressed = Long.parseLong(getArguments().getString("compressed_app_size"));

		appsUncompressedTextView.setText(totalAppsUncompressed + "");
		new AnalyticsLogger(getActivity()).sendEvent("homescreen",
				"total_apps", "4GB", String.valueOf(totalAppsUncompressed),true
				,"total_apps_pref");

		storageUsedTextView.setText(formatSize(totalAppsSizeUncompressed, false) + " Used");

		// The compressed count and saved space shown here come from stored preferences, not from
		// the arguments. Each reads as 0 until it is written.
		appsCompressedTextView.setText(StashPreferences.getInstance(getContext()).getInt("total_app_uninstalled") + "");
		storageSavedTextView.setText(UtilityMethods.formatSizeWithUnit(StashPreferences.getInstance(getContext()).getLong("total_space_saved")) + " Saved");


		// For counts of three or more digits, shift the card right by 100 × 0.47dp, converted to
		// pixels. Both labels also shrink to 10sp, and the first label breaks onto two lines to
		// make room.
		if(totalAppsUncompressed > 99){
			float pixel = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.47f, getResources().getDisplayMetrics());
			float left = 100 * pixel;
			Log.d("checkValue"," "+ left+" ");
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) appsDataView.getLayoutParams();
			params.leftMargin = (int)left;
			appsDataView.requestLayout();

			notCompressedLabel.setText("Apps Not\nCompressed");

			notCompressedLabel.setTextSize(10);
			compressedLabel.setTextSize(10);

		}

		return view;
	}
}
