/*
 * Caches the views any row layout of the adapters may contain, looking each up by id once per
 * holder so binding does not search the view tree again. One class serves every row type, so each
 * field stays null unless the inflated layout has that id.
 */
package com.velleto.AppShortcut;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velleto.R;

class ShortcutViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    TextView nameView;
    ImageView photoView;
    RelativeLayout itemLayout;
    ImageView indicatorView;
    TextView subtitleView;
    LinearLayout createdLayout;
    TextView createButton;
    LinearLayout notCreatedLayout;
    CardView cardView;

    /**
     * findViewById returns null for ids absent from this layout; the adapters wrap their uses in
     * try blocks to survive that.
     */
    ShortcutViewHolder(View itemView) {
        super(itemView);
        // Registers the holder's own onClick, which does nothing, on the root view; this also
        // makes the root clickable, while row actions come from listeners the adapters set on
        // child views.
        itemView.setOnClickListener(this);

        nameView = (TextView) itemView.findViewById(R.id.country_name);
        photoView = (ImageView) itemView.findViewById(R.id.country_photo);
        itemLayout = (RelativeLayout) itemView.findViewById(R.id.card_item);
        indicatorView = (ImageView) itemView.findViewById(R.id.imageView5);
        subtitleView = (TextView) itemView.findViewById(R.id.textView28);
        notCreatedLayout = (LinearLayout) itemView.findViewById(R.id.shortcut_not_created);
        createdLayout = (LinearLayout) itemView.findViewById(R.id.shortcut_created);
        createButton = (TextView) itemView.findViewById(R.id.create_shortcut_button);
        cardView = (CardView)itemView.findViewById(R.id.convert_card);
    }

    @Override
    public void onClick(View v) {
    }
}
