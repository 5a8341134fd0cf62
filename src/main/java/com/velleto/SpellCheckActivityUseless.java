/*
 * Shows a grid of images decoded from the file paths passed to the launching intent under the
 * "usefull" string-list extra, using the same layout as the other grid screen. onCreate fills the
 * bitmaps array from those paths first, and only then attaches UselessImageAdapter, which depends
 * on that array being set. A tap shows a toast naming the 1-based position and does nothing else.
 */
package com.velleto;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;

public class SpellCheckActivityUseless extends Activity {

    /**
     * One entry per passed path, in the same order; null where decoding failed.
     */
    Bitmap bitmaps[];
    private static final String TAG = SpellCheckActivityUseless.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spell_check);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // A missing extras bundle or missing key makes the size() call below throw a
        // NullPointerException.
        ArrayList<String> whole_array = extras.getStringArrayList("usefull");
        bitmaps = new Bitmap[whole_array.size()];
        for(int i=0;i<whole_array.size();i++)
        {
            // Decoding happens once here at full size; later binds reuse these bitmaps instead of
            // reading the files again.
            bitmaps[i] = BitmapFactory.decodeFile(whole_array.get(i));
        }
        GridView gridview = (GridView) findViewById(R.id.gridview);
        gridview.setAdapter(new UselessImageAdapter(this));
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Adds 1 to the 0-based position, so the third cell reports "pic3".
                Toast.makeText(SpellCheckActivityUseless.this.getBaseContext(), "pic" + (position + 1) + " selected", Toast.LENGTH_SHORT).show();
            }
        });
    }
    public class UselessImageAdapter extends BaseAdapter {
        private Context context;

        public UselessImageAdapter(Context c) {
            context = c;
        }

        public int getCount() {
            // Matches the number of paths received, so cells for undecodable files still appear,
            // with no image.
            return bitmaps.length;
        }
        /**
         * No data object is exposed; position doubles as item and id.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            // Only a fresh view gets the 185x185 px size, center crop and 5 px padding; a recycled
            // view already has them.
            if (convertView == null) {
                imageView = new ImageView(context);
                imageView.setLayoutParams(new AbsListView.LayoutParams(185, 185));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setPadding(5, 5, 5, 5);
            } else {
                imageView = (ImageView) convertView;
            }
            // Default to the original bitmap so a failed scale still leaves something to show, or
            // null when the file could not be decoded.
            Bitmap scaled =  bitmaps[position];
            try
            {
                 // Scales to a fixed 700x700 on each bind without keeping aspect ratio; the
                 // exception is printed and the fallback from the previous step is used.
                 scaled = Bitmap.createScaledBitmap(bitmaps[position], 700,700, false);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            imageView.setImageBitmap(scaled);
            return imageView;
        }
    }
}
