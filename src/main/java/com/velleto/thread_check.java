/*
 * Shows its layout with a progress dialog over it, stretched to full width along the bottom edge,
 * and leaves the screen behind undimmed.
 */
package com.velleto;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

public class thread_check extends AppCompatActivity
{
    private Dialog progressDialog;

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.thread_check);
        progressDialog = new Dialog(thread_check.this, R.style.Dialog1);
        progressDialog.setContentView(R.layout.image_trash_deleting_progress);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = progressDialog.getWindow();
        // Starting from a copy of the dialog's own attributes keeps everything except the four
        // fields changed below.
        lp.copyFrom(window.getAttributes());
        //This makes the dialog take up the full width
        lp.gravity = Gravity.BOTTOM;
        // Clearing this bit leaves the activity behind undimmed.
        lp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        // A failed show is only printed, leaving the activity open without the dialog.
        try
        {
            progressDialog.show();
        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }
}
