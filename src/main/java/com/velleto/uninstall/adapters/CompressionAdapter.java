/*
 * Shows a single row whose checkbox switches advanced compression on or off and reports each state
 * to the AppActionListener. On the first bind after the StashPrefs review-screen flag is set, the
 * initial state comes from savedMode and the flag is cleared; on later binds it comes from
 * defaultMode. Either mode string gives checked for "advance", unchecked for "quick", and checked
 * for "default" only when unknown sources are enabled. Tapping anywhere on the row toggles the
 * checkbox, and its change listener forwards the new value.
 */
package com.velleto.uninstall.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.velleto.R;
import com.velleto.compression2.StashPrefs;
import com.velleto.compression2.UtilityMethods;
import com.velleto.uninstall.activities.AppActionListener;
import com.velleto.uninstall.activities.AppInfo;

import java.util.List;

public class CompressionAdapter extends RecyclerView.Adapter<CompressionAdapter.CompressionViewHolder>
{
    List<AppInfo> apps;
    Context context;
    AppActionListener listener;

    private String defaultMode;
    private String savedMode;



    public CompressionAdapter ( Context context, List<AppInfo> apps, AppActionListener listener, String defMode, String savedMode )
    {
        this.context=context;
        this.apps=apps;
        this.listener=listener;

        this.defaultMode = defMode;
        this.savedMode  = savedMode;

    }


    @Override
    public int getItemCount ()
    {
        // There is always exactly one item, the advanced-compression row.
        return 1;
    }

    @Override
    public CompressionViewHolder onCreateViewHolder ( ViewGroup parent, int viewType )
    {
        return inflateViewHolder(parent,viewType);
    }



    @Override
    public void onBindViewHolder ( final CompressionViewHolder holder, final int position )
    {
        bindRow(holder,position );
    }

    /**
     * The change listener is attached before any state is set, so every later setChecked that
     * actually changes the box also reaches the listener. The explicit onAdvancedChanged calls
     * cover the case where the box already held that value and no change event fires.
     */
    public void bindRow(final CompressionViewHolder viewHolder, final int position )
    {

        //Checkbox setting and click listener
        viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                listener.onAdvancedChanged(isChecked);// true if checked , false if unchecked
            }
        });


        // Starts unchecked so a rebound row doesn't keep an earlier state. If no branch below
        // matches, for example "default" with unknown sources disabled, the box stays unchecked.
        viewHolder.checkBox.setChecked(false);



        if(StashPrefs.getInstance(context).isOnReviewScreenFirst())
        {
            // The flag is cleared right away, so only this one bind reads savedMode and later
            // binds use defaultMode.
            StashPrefs.getInstance(context).clearOnReviewScreenFirst();

            if (savedMode.equalsIgnoreCase("advance"))
            {
                viewHolder.checkBox.setChecked(true);
                listener.onAdvancedChanged(true);
            }
            else if (savedMode.equalsIgnoreCase("quick"))
            {
                viewHolder.checkBox.setChecked(false);
                listener.onAdvancedChanged(false);
            }

            else if (savedMode.equalsIgnoreCase("default") && UtilityMethods.getInstance().isUnknownSourcesEnabled(context))
            {
                viewHolder.checkBox.setChecked(true);
                listener.onAdvancedChanged(true);
            }
        }
        else
        {


            if (defaultMode.equalsIgnoreCase("advance"))
            {
                viewHolder.checkBox.setChecked(true);
                listener.onAdvancedChanged(true);
            }
            else if (defaultMode.equalsIgnoreCase("quick"))
            {
                viewHolder.checkBox.setChecked(false);
                listener.onAdvancedChanged(false);
            }
            else if (defaultMode.equalsIgnoreCase("default") && UtilityMethods.getInstance().isUnknownSourcesEnabled(context))
            {
                viewHolder.checkBox.setChecked(true);
                listener.onAdvancedChanged(true);

            }
        }


        viewHolder.row.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // toggle() changes the box and so fires its change listener, which is how a row
                // tap reaches onAdvancedChanged.
                viewHolder.checkBox.toggle();
            }
        });
    }

    public CompressionViewHolder inflateViewHolder(final ViewGroup parent, final int viewType)
    {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.enable_advance_compression, parent, false);
        return new CompressionViewHolder(v);
    }



    public static class CompressionViewHolder extends RecyclerView.ViewHolder
    {
        CheckBox checkBox;
        RelativeLayout row;

        public CompressionViewHolder ( View v )
        {
            super(v);

            checkBox=(CheckBox) v.findViewById(R.id.check_box_advance);
            row=(RelativeLayout) v.findViewById(R.id.row);
        }
    }
}
