/*
 * Shows a bottom sheet of menu entries inflated from the menu resource id passed under MENU_ID.
 * The id of the tapped entry is forwarded to a registered IMenuBottomSheet, and the sheet then
 * closes. When the arguments carry "childrenId", the child is fetched through the application
 * controller, and its user status decides which of the enable and disable items is hidden. The
 * filtered items go to a MenuAdapter whose clicks reach iOnClick.
 */
package com.zalmerel.topup.view.fragment.bottomsheet;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalmerel.topup.R;
import com.zalmerel.topup.logic.controller.ControllerManager;
import com.zalmerel.topup.logic.impl.IApplicationController;
import com.zalmerel.topup.logic.impl.IControllerManager;
import com.zalmerel.topup.persistence.entities.EChildren;
import com.zalmerel.topup.view.adapter.MenuAdapter;
import com.zalmerel.topup.view.common.Utils;
import com.zalmerel.topup.view.impl.IMenuBottomSheet;
import com.zalmerel.topup.view.impl.IOnclick;

import java.util.ArrayList;
import java.util.List;

public class MenuBottomSheet extends BottomSheetDialogFragment {
    public static final String TAG = "MenuBottomSheet";
    public static final String MENU_ID = "MENU_ID";

    @BindView(R.id.recycleViewMenu)
    RecyclerView recycleViewMenu;

    private Bundle bundle = null;
    private IMenuBottomSheet callback = null;
    IControllerManager iControllerManager;
    EChildren eChildren = null;
    IApplicationController iApplicationController;

    public static MenuBottomSheet newInstance(Bundle bundle) {
        MenuBottomSheet menuBottomSheet = new MenuBottomSheet();
        menuBottomSheet.setArguments(bundle);
        return menuBottomSheet;
    }

    private void readArguments(Bundle bundle) {

        this.bundle = bundle;
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        readArguments(getArguments());

        View contentView = View.inflate(getContext(), R.layout.bottom_sheet_menu, null);
        ButterKnife.bind(this, contentView);
        iControllerManager = ControllerManager.Instance(getContext());
        iApplicationController = iControllerManager.getApplicationController();
        // Without "childrenId" eChildren stays null and every menu item is shown.
        if (bundle.containsKey("childrenId"))
            eChildren = iApplicationController.getChild(bundle.getString("childrenId"));
        // MenuBuilder is a restricted support class, hence the lint suppression on this method;
        // here it only serves as a container to inflate the menu resource into.
        Menu menu = new MenuBuilder(getContext());
        MenuInflater inflater = new MenuInflater(getContext());
        inflater.inflate(bundle.getInt(MENU_ID), menu);

        recycleViewMenu.setLayoutManager(new LinearLayoutManager(getContext()));
        recycleViewMenu.setHasFixedSize(true);

        // Hide the enable/disable item that matches the child's current status
        List<MenuItem> items = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {

            if (eChildren != null) {
                // An enabled child hides item_enable and a disabled one hides item_disable. A
                // status equal to neither constant adds no item, which leaves the list empty.
                // Example: a menu holding item_enable, item_disable and one other item yields
                // item_disable and the other item for an enabled child.
                if (eChildren.getUserStatus().equals(Utils.USER_STATUS_ENABLE)) {
                    if (menu.getItem(i).getItemId() != R.id.item_enable) {
                        items.add(menu.getItem(i));
                    }
                } else if (eChildren.getUserStatus().equals(Utils.USER_STATUS_DISABLE)) {
                    if (menu.getItem(i).getItemId() != R.id.item_disable) {
                        items.add(menu.getItem(i));
                    }
                }
            } else {
                items.add(menu.getItem(i));
            }

        }

        MenuAdapter menuAdapter = new MenuAdapter(getContext(), items, iOnClick);
        recycleViewMenu.setAdapter(menuAdapter);
        dialog.setContentView(contentView);
    }

    /**
     * Adapter clicks pass the MenuItem as a plain Object, so it is cast back here.
     */
    private IOnclick iOnClick = (Object object) -> {
        MenuItem menuItem = (MenuItem) object;
        // With no listener registered a tap is ignored and the sheet stays open.
        if (callback != null) {
            callback.onClickListener(menuItem.getItemId());
            dismiss();
        }
    };

    public void addMenuBottomSheetListener(IMenuBottomSheet menuBottomSheet) {
        callback = menuBottomSheet;
    }

    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {

        }
    };
}
