/*
 * Shows a bottom sheet that lists offers grouped by name, and stores the one the user taps as the
 * selected offer. setupDialog inflates and binds the layout, gets both controllers from the
 * application, and sets up the toolbar and list. A short delay later, initView builds one map per
 * offer group, holding the group's name and its offers, and hands the maps to OfferAdapter.
 * Tapping an offer stores it through the application controller, notifies the optional IRefresh
 * listener, and closes the sheet. The listener is notified only if addRefreshListener was called
 * beforehand.
 */
package com.zalmerel.topup.view.fragment.bottomsheet;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalmerel.topup.R;
import com.zalmerel.topup.logic.common.BaseApplication;
import com.zalmerel.topup.logic.impl.IApplicationController;
import com.zalmerel.topup.logic.impl.IFileController;
import com.zalmerel.topup.logic.impl.IRefresh;
import com.zalmerel.topup.persistence.entities.EOffer;
import com.zalmerel.topup.view.adapter.OfferAdapter;
import com.zalmerel.topup.view.impl.IOnclick;
import com.zalmerel.topup.view.widget.DividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OffersBottomSheet extends BottomSheetDialogFragment {

    public final static String TAG = "OffersBottomSheet";
    /**
     * Optional listener set by addRefreshListener; every use is null-checked, so a sheet with no
     * listener still works.
     */
    IRefresh callback;
    IApplicationController iApplicationController;
    IFileController iFileController;
    @BindView(R.id.recycleViewOffers)
    RecyclerView recycleViewOffers;


    @BindView(R.id.toolbar)
    Toolbar toolbar;

    private Bundle bundle = null;

    public void addRefreshListener(IRefresh iRefresh) {
        callback = iRefresh;
    }

    private BottomSheetBehavior.BottomSheetCallback
            mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            // Only the hidden state acts: the listener is notified first, then the fragment is
            // dismissed. Every other state and every slide is ignored.
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                if(callback != null) callback.refresh();
                dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        }
    };

    /**
     * Passing the bundle through setArguments lets the framework keep it if the fragment is
     * recreated.
     */
    public static OffersBottomSheet newInstance(Bundle arguments) {
        OffersBottomSheet fragment = new OffersBottomSheet();
        fragment.setArguments(arguments);
        return fragment;
    }

    private void readArguments(Bundle bundle) {
        this.bundle = bundle;
    }


    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        // Views must be bound before the toolbar and list below are touched, because those fields
        // stay null until ButterKnife.bind runs.
        readArguments(getArguments());

        View contentView = View.inflate(getContext(), R.layout.bottom_sheet_offer, null);
        ButterKnife.bind(this, contentView);



        // Casts the activity's Application to BaseApplication, so this sheet can only be hosted
        // where that cast holds; otherwise it throws ClassCastException.
        iApplicationController = ((BaseApplication) getActivity().getApplication()).getControllerManager().getApplicationController();
        iFileController = ((BaseApplication) getActivity().getApplication()).getControllerManager().getFileController();



        toolbar.setTitleTextColor(ContextCompat.getColor(getContext(), R.color.textColorPrimaryInverse));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setTitle(R.string.offer);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationOnClickListener(iOnClickNavigationListener);

        recycleViewOffers.setHasFixedSize(true);
        recycleViewOffers.setLayoutManager(new LinearLayoutManager(getContext()));
        recycleViewOffers.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));

        // The Handler is tied to the looper of the thread running setupDialog. initView therefore
        // runs about 10 ms later, after setContentView below has attached the content.
        new Handler().postDelayed(() -> initView(), 10);

        dialog.setContentView(contentView);

    }

    /**
     * The back arrow closes the sheet without selecting an offer and without notifying the
     * listener.
     */
    private View.OnClickListener iOnClickNavigationListener = v -> dismiss();


    /**
     * Makes one getOffersByName query per group. Each map holds the group name under "name" and a
     * List of EOffer under "offers", the keys the adapter is given. For example, groups A and B
     * give two maps in that order. An empty group list gives an empty adapter.
     */
    private void initView() {


        List<HashMap<String, Object>> offerGroup = new ArrayList<>();

        List<EOffer> groups =  iApplicationController.getOfferGroup();
        for(EOffer eOffer : groups){
            HashMap<String, Object> it = new HashMap<>();
            it.put("name", eOffer.getName());
            List<EOffer> offers = this.iApplicationController.getOffersByName(eOffer.getName());
            it.put("offers", offers);
            offerGroup.add(it);
        }



        OfferAdapter offerAdapter = new OfferAdapter(getContext(), offerGroup, OfferItemOnClickListener);
        recycleViewOffers.setAdapter(offerAdapter);

    }

    /**
     * The object is cast to EOffer, so the adapter must pass the tapped EOffer. The offer is
     * stored before refresh is called so the listener sees the new selection, and only then is the
     * sheet dismissed.
     */
    private IOnclick OfferItemOnClickListener = new IOnclick() {

        @Override
        public void onClick(Object object) {

            EOffer eOffer = (EOffer) object;

            iApplicationController.selectedOffer(eOffer);

            if(callback != null) callback.refresh();

            dismiss();
        }
    };



}
