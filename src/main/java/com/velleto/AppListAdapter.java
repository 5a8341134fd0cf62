/*
 * Shows each AppInfo in a shared list as a row with its icon, name and a checkbox, and turns a tap
 * on the whole row into a toggle of that entry's selected flag. The list is held by reference, so
 * a toggle changes the caller's AppInfo objects directly. The listener then gets the entry, the
 * action code and the row's current adapter position.
 */
package com.velleto;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.velleto.uninstall.activities.AppActionListener;
import com.velleto.uninstall.activities.AppInfo;

import java.util.ArrayList;

/**
 * The review popup's horizontal list of the apps picked for compression. A tap reports action 5
 * when deselecting and 6 when selecting.
 */
public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.ReviewHolder> {
    private final Context context;
    private final ArrayList<AppInfo> apps;
    private final AppActionListener listener;

    public AppListAdapter(Context context, ArrayList<AppInfo> apps, AppActionListener listener) {
        this.context = context;
        this.apps = apps;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    @Override
    public ReviewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ReviewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.review_app_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ReviewHolder holder, int position) {
        final AppInfo appInfo = apps.get(position);
        try {
            // Looks the icon up by package name, so an app no longer installed falls back to the
            // logo.
            holder.icon.setImageDrawable(context.getPackageManager().getApplicationIcon(appInfo.getPackageName()));
        } catch (PackageManager.NameNotFoundException e) {
            holder.icon.setImageResource(R.drawable.logo);
        }
        holder.appName.setText(appInfo.getName());
        // Sets the state on every bind, because recycled holders still show the last entry's
        // check.
        holder.checkBox.setChecked(appInfo.isSelected());
        // Taps go only to the row listener, so the checkbox cannot toggle on its own and drift
        // from the model.
        holder.checkBox.setClickable(false);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the model rather than the checkbox, so AppInfo stays the source of truth.
                boolean select = !appInfo.isSelected();
                appInfo.setSelected(select);
                holder.checkBox.setChecked(select);
                // Uses the live position instead of the captured one, since rows may shift after
                // binding; RecyclerView gives -1 if the row was removed.
                listener.onAppToggled(appInfo, select ? 6 : 5, holder.getAdapterPosition());
            }
        });
    }

    static class ReviewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView appName;
        final CheckBox checkBox;

        ReviewHolder(View v) {
            super(v);
            icon = (ImageView) v.findViewById(R.id.icon);
            appName = (TextView) v.findViewById(R.id.app_name);
            checkBox = (CheckBox) v.findViewById(R.id.check_box);
        }
    }
}
