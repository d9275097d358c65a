/*
 * Hosts an EmoticonLayout and hands it every pack from EmoticonManager, together with the listener
 * given at construction. While attached to an activity the fragment is a VipApi observer. When a
 * VIP state change arrives it asks the layout to re-check its locks. API errors are ignored.
 */
package com.duowan.groundhog.mctools.activity.emoticon;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.duowan.groundhog.mctools.R;
import com.selbezo.netapi.VipApi;

import java.util.List;

public class EmoticonFragment extends Fragment implements VipApi.VipApiObserver{
	int pageIndex;
	EmoticonLayout layout;
	EmoticonLayout.EmoticonListener listener;
	List<EmoticonGroup> packs;
	/**
	 * Leaves pageIndex 0 and listener null, so the layout is given a null listener.
	 */
	public EmoticonFragment() {
	}

	@SuppressLint("ValidFragment")
	public EmoticonFragment(int pageIndex, EmoticonLayout.EmoticonListener listener) {
		this.pageIndex = pageIndex;
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.emoticon_fragment, container,
				false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		 // The view exists only after onCreateView, so the layout is looked up here. Until then
		 // layout is null, which is why onVipApiSuccess checks it.
		 layout = (EmoticonLayout)getView().findViewById(R.id.emoticon_layout);
		packs = EmoticonManager.getInstance().getPacks();
		layout.setEmoticons(packs, listener);
	}

	@Override
	public void onVipApiError(VipApi.VipApiWhich which,int code, String reason) {

	}

	@Override
	public void onVipApiSuccess(VipApi.VipApiWhich which,VipApi.VipApiResult result) {
		if(which == VipApi.VipApiWhich.eVipApiVipStateChanged){
			if(layout != null){
				layout.checkVipLock();
			}
		}
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		VipApi.addObserver(this);
	}
    @Override
    public void onDetach() {
        super.onDetach();
		// Pairs with the addObserver call in onAttach so VipApi stops notifying a fragment that
		// has left its activity.
		VipApi.removeObserver(this);
    }
}
