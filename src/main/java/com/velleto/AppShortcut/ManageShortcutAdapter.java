/*
 * Shows a RecyclerView list of app rows divided at selectedIndex, with fixed slots around them: a
 * create-shortcut card at position 0, a header at position 1, a divider at selectedIndex, and an
 * install card or create card at the last position. getItemViewType maps each position to a
 * number, buildViewHolder inflates and tints the layout for that number, and bindItem fills the
 * shared ShortcutViewHolder and attaches click handlers. A row click launches reactivate_Activity
 * with a storage path built from the row's package, typed "shortcut" below selectedIndex and
 * "dummy" above it. The dismissed flag, selectedPackage and the "shortcut_created" preference are
 * state that these handlers share across rows.
 */
package com.velleto.AppShortcut;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velleto.App;
import com.velleto.R;
import com.velleto.analytics.AnalyticsConstants;
import com.velleto.analytics.AnalyticsSender;
import com.velleto.reactivate_Activity;
import com.velleto.compression2.StashPrefs;
import com.velleto.compression2.UtilityMethods;

import java.util.List;

public class ManageShortcutAdapter extends RecyclerView.Adapter {

    private List<ShortcutItem> items;
    private Activity activity;
    /**
     * Position of the divider row; rows with a lower position hide the indicator and launch with
     * type "shortcut", rows with a higher one show it and launch with type "dummy".
     */
    private int selectedIndex;
    private ShortcutCallback callback;
    private int layoutMode;
    /**
     * Type returned for the last position while the install card is still offered; buildViewHolder
     * inflates stash_install_card_manage for it.
     */
    public final int installViewType = 10;
    public final int extraViewType = 11;
    /**
     * Package of the most recently clicked row, shared by all rows; the "dummy" branch may append
     * ".stash" to it in place.
     */
    String selectedPackage;
    /**
     * Set only by the install card's cancel button and held in memory, so a new adapter instance
     * offers the card again.
     */
    private boolean dismissed = false;
    /**
     * -1 is also what getItemViewType returns for position 1 when selectedIndex is 2 and for the
     * divider when selectedIndex is the last index, so those rows get create_shortcut_card_line
     * from buildViewHolder too.
     */
    int createCardType = -1;
    /**
     * Replaced by a new empty Bundle on each header subtitle click.
     */
    Bundle savedState;


    /**
     * Keeps the caller's list by reference. layoutMode 0 makes buildViewHolder recolor dividers
     * and labels and use create_shortcut_card at position 0; other values keep the layouts' own
     * colors and use create_shortcut_card_line. layoutMode is also passed to
     * UtilityMethods.reportCompressionState on each row click.
     */
    public ManageShortcutAdapter(Activity activity, List<ShortcutItem> items, int selectedIndex, ShortcutCallback callback,int layoutMode) {
        this.items = items;
        this.activity = activity;
        this.selectedIndex = selectedIndex;
        this.callback = callback;
        this.layoutMode = layoutMode;
    }

    /**
     * Reads the "shortcut_created" preference that createShortcut writes; bindItem uses it to
     * choose which position-0 layout is visible.
     */
    private boolean isShortcutCreated()
    {
        return StashPrefs.getInstance(App.getInstance()).getBooleanPrefOrFalse("shortcut_created");
    }

