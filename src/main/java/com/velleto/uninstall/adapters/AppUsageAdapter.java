/*
 * Feeds a RecyclerView with one header row followed by one row per app in the given list. The
 * header shows either a no-apps card or a warning panel, restyled when mode is 2. Each app row
 * shows the icon, a shortened name, the summed storage size and a usage label chosen by comparing
 * the row's adapter position with lowThreshold. Tapping a row flips the app's selected flag and
 * its checkbox together and reports the change to the AppActionListener with code 1 for deselect
 * or 2 for select, plus the position.
 */
package com.velleto.uninstall.adapters;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.velleto.R;
import com.velleto.uninstall.activities.AppActionListener;
import com.velleto.uninstall.activities.AppInfo;

import java.util.List;

public class AppUsageAdapter extends RecyclerView.Adapter<AppUsageAdapter.AppUsageViewHolder> {
    private List<AppInfo> apps;
    private Context context;
    private AppActionListener callback;
    /**
     * Only the value 2 changes behavior, switching the header warning to a red background with
     * white icon and text.
     */
    private int mode;
    /**
     * Compared with adapter positions, which count the header as 0, so a threshold of 3 marks the
     * first three apps as low usage.
     */
    private int lowThreshold;


    /**
     * Divides by 1024 at most three times while the value stays above 1024, truncating each step.
     * Example: 5,000,000 becomes 4882, then 4, giving "4 MB"; exactly 1024 stays "1024 Bytes"
     * because the test is strict.
     */
    String formatSize(long val) {
        if (val > 1024) {
            val = val / 1024;
            if (val > 1024) {
                val = val / 1024;
                if (val > 1024) {
                    val = val / 1024;
                    return val + "GB";
                } else {
                    return val + " MB";
                }
            } else {
                return val + " KB";
            }
        } else {
            return val + " Bytes";
        }
    }


    public static class AppUsageViewHolder extends RecyclerView.ViewHolder {
        int viewType;
        public ImageView icon;
        public TextView appName;
        public TextView usage;
        public TextView size;
        public CheckBox checkBox;
        public RelativeLayout row;
        public ImageView labelColor;
        CardView noAppsCard;
        RelativeLayout warningView;

        // viewType 1 is an app row, 0 the header
        public AppUsageViewHolder(View view, int viewType) {
            super(view);
            if (viewType == 1) {
                icon = view.findViewById(R.id.icon);
                appName = view.findViewById(R.id.app_name);
                usage = view.findViewById(R.id.usage);
                size = view.findViewById(R.id.size);
                checkBox = view.findViewById(R.id.check_box);
                row = view.findViewById(R.id.row);
                labelColor = view.findViewById(R.id.labelcolor);
                this.viewType = 1;
            } else if (viewType == 0) {
                this.viewType = 0;

                noAppsCard = view.findViewById(R.id.no_apps_found_message_card);
                warningView = view.findViewById(R.id.warning_view);
            }
        }
    }

    public AppUsageAdapter(Context context, List<AppInfo> apps, AppActionListener callback, int mode, int lowThreshold) {
        this.context = context;
        this.lowThreshold = lowThreshold;
        this.apps = apps;
        this.callback = callback;
        this.mode = mode;
    }

    @Override
    public void onBindViewHolder(AppUsageViewHolder holder, final int position) {
        if (holder.viewType == 1) {
            final AppUsageViewHolder holder1 = holder;
            // position 0 is the header, so apps start at index position - 1
            final AppInfo appInfo = apps.get(position - 1);
            PackageManager pm = context.getPackageManager();
            try {
                holder.icon.setImageDrawable(pm.getApplicationIcon(appInfo.getPackageName()));
            } catch (PackageManager.NameNotFoundException e) {
                // The row shows no icon, not a recycled one.
                holder.icon.setImageDrawable(null);
                e.printStackTrace();
            }
            String appname = appInfo.getAppName();
            // Names of 18 or more characters keep their first 17 characters plus an ellipsis, so a
            // 20-character name shows as 20 characters in all.
            if (appname.length() >= 18) {
                appname = appname.substring(0, 17) + "...";
            }

            holder.appName.setText(appname);
            // Sums APK, data, cache and external bytes into the single figure shown.
            long totalSize = appInfo.getApkSize() + appInfo.getDataSize() + appInfo.getCacheSize() + appInfo.getExternalSize();
            holder.size.setText(formatSize(totalSize));
            if (appInfo.isSelected() == true) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
            // Only the row listener toggles selection, so the checkbox and the app's selected flag
            // change together.
            holder.checkBox.setClickable(false);
            holder.row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The checkbox state decides the direction: checked means deselect and report
                    // 1, unchecked means select and report 2.
                    if (holder1.checkBox.isChecked()) {
                        appInfo.setSelected(false);
                        holder1.checkBox.setChecked(false);
                        callback.onAppAction(appInfo, 1, position);
                    } else {
                        appInfo.setSelected(true);
                        holder1.checkBox.setChecked(true);
                        callback.onAppAction(appInfo, 2, position);
                    }
                }
            });

            String usageString = null;
            // Position 1 is the first app, so positions up to lowThreshold are labeled low usage
            // and get one color; every later row gets medium usage and the other color.
            int color = position <= lowThreshold ? Color.parseColor("#23c795") : Color.parseColor("#ffb96a");
            if (position <= lowThreshold) {
                usageString = "Low usage";
            } else if (position > lowThreshold) {
                usageString = "Medium usage";
            } else {
                return;
            }

            holder.usage.setText(usageString);
            holder.usage.setTextColor(color);
            holder.labelColor.setVisibility(View.GONE);
        } else if (holder.viewType == 0) {
            // An empty list still gives one row, the header, which then shows the no-apps card in
            // place of the warning.
            if (apps.size() == 0) {
                holder.noAppsCard.setVisibility(View.VISIBLE);
                holder.warningView.setVisibility(View.GONE);
            } else {
                holder.noAppsCard.setVisibility(View.GONE);
                holder.warningView.setVisibility(View.VISIBLE);
                // The restyle is applied only when mode is 2; other modes keep the layout's own
                // warning styling.
                if (mode == 2) {
                    holder.warningView.findViewById(R.id.warning_layout).setBackgroundColor(context.getResources().getColor(R.color.warning_background_red));
                    ((ImageView) holder.warningView.findViewById(R.id.icon_warning)).setImageDrawable(context.getResources().getDrawable(R.drawable.uninstall_warning_white));
                    ((TextView) holder.warningView.findViewById(R.id.textView7)).setTextColor(context.getResources().getColor(R.color.white));
                }

            }
        }
    }


    @Override
    public AppUsageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = null;
        // Layout choice mirrors getItemViewType: type 1 gets the app row layout, type 0 the header
        // layout.
        if (viewType == 1) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.deactivate_app_row, parent, false);
            return new AppUsageViewHolder(itemView, viewType);
        } else if (viewType == 0) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_layout, parent, false);
            return new AppUsageViewHolder(itemView, viewType);
        }

        return null;
    }


    @Override
    public int getItemCount() {
        // One extra row for the header, so bound app positions run from 1 to apps.size().
        return apps.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first position is the header; all others are app rows.
        if (position == 0) {
            return 0;
        }

        return 1;
    }
}
