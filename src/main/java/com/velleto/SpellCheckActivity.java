/*
 * Shows a grid of images decoded from the file paths passed to the launching intent under the
 * "useless" string-list extra. onCreate decodes every path into the bitmaps array before it
 * attaches the inner adapter, and the adapter reads that array for both its count and each cell.
 * Tapping a cell only shows a toast with its 1-based position. The array is filled once in
 * onCreate and not replaced afterwards, so the grid size stays fixed while the activity lives.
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

public class SpellCheckActivity extends Activity {

    /**
     * Indexed by grid position; a slot holds null when BitmapFactory.decodeFile could not decode
     * that path.
     */
    Bitmap[] bitmaps;
    private static final String TAG = SpellCheckActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spell_check);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // If the intent has no extras, or no list under this key, the size() call on the next line
        // throws a NullPointerException.
        ArrayList<String> whole_array = extras.getStringArrayList("useless");
        bitmaps = new Bitmap[whole_array.size()];
        for(int i=0;i<whole_array.size();i++)
        {
            // Each file is decoded at full resolution here, before the grid exists, so the number
            // of cells always equals the number of paths.
            bitmaps[i] = BitmapFactory.decodeFile(whole_array.get(i));
        }
        GridView gridview = (GridView) findViewById(R.id.gridview);
        gridview.setAdapter(new SpellCheckImageAdapter(this));
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // position is 0-based, so the first cell reports "pic1".
                Toast.makeText(SpellCheckActivity.this.getBaseContext(), "pic" + (position + 1) + " selected", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public class SpellCheckImageAdapter extends BaseAdapter {
        private Context context;

        public SpellCheckImageAdapter(Context c) { context = c; }

        public int getCount() {
            // Counts every path passed in, including those whose decode gave null.
            return bitmaps.length;
        }

        /**
         * Item and id are both just the position; the adapter has no other key for a cell.
         */
        public Object getItem(int position) { return position; }

        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            // Recycled views keep their earlier 185x185 px, center-crop, 5 px padding setup, so
            // only new views need it.
            if (convertView == null)
            {
                imageView = new ImageView(context);
                imageView.setLayoutParams(new AbsListView.LayoutParams(185, 185));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setPadding(5, 5, 5, 5);
            }
            else
            {
                imageView = (ImageView) convertView;
            }
            // Starts as the original so that if scaling throws, the cell falls back to the
            // unscaled bitmap, which is null for a file that failed to decode.
            Bitmap scaled = bitmaps[position];
            try
            {
                // Makes a new 700x700 bitmap on every bind, ignoring aspect ratio, which
                // CENTER_CROP then fits into the small cell.
                scaled = Bitmap.createScaledBitmap(bitmaps[position], 700, 700, false);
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
