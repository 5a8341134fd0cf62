/*
 * Feeds a RecyclerView with one header row followed by one row per AppInfo in the list, so adapter
 * position n shows list element n-1. Position 0 inflates the header, which shows either a no-apps
 * card or a warning that turns red when mode is 2. Every other position inflates an app row with
 * an icon, a shortened name, a summed size, a usage label and a checkbox. Tapping an app row flips
 * the AppInfo's selected flag and the box together, then reports the change to the
 * AppActionListener. The list reference is kept as given, so the caller's later edits show once
 * the adapter is notified.
 */
package com.velleto.uninstall.adapters;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.CardView;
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

import java.util.List;

public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppViewHolder>
{

    private Context context;
    private List<AppInfo> apps;
    private AppActionListener listener;

    private int mode;
    /**
     * usageThreshold is compared with adapter positions, which count the header, so a threshold of
     * 3 marks positions 1 to 3, the first three apps, as low usage.
     */
    private int usageThreshold;

    public AppListAdapter ( Context context, List<AppInfo> apps, AppActionListener listener, int mode, int threshold )
    {
        this.context = context;
        this.usageThreshold=threshold;
        this.apps=apps;
        this.listener = listener;
        this.mode = mode;
    }


    @Override
    public int getItemCount ()
    {
        // The extra item is the header, so an empty list still yields one row, which shows the
        // no-apps card.
        return apps.size()+1;
    }

    @Override
    public int getItemViewType ( int position )
    {
        // Only values 0 and 1 are produced, and inflateViewHolder returns null for any other type,
        // so a new type needs handling there and in AppViewHolder.
        return position == 0 ? 0 : 1;

    }

    @Override
    public AppViewHolder onCreateViewHolder ( ViewGroup parent, int viewType )
    {
        return inflateViewHolder(parent,viewType);
    }

    /**
     * Divides by 1024 at each step and stops at the first unit where the value is at most 1024,
     * dropping fractions. For example, 5,000,000 gives 4882 KB, then 4 MB, so the result is "4
     * MB"; exactly 1024 stays "1024 Bytes" because the tests use >.
     */
    String formatSize(long size)
    {
        String result;
        if (size > 1024)
        {
            long sizeInKb = size / 1024;
            if (sizeInKb > 1024)
            {
                long sizeInMb = sizeInKb / 1024;
                if (sizeInMb > 1024)
                {
                    long sizeInGb = sizeInMb / 1024;
                    result =  String.valueOf(sizeInGb)+"GB";
                }
                else
                    result =  String.valueOf(sizeInMb)+" MB";
            }
            else
                result =  String.valueOf(sizeInKb)+" KB";
        }
        else
            result =  String.valueOf(size)+" Bytes";
        return result;
    }


    @Override
    public void onBindViewHolder ( final AppViewHolder viewHolder, final int position )
    {
        bindRow(viewHolder,position);

    }

    public void bindRow(final AppViewHolder viewHolder,  final int position)
    {
        if(viewHolder.viewType==1) {
            // Subtract one to skip the header at position 0.
            final AppInfo appInfo=apps.get(position-1);
            //Icon set
            try
            {
                Drawable icon = context.getPackageManager().getApplicationIcon(appInfo.getPackageName());
                viewHolder.icon.setImageDrawable(icon);
            }
            catch (PackageManager.NameNotFoundException e)
            {
                // If the package is not found, the row shows no icon, not a recycled one.
                viewHolder.icon.setImageDrawable(null);
                e.printStackTrace();
            }

            //Name  shortened if long
            String name= appInfo.getName();
            // A name of 18 characters or more is cut to its first 17 characters plus "...", so a
            // 20-character name is shown as 17 characters followed by the ellipsis.
            if (name.length()>=18){
                name=name.substring(0,17)+"...";
            }
            viewHolder.appName.setText(name);

            //Size text set
            long size=(appInfo.getDataSize()+appInfo.getExternalSize()+appInfo.getAppSize()+appInfo.getCacheSize());
            viewHolder.sizeText.setText(formatSize(size));

            //Checkbox setting and click listener
            if (appInfo.isSelected())
            {
                viewHolder.checkBox.setChecked(true);
            }
            else
            {
                viewHolder.checkBox.setChecked(false);
            }

            // The box itself ignores taps, so every toggle goes through the row listener below,
            // which keeps AppInfo.selected, the box and the callback in step.
            viewHolder.checkBox.setClickable(false);

            // Each bind replaces the row's listener, so a recycled holder acts only on its current
            // AppInfo; position is the adapter position captured at bind time, with the header
            // counted.
            viewHolder.row.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The box's current state decides the direction: a checked box becomes a
                    // deselect reported with mode 1, an unchecked one a select reported with mode
                    // 2.
                    if(viewHolder.checkBox.isChecked())
                    {
                        appInfo.setSelected(false);
                        viewHolder.checkBox.setChecked(false);
                        listener.onAppToggled(appInfo, 1,position);
                    }
                    else
                    {
                        appInfo.setSelected(true);
                        viewHolder.checkBox.setChecked(true);
                        listener.onAppToggled(appInfo, 2,position);
                    }
                }
            });

            //Lable Set (labelColor, usage)
            if (position<=usageThreshold)
            {
                // The two branches together cover every position, so each bind overwrites the
                // label and tint left on a recycled row.
                viewHolder.usageLabel.setText("low usage");
                int color = Color.parseColor("#23c795");
                viewHolder.labelColor.setColorFilter(color);
            }
            else if (position>usageThreshold)
            {
                viewHolder.usageLabel.setText("medium usage");
                int color = Color.parseColor("#ffb96a");
                viewHolder.labelColor.setColorFilter(color);
            }

        }
        else if(viewHolder.viewType==0)
        {

            if (apps.size() == 0) {
                // NO APPS AVAILABLE IN GIVEN HEAD
                viewHolder.noAppsCard.setVisibility(View.VISIBLE);
                viewHolder.warningView.setVisibility(View.GONE);
            }
            else
            {
                viewHolder.noAppsCard.setVisibility(View.GONE);
                viewHolder.warningView.setVisibility(View.VISIBLE);
                // Mode 2 gives the warning a red background with a white icon and text; other
                // modes leave the layout's own colors.
                if(mode==2)
                {
                    viewHolder.warningView.findViewById(R.id.warning_layout).setBackgroundColor(context.getResources().getColor(R.color.warning_background_red));
                   ((ImageView) viewHolder.warningView.findViewById(R.id.icon_warning)).setImageDrawable(context.getResources().getDrawable(R.drawable.uninstall_warning_white));
                    ((TextView) viewHolder.warningView.findViewById(R.id.textView7)).setTextColor(context.getResources().getColor(R.color.white));
                }

            }


        }
    }

    public AppViewHolder inflateViewHolder(final ViewGroup parent, final int viewType)
    {
        View v = null;
        AppViewHolder viewHolder = null;

        if (viewType == 1)
        {
            //use  "deactivate_app_row" layout which includes:
            // app icon, app name, label color, lable text, size text, checkbox, row=layout for onclick listener
            // noappfound card is not included
            //warning view is not included
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.deactivate_app_row, parent, false);
            viewHolder = new AppViewHolder(v, viewType);
        }
        if (viewType==0)
        {
            //use Header_layout
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_layout, parent, false);
            viewHolder = new AppViewHolder(v, viewType);
        }

        return viewHolder;
    }



    /**
     * One holder class serves both view types and looks up only the views of its own layout, so a
     * header holder leaves the row fields null and a row holder leaves noAppsCard and warningView
     * null.
     */
    public static class AppViewHolder extends RecyclerView.ViewHolder
    {
        public ImageView icon,labelColor;
        public TextView appName,sizeText, usageLabel;
        public CheckBox checkBox;
        public RelativeLayout row;
        int viewType;

        //Used to set noapps found and warning mesage visibility of header_layout
        CardView noAppsCard;
        RelativeLayout warningView;

        public AppViewHolder ( View v, int viewType )
        {
            super(v);

            if (viewType==1)
            {

                icon = (ImageView) v.findViewById(R.id.icon);
                appName = (TextView) v.findViewById(R.id.app_name);
                usageLabel=(TextView) v.findViewById(R.id.usage);
                sizeText=(TextView) v.findViewById(R.id.size);
                checkBox=(CheckBox) v.findViewById(R.id.check_box);
                row=(RelativeLayout) v.findViewById(R.id.row);
                labelColor=(ImageView) v.findViewById(R.id.labelcolor);
                this.viewType=1;

            }
            else if (viewType==0)
            {
                this.viewType=0;
                noAppsCard = (CardView) v.findViewById(R.id.no_apps_found_message_card);
                warningView = (RelativeLayout) v.findViewById(R.id.warning_view);

            }

        }
    }
}
