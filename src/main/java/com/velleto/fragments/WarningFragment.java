package com.velleto.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.velleto.R;

public class WarningFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The fragment shows only the static warning layout. attachToRoot is false because the
		// fragment manager adds the view to its container.
		View view = inflater.inflate(R.layout.warningfragment, container,
				false);
		
		return view;
	}
}