    /**
     * When Build.MANUFACTURER equals the checked name, ignoring case, nothing is added and the
     * preference is left as it was; otherwise the launcher shortcut is added first and only then
     * is the preference set true, so later binds of position 0 show the created layout.
     */
    private void createShortcut()
    {
        if(!Build.MANUFACTURER.equalsIgnoreCase("xiaomi")) {
            UtilityMethods.getInstance().addLauncherShortcut(activity);
            StashPrefs.getInstance(App.getInstance()).setBooleanPref("shortcut_created", true);
        }
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Checks run in a fixed order and the first match wins: position 1, then selectedIndex, then
     * 0, then the last index, else 3. Example with 6 items and selectedIndex 3: positions 0 to 5
     * give 0, 1, 3, 2, 3, then 10 or -1. With selectedIndex 1, position 1 still gets the header
     * type; with selectedIndex 0, position 0 gets 2 instead of 0.
     */
    @Override
    public int getItemViewType(int position) {
        int viewType = -1;
        if(position == 1)
            if(this.selectedIndex == 2)
                viewType = -1;
            else
                viewType = 1;
        else if(position == selectedIndex)
            if(this.selectedIndex == items.size() - 1)
                viewType = -1;
            else
                viewType = 2;
        else if(position == 0)
            viewType = 0;
        else if(position == items.size() - 1)
        {
            // Offer the install card until it is dismissed or the app is already installed
            if(dismissed || UtilityMethods.isPackageInstalled(activity, "com.stash.junkcleaner"))
                viewType = createCardType;
            else
                viewType = installViewType;
        }
        else
            viewType = 3;

        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return buildViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // The cast holds because buildViewHolder creates a ShortcutViewHolder for every type.
        bindItem((ShortcutViewHolder) holder, i);
    }

    /**
     * Runs for every position: a block for position 1 or 0, then a general block that sets the
     * indicator, icon, label and row click. Each block has its own try, so when the inflated
     * layout lacks a view and its holder field is null, the NullPointerException only prints a
     * stack trace, the general block stops at that call, and binding continues.
     */
    public void bindItem(final ShortcutViewHolder holder, final int position)
    {

        if(position == 1)
        {
            try {
                // Clicking the header subtitle reports a confirmation through
                // callback.onConfirm(true).
                holder.subtitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        savedState = new Bundle();

                        if(layoutMode==0)
                        {

                        } else if(layoutMode==1)
                        {

                        }else if(layoutMode==2) ;

                        callback.onConfirm(true);

                    }
                });
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else if(position == 0)
        {
            try {
                // Each bind shows the layout that the stored preference chooses.
                holder.createdLayout.setVisibility(isShortcutCreated() ? View.VISIBLE : View.GONE);
                holder.notCreatedLayout.setVisibility(isShortcutCreated() ? View.GONE : View.VISIBLE);
                Log.d("SHORTCUT_CREATED new ",isShortcutCreated() + "");
                // The click swaps the two layouts on the spot instead of waiting for a rebind to
                // read the preference again.
                holder.createButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        createShortcut();
                        holder.notCreatedLayout.setVisibility(View.GONE);
                        holder.createdLayout.setVisibility(View.VISIBLE);
                    }
                });
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }

        items.size();

        try
        {

            // At position equal to selectedIndex neither branch runs, so the indicator keeps
            // whatever visibility the recycled holder last had.
            if (position < selectedIndex) {
                holder.indicatorView.setVisibility(View.INVISIBLE);
            } else if (position > selectedIndex) {
                holder.indicatorView.setVisibility(View.VISIBLE);

            }
            // Every bind converts the item's icon to grayscale through UtilityMethods before
            // showing it.
            Bitmap bitmap = items.get(position).getIcon();
            Bitmap bm = UtilityMethods.getInstance().toGrayscale(bitmap);
            holder.nameView.setText(items.get(position).getLabel());
            holder.photoView.setImageBitmap(bm);
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedPackage = items.get(position).getPackageName();
                    // The listener keeps the position from bind time; the state is reported before
                    // any launch, and a click on the selected row itself starts nothing.
                    UtilityMethods.reportCompressionState(layoutMode, 0);
                    if(position > selectedIndex) {


                        Intent intent = new Intent(activity, reactivate_Activity.class);

                        PackageManager pm = activity.getPackageManager();

                        // Installed packages whose version name equals "1.stash", ignoring case,
                        // take the "new_dummy" path and keep selectedPackage bare. Example for
                        // package a.b with that version: app_location ends /.Stash/db/a.b.stash
                        // and source is a.b; in every other case both end in a.b.stash.
                        if(UtilityMethods.isPackageInstalled(activity, selectedPackage)) {
                            if ("1.stash".equalsIgnoreCase(UtilityMethods.getAppVersionName(activity, selectedPackage))) {
                                intent.putExtra("process_type", "new_dummy");
                                Log.d("ADAPTER_RECYCLER","NEW");
                                intent.putExtra("app_location", Environment.getExternalStorageDirectory().getPath() + "/.Stash/db/" + selectedPackage + ".stash");
                            } else {
                                Log.d("ADAPTER_RECYCLER","OLD");
                                // Appending to the field rather than a local is what gives the
                                // source extra below the suffix too; the next click reassigns the
                                // field first, so suffixes never pile up.
                                selectedPackage = selectedPackage + ".stash";
                                intent.putExtra("app_location", Environment.getExternalStorageDirectory().getPath() + "/.Stash/db/" + selectedPackage);
                            }
                        }
                        else
                        {
                            Log.d("ADAPTER_RECYCLER","OLD");
                            selectedPackage = selectedPackage + ".stash";
                            intent.putExtra("app_location", Environment.getExternalStorageDirectory().getPath() + "/.Stash/db/" + selectedPackage);
                        }


                        // Extras shared by both "dummy" paths: no confirm popup, the possibly
                        // suffixed package as source, and type "dummy".
                        intent.putExtra("confirm_popup", false);
                        intent.putExtra("source", selectedPackage);
                        intent.putExtra("type","dummy");
                        Log.d("ADAPTER_RECYCLER",selectedPackage);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


                        activity.startActivity(intent);

                    }else if(position < selectedIndex){
                        Intent intent = new Intent(activity, reactivate_Activity.class);
                        intent.putExtra("app_location", Environment.getExternalStorageDirectory().getPath() + "/.Stash/db/" + selectedPackage + ".stash");
                        intent.putExtra("source", selectedPackage + ".stash");
                        intent.putExtra("type","shortcut");
                        intent.putExtra("confirm_popup", false);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Log.d("SHORTCUT TAG", "app_location " + Environment.getExternalStorageDirectory().getPath() + "/.Stash/db/" + selectedPackage + ".stash  ");
                        Log.d("SHORTCUT TAG", "source " + selectedPackage + ".stash");
                        activity.startActivity(intent);
                    }

                }
            });
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Maps a view type to a layout, testing 1, 10, 2, 0 and then createCardType (-1); 3 and any
     * other value fall through to card_view_item. Layouts are inflated with a null root, so their
     * root layout parameters are dropped and the LayoutManager supplies defaults.
     */
    public ShortcutViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        ShortcutViewHolder viewHolder;

        if (viewType == 1) {
            // Header row: in layoutMode 0 its background, two text views and inner layout take the
            // divider and app text colors.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.divider_manage_apps, null);
            if(layoutMode==0)
            {
                RelativeLayout layout = (RelativeLayout)view.findViewById(R.id.background_divider);
                layout.setBackgroundColor(activity.getResources().getColor(R.color.divider_shortcut));

                TextView textView = (TextView) view.findViewById(R.id.convert_text);

                textView.setTextColor(activity.getResources().getColor(R.color.app_text_color));

                TextView textView20 = (TextView) view.findViewById(R.id.textView20);

                textView20.setTextColor(activity.getResources().getColor(R.color.app_text_color));

                LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.linearLayout2);

                linearLayout.setBackgroundColor(activity.getResources().getColor(R.color.divider_shortcut));

            }
            viewHolder = new ShortcutViewHolder(view);
        }
        else
        if(viewType==installViewType)
        {


            // The install card's buttons need no position, so their listeners are set once here
            // per holder.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.stash_install_card_manage, null);
            TextView select_button = (TextView)view.findViewById(R.id.select_button);
            select_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the market URL from the string resource; when no activity handles it
                    // only a log line is written, and the "clicked" analytics event is sent in
                    // both cases.
                    Uri uri = Uri.parse(activity.getString(R.string.market_app_url_stash));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        activity.startActivity(intent);
                    }
                    catch(ActivityNotFoundException e)
                    {
                        Log.d("AppUpgradeActivity","play store redirection failed " );
                    }
                    AnalyticsSender analyticsSender = new AnalyticsSender(activity);
                    analyticsSender.sendEvent("stash_ref", "popup_1taplauncher", AnalyticsConstants.AnalyticsLabels.clicked, null, false, null);
                }
            });
            TextView cancelbtn = (TextView)view.findViewById(R.id.cancel_button);
            cancelbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // dismissed must be set before notifyDataSetChanged: the refresh asks
                    // getItemViewType again, which now returns createCardType for the last
                    // position, so that row is rebuilt as create_shortcut_card_line.
                    dismissed = true;
                    notifyDataSetChanged();
                    AnalyticsSender analyticsSender = new AnalyticsSender(activity);
                    analyticsSender.sendEvent("stash_ref", "popup_1taplauncher", "closed", null, false, null);
                }
            });
            viewHolder = new ShortcutViewHolder(view);
        }
        else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.divider_mid_manage_apps, null);
            if(layoutMode == 0)
            {

                TextView textView20 = (TextView)view.findViewById(R.id.textView20);
                textView20.setTextColor(activity.getResources().getColor(R.color.app_text_color));

                LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.linearLayout2);

                linearLayout.setBackgroundColor(activity.getResources().getColor(R.color.divider_shortcut));

            }
            viewHolder = new ShortcutViewHolder(view);
        }
        else if (viewType == 0) {

            View view;

            // Position 0 uses the full create_shortcut_card only in layoutMode 0 and the line
            // variant otherwise.
            if(layoutMode==0) {


                Log.d("VIEW_HOLDER", "-1");
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.create_shortcut_card, null);

                viewHolder = new ShortcutViewHolder(view);
            }
            else
            {

                Log.d("VIEW_HOLDER", "-1");
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.create_shortcut_card_line, null);
                viewHolder = new ShortcutViewHolder(view);
            }

        }
        else if (viewType == createCardType) {

            View view;
            // Type -1 always gets the line variant, whatever layoutMode is.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.create_shortcut_card_line, null);
            viewHolder = new ShortcutViewHolder(view);
        }
        else {
            // Type 3 rows and any unmatched type; layoutMode 0 recolors the name text.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_view_item, null);
            if(layoutMode==0)
            {
                TextView name = (TextView)view.findViewById(R.id.country_name);
                name.setTextColor(activity.getResources().getColor(R.color.app_text_color));
            }
            viewHolder = new ShortcutViewHolder(view);
        }

        return viewHolder;
    }


}
