package com.velleto.storageui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velleto.R;

/**
 * Shows the static warning layout only. It reads no arguments and binds no views.
 */
public class WarningFragment extends Fragment{

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState){
        View specView;
        specView = inflater.inflate(R.layout.warningfragment, container, false);

        return specView;

    }
}
