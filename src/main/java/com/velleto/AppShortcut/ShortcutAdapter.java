/*
 * Shows a RecyclerView list of app rows divided at selectedIndex, with a create-shortcut card at
 * position 0, a header at position 1, a divider at selectedIndex and an install or create card at
 * the last position. getItemViewType picks a type per position, buildViewHolder inflates the
 * layout for it, and bindItem fills the ShortcutViewHolder and attaches click handlers that launch
 * reactivate_Activity with a path built from the row's package. It works from a plain Context, and
 * updateItems lets the caller swap the list and selected index in place. The dismissed flag,
 * selectedPackage and the "shortcut_created" preference are state shared by these handlers.
 */
package com.velleto.AppShortcut;

import android.content.ActivityNotFoundException;
import android.content.Context;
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

public class ShortcutAdapter extends RecyclerView.Adapter {

    private List<ShortcutItem> items;
    /**
     * Used for resources, package checks and every startActivity call; since it need not be an
     * Activity, each launch adds FLAG_ACTIVITY_NEW_TASK.
     */
    private Context context;
    /**
     * Position of the divider row; also decides whether the convert card shows and whether the
     * divider hides its text. updateItems replaces it.
     */
    private int selectedIndex;
    private ShortcutCallback callback;
    private int layoutMode;
    public final int installViewType = 10;
    public final int extraViewType = 11;
    /**
     * Package of the most recently clicked row, shared by all rows; the "dummy" branch may append
     * ".stash" to it in place.
     */
    String selectedPackage;
    /**
     * Set only by the install card's cancel button and kept in memory, so a new adapter instance
     * offers the card again.
     */
    private boolean dismissed = false;
    /**
     * -1 is also returned for position 1 when selectedIndex is 2, so that row gets
     * create_shortcut_card_line as well.
     */
    int createCardType = -1;
    Bundle savedState;


    /**
     * Keeps the caller's list by reference. layoutMode 0 recolors the header and item labels and
     * picks create_shortcut_card for position 0; it is also passed to reportCompressionState on
     * each row click.
     */
    public ShortcutAdapter(Context context, List<ShortcutItem> items, int selectedIndex, ShortcutCallback callback,int layoutMode) {
        this.items = items;
        this.context = context;
        this.selectedIndex = selectedIndex;
        this.callback = callback;
        this.layoutMode = layoutMode;
    }

    /**
     * Reads the "shortcut_created" preference that createShortcut writes; bindItem uses it to
     * choose the position-0 layout.
     */
    private boolean isShortcutCreated()
    {
        return StashPrefs.getInstance(App.getInstance()).getBooleanPrefOrFalse("shortcut_created");
    }

