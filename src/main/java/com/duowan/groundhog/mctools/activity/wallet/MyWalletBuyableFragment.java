/*
 * Base fragment for screens that buy resources: it owns a MyWalletBuyController and hands it out,
 * with a buy-done listener, through BuyableHost. The controller is created and registered in
 * onActivityCreated and released in onDestroy. Until onActivityCreated runs, getController and
 * getBuyListener return null. The controller's paid-check callback goes to onRefreshUi and a
 * finished purchase goes to onBuyCompleted. Both are logging hooks that subclasses are meant to
 * override. Helpers read a ticket id from the host intent and build a header that switches the
 * host ResourceManagerActivity to its recommend tab.
 */
package com.duowan.groundhog.mctools.activity.wallet;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.LazyLoadFragment;
import com.duowan.groundhog.mctools.activity.resource.ResourceManagerActivity;
import com.selbezo.model.entity.ResourceDetailEntity;

public class MyWalletBuyableFragment extends LazyLoadFragment implements BuyableHost {

    private MyWalletBuyController controller;
    private MyWalletBuyController.OnBuyDoneListener buyListener;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        controller = new MyWalletBuyController(getActivity());
        controller.register();
        // The callback passes this same controller to onRefreshUi, so an override can query its
        // state while redrawing.
        controller.setCallback(new MyWalletBuyController.OnCheckPaidListener() {
            @Override
            public void onCheckPaid() {
                onRefreshUi(controller);
            }
        });

        buyListener = new MyWalletBuyController.OnBuyDoneListener() {
            @Override
            public void onBuyDone(ResourceDetailEntity mr, View anchor) {
                // A purchase may finish after the fragment is detached; the hook is skipped then,
                // so overrides can rely on a non-null activity.
                if (getActivity() != null) {
                    onBuyCompleted(controller, mr, anchor);
                }
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        controller.release();
    }

    @Override
    public MyWalletBuyController getController() {
        return controller;
    }

    @Override
    public MyWalletBuyController.OnBuyDoneListener getBuyListener() {
        return buyListener;
    }

    public void onBuyCompleted(MyWalletBuyController c, ResourceDetailEntity mr, View anchor) {
        // stub
        Log.e("MyWallet", "MyWalletBuyableFragment with NOT derived method onBuyCompleted mr:" + mr.getId());
    }

    public void onRefreshUi(MyWalletBuyController c) {
        // stub
        Log.d("MyWallet", "MyWalletBuyableFragment with NOT derived method onRefreshUi");
    }

    @Override
    public boolean loadData(boolean isRefresh) {
        return true;
    }

    /**
     * Returns 0 when there is no activity, no intent, or no ticketEntityId extra.
     */
    public long getTicketEntityId() {
        if (getActivity() == null || getActivity().getIntent() == null) {
            return 0;
        }

        return getActivity().getIntent().getLongExtra("ticketEntityId", 0L);
    }

    public View createHeaderView() {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.inflate_recommend_more_header_view, null);
        TextView tv = (TextView) v.findViewById(R.id.find_more_recommend);
        // The click handler casts the host to ResourceManagerActivity, so this header only works
        // inside that activity; isManaging below needs the same host.
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ResourceManagerActivity) getActivity()).selectRecommendTab();
            }
        });

        return v;
    }

    public boolean isManaging(){
        return ((ResourceManagerActivity) getActivity()).isRecommendSelected();
    }
}
