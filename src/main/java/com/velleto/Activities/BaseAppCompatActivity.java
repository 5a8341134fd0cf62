/*
 * Base activity that adds nothing to AppCompatActivity; onCreate only passes the saved state on to
 * the superclass.
 */
package com.velleto.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Base activity built on AppCompatActivity.
 */
public class BaseAppCompatActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
