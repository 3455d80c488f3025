package com.rennovio.android.base.fragments;

import android.app.ListFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.rennovio.wms.Android.R;

import java.util.ArrayList;

/**
 * this is the base class for menu screen fragments they will contain an object representing the menu options, and all methods common to
 * menu screens
 */
public class MenuScreenFragment extends ListFragment {
	boolean mDualPane;
	int mCurCheckPosition = 0;
	
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ArrayList menuOptions = this.getMenuOptions();
		if (menuOptions != null && menuOptions.size() > 0) {
			ArrayAdapter<String> menuOptionsAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_activated_1 , menuOptions);
			this.setListAdapter(menuOptionsAdapter);
		}

		View detailsFrame = getActivity().findViewById(R.id.base);
		mDualPane = detailsFrame != null && detailsFrame.getVisibility() == View.VISIBLE;

		if (savedInstanceState != null) {
			mCurCheckPosition = savedInstanceState.getInt("curChoice", 0);
		}
		if (mDualPane) {
			getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			showDetails(mCurCheckPosition);
		}	
	}
	
	
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("curChoice", mCurCheckPosition);
	}
	
	
	public void onListItemClick(ListView l, View v, int position, long id) {
		showDetails(position);
	}
	
	
	void showDetails(int index) {
		mCurCheckPosition = index;

		if (mDualPane) {
			getListView().setItemChecked(index, true);
		}
	}
	
	/**
	 * this method should be overridden to actually fill in some sort of logic to retrieve the string options
	 */
	public ArrayList getMenuOptions() {
		return null;
	}
	
}
