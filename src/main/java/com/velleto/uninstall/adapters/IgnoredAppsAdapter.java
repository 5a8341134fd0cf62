package com.velleto.uninstall.adapters;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velleto.R;
import com.velleto.uninstall.activities.AppActionListener;
import com.velleto.uninstall.activities.AppInfo;
import com.velleto.uninstall.activities.UninstallerActivity;

import java.util.List;

/**
 * The apps the scan did not suggest, one row each with no header, so apps.get(i) sits at
 * position i. A tap reports action 3 when deselecting and 4 when selecting.
 */
public class IgnoredAppsAdapter extends RecyclerView.Adapter<IgnoredAppsAdapter.AppViewHolder> {
    private final Context context;
    private final List<AppInfo> apps;
    private final AppActionListener listener;

    public IgnoredAppsAdapter(Context context, List<AppInfo> apps, AppActionListener listener) {
        this.context = context;
        this.apps = apps;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AppViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.deactivate_app_row, parent, false));
    }

    @Override
    public void onBindViewHolder(final AppViewHolder holder, int position) {
        final AppInfo appInfo = apps.get(position);
        try {
            holder.icon.setImageDrawable(context.getPackageManager().getApplicationIcon(appInfo.getPackageName()));
        } catch (PackageManager.NameNotFoundException e) {
            holder.icon.setImageResource(R.drawable.logo);
        }
        holder.appName.setText(appInfo.getName());
        holder.usageLabel.setText("high usage");
        holder.sizeText.setText(UninstallerActivity.getReadableBytes(
                appInfo.getDataSize() + appInfo.getExternalSize() + appInfo.getAppSize() + appInfo.getCacheSize(), false));
        holder.checkBox.setChecked(appInfo.isSelected());
        holder.checkBox.setClickable(false);
        holder.row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean select = !appInfo.isSelected();
                appInfo.setSelected(select);
                holder.checkBox.setChecked(select);
                listener.onAppToggled(appInfo, select ? 4 : 3, holder.getAdapterPosition());
            }
        });
    }

    static class AppViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView appName;
        final TextView usageLabel;
        final TextView sizeText;
        final CheckBox checkBox;
        final RelativeLayout row;

        AppViewHolder(View v) {
            super(v);
            icon = (ImageView) v.findViewById(R.id.icon);
            appName = (TextView) v.findViewById(R.id.app_name);
            usageLabel = (TextView) v.findViewById(R.id.usage);
            sizeText = (TextView) v.findViewById(R.id.size);
            checkBox = (CheckBox) v.findViewById(R.id.check_box);
            row = (RelativeLayout) v.findViewById(R.id.row);
        }
    }
}
