/*
 * Fragment showing the listview_word layout, inflated without attaching it to the container, whose
 * back press does nothing.
 */
package com.fendario.dafc;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class BlankFragment extends MainFragment {
	public BlankFragment()
	{
		resourceId=R.layout.listview_word;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.listview_word, container,false);
		return view;
	}

	@Override
	public void backPress() {

	}

}