    /**
     * When Build.MANUFACTURER equals the checked name, ignoring case, nothing happens; otherwise
     * the shortcut is added and then the preference is set true.
     */
    private void createShortcut()
    {
        if(!Build.MANUFACTURER.equalsIgnoreCase("xiaomi")) {
            UtilityMethods.getInstance().addLauncherShortcut(context);
            StashPrefs.getInstance(App.getInstance()).setBooleanPref("shortcut_created", true);
        }
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * First match wins: position 1, then selectedIndex, then 0, then the last index, else 3.
     * Unlike a bare last-index check, the selected row is always type 2, so the install card never
     * appears at selectedIndex. Example with 6 items and selectedIndex 5: positions 0 to 5 give 0,
     * 1, 3, 3, 3, 2. With selectedIndex 3 the last position gives 10 until dismissed, then -1.
     */
    @Override
    public int getItemViewType(int position) {
        int viewType = 2;
        if(position == 1)
            if(selectedIndex == 2)
                viewType = -1;
            else
                viewType = 1;
        else if(position == selectedIndex)
            viewType = 2;
        else if(position == 0)
            viewType = 0;
        else if(position == items.size() - 1)
        {
            // Offer the install card until it is dismissed or the app is already installed
            if(dismissed || UtilityMethods.isPackageInstalled(context, "com.stash.junkcleaner"))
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
     * Runs for every position: the convert-card block, a block for position 1 or 0, then the
     * general block for indicator, icon, label and row click. Each block has its own try, so a
     * null holder field, left when the layout lacks that id, stops only that block.
     */
    public void bindItem(final ShortcutViewHolder holder, final int position)
    {
        try
        {
            // The convert card hides when selectedIndex is 2 and shows otherwise; its click
            // confirms through callback.onConfirm(true). Rows without convert_card leave cardView
            // null, and the exception is dropped without a log.
            if( this.selectedIndex == 2)
                holder.cardView.setVisibility(LinearLayout.GONE);
            else
                holder.cardView.setVisibility(LinearLayout.VISIBLE);

            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callback.onConfirm(true);
                }
            });
                             }
         catch (Exception e)
                             {
                             }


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
                // The click swaps the layouts at once rather than waiting for a rebind to read the
                // preference again.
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


        try
        {

            // At position equal to selectedIndex neither branch runs, so the indicator keeps the
            // recycled holder's previous visibility.
            if (position < selectedIndex) {
                holder.indicatorView.setVisibility(View.INVISIBLE);
            } else if (position > selectedIndex) {
                holder.indicatorView.setVisibility(View.VISIBLE);

            }
            Bitmap bitmap = items.get(position).getIcon();
            Bitmap bm = UtilityMethods.getInstance().toGrayscale(bitmap);
            holder.nameView.setText(items.get(position).getLabel());
            holder.photoView.setImageBitmap(bm);
            // The listener keeps the bind-time position; its own try means a failing launch only
            // prints a stack trace, and clicking the selected row starts nothing.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        selectedPackage = items.get(position).getPackageName();
                        UtilityMethods.reportCompressionState(layoutMode, 0);
                        if (position > selectedIndex) {


                            Intent intent = new Intent(context, reactivate_Activity.class);

                            PackageManager pm = context.getPackageManager();

                            // Installed packages whose version name equals "1.stash", ignoring
                            // case, use "new_dummy" and keep selectedPackage bare. Example for
                            // package a.b with that version: app_location ends
                            // /.Stash/db/a.b.stash and source is a.b; in every other case both end
                            // in a.b.stash.
                            if (UtilityMethods.isPackageInstalled(context, selectedPackage)) {
                                if ("1.stash".equalsIgnoreCase(UtilityMethods.getAppVersionName(context, selectedPackage))) {
                                    intent.putExtra("process_type", "new_dummy");
                                    Log.d("ADAPTER_RECYCLER", "NEW");
                                    intent.putExtra("app_location", Environment.getExternalStorageDirectory().getPath() + "/.Stash/db/" + selectedPackage + ".stash");
                                } else {
                                    Log.d("ADAPTER_RECYCLER", "OLD");
                                    // Appending to the field is what puts the suffix into the
                                    // source extra below; the next click reassigns the field
                                    // first.
                                    selectedPackage = selectedPackage + ".stash";
                                    intent.putExtra("app_location", Environment.getExternalStorageDirectory().getPath() + "/.Stash/db/" + selectedPackage);
                                }
                            } else {
                                Log.d("ADAPTER_RECYCLER", "OLD");
                                selectedPackage = selectedPackage + ".stash";
                                intent.putExtra("app_location", Environment.getExternalStorageDirectory().getPath() + "/.Stash/db/" + selectedPackage);
                            }


                            intent.putExtra("confirm_popup", false);
                            intent.putExtra("source", selectedPackage);
                            intent.putExtra("type", "dummy");
                            Log.d("ADAPTER_RECYCLER", selectedPackage);
                            // FLAG_ACTIVITY_NEW_TASK is required by Android when starting an
                            // activity from a non-Activity context.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


                            context.startActivity(intent);

                        } else if (position < selectedIndex) {
                            Intent intent = new Intent(context, reactivate_Activity.class);
                            intent.putExtra("app_location", Environment.getExternalStorageDirectory().getPath() + "/.Stash/db/" + selectedPackage + ".stash");
                            intent.putExtra("source", selectedPackage + ".stash");
                            intent.putExtra("type", "shortcut");
                            intent.putExtra("confirm_popup", false);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            Log.d("SHORTCUT TAG", "app_location " + Environment.getExternalStorageDirectory().getPath() + "/.Stash/db/" + selectedPackage + ".stash  ");
                            Log.d("SHORTCUT TAG", "source " + selectedPackage + ".stash");
                            context.startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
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
     * Nothing here notifies the RecyclerView, so rows change only after the caller calls a notify
     * method; convert-card visibility and divider text then follow the new index.
     */
    void updateItems(List<ShortcutItem> items, int selectedIndex) {
        this.items = items;
        this.selectedIndex = selectedIndex;
    }

    /**
     * Tests types 1, 2, 0, -1 and 10 in that order; 3 and any other value fall through to
     * card_view_item. Layouts are inflated with a null root, so their root layout parameters are
     * dropped and the LayoutManager supplies defaults.
     */
    public ShortcutViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        ShortcutViewHolder viewHolder;
        Log.d("SHORTCUT_ADAPTER","D" + selectedIndex);

        if (viewType == 1) {
            // Header row: in layoutMode 0 its background, two text views and inner layout take the
            // divider and app text colors.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.divider, null);
            if(layoutMode==0)
            {
                RelativeLayout layout = (RelativeLayout)view.findViewById(R.id.background_divider);
                layout.setBackgroundColor(context.getResources().getColor(R.color.divider_shortcut));

                TextView textView = (TextView) view.findViewById(R.id.convert_text);

                textView.setTextColor(context.getResources().getColor(R.color.app_text_color));

                TextView textView20 = (TextView) view.findViewById(R.id.textView20);

                textView20.setTextColor(context.getResources().getColor(R.color.app_text_color));

                LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.linearLayout2);

                linearLayout.setBackgroundColor(context.getResources().getColor(R.color.divider_shortcut));

            }
            viewHolder = new ShortcutViewHolder(view);
        }
        else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.divider_mid, null);
            // Decided once at creation from the current selectedIndex; a recycled divider keeps
            // this text visibility even after updateItems changes the index.
            if(selectedIndex == items.size() -1) {
                TextView textView20 = (TextView) view.findViewById(R.id.textView20);
                textView20.setVisibility(View.GONE);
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
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.create_shortcut_card_line, null);
            viewHolder = new ShortcutViewHolder(view);
        }
        else
        if(viewType==installViewType)
        {


            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.stash_install_card_manage, null);
            TextView select_button = (TextView)view.findViewById(R.id.select_button);
            select_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the market URL from the string resource; if no activity handles it a
                    // log line is written, and the "clicked" event is sent either way.
                    Uri uri = Uri.parse(context.getString(R.string.market_app_url_stash));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        context.startActivity(intent);
                    }
                    catch(ActivityNotFoundException e)
                    {
                        Log.d("AppUpgradeActivity","play store redirection failed " );
                    }
                    AnalyticsSender analyticsSender = new AnalyticsSender(context);
                    analyticsSender.sendEvent("stash_ref", "popup_1taplauncher", AnalyticsConstants.AnalyticsLabels.clicked, null, false, null);
                }
            });
            TextView cancelbtn = (TextView)view.findViewById(R.id.cancel_button);
            cancelbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // dismissed must be set before notifyDataSetChanged, because the refresh asks
                    // getItemViewType again and the last position then gets createCardType.
                    dismissed = true;
                    notifyDataSetChanged();
                    AnalyticsSender analyticsSender = new AnalyticsSender(context);
                    analyticsSender.sendEvent("stash_ref", "popup_1taplauncher", "closed", null, false, null);
                }
            });
            viewHolder = new ShortcutViewHolder(view);
        }
        else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_view_item, null);
            if(layoutMode==0)
            {
                TextView name = (TextView)view.findViewById(R.id.country_name);
                name.setTextColor(context.getResources().getColor(R.color.app_text_color));
            }
            viewHolder = new ShortcutViewHolder(view);
        }

        return viewHolder;
    }


}
