/*
 * Shows a bottom sheet that creates a tag, or edits an existing one, holding a name plus a retail
 * price per offer. setupDialog reads the arguments, binds the views and gets the controllers, then
 * posts initView. If the arguments hold "tagId", initView loads the stored tag and its JSON prices
 * into values before building the form; otherwise it builds an empty form. Each price field's
 * watcher keeps values in step with what is typed. The add button serializes values to JSON, saves
 * the tag through upTag or addTag, notifies the refresh listener and dismisses the sheet.
 */
package com.zalmerel.topup.view.fragment.bottomsheet;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zalmerel.topup.R;
import com.zalmerel.topup.logic.common.BaseApplication;
import com.zalmerel.topup.logic.impl.IApplicationController;
import com.zalmerel.topup.logic.impl.IFileController;
import com.zalmerel.topup.logic.impl.IRefresh;
import com.zalmerel.topup.persistence.domain.TagValues;
import com.zalmerel.topup.persistence.entities.EOffer;
import com.zalmerel.topup.persistence.entities.ETag;
import com.zalmerel.topup.persistence.impl.IUser;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class TagBottomSheet extends BottomSheetDialogFragment {

    public static final String TAG = "TagBottomSheet";
    @BindView(R.id.nameEdit)
    EditText nameEdit;
    @BindView(R.id.lytRetailPrice)
    LinearLayout lytRetailPrice;
    @BindView(R.id.btnAddTag)
    Button btnAddTag;
    /**
     * Set in setupDialog. It supplies offers and tags and saves the edited tag, so it is null
     * until setupDialog has run.
     */
    IApplicationController iApplicationController;
    /**
     * Arguments captured in setupDialog. Whether the "tagId" key is present, not its value,
     * selects edit over create, both when building the form and when saving.
     */
    private Bundle bundle = null;
    /**
     * Optional listener, set through addRefreshListener. It is told to refresh after a save or
     * when the sheet is hidden, and it may stay null.
     */
    IRefresh callback;
    IFileController iFileController;

    /**
     * Prices typed so far, with at most one entry per offer id and only prices above 0. In edit
     * mode initRetailPrice replaces the whole list; on save it is serialized as the tag's retail
     * price.
     */
    List<TagValues> values = new ArrayList<>();

    /**
     * When the sheet reaches STATE_HIDDEN, this notifies the refresh listener first and then
     * dismisses the dialog.
     */
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                if (callback != null) {
                    callback.refresh();
                }
                dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {

        }
    };

    /**
     * An empty name shows a toast and saves nothing. Otherwise both branches store the typed name
     * and the JSON of values: the update branch loads the tag by "tagId" and calls upTag, and the
     * create branch builds a new ETag and calls addTag. The refresh listener runs before dismiss.
     */
    private View.OnClickListener addTagOnClickListener = v -> {

        if (nameEdit.getText().toString().isEmpty()) {
            Toast.makeText(v.getContext(), "Nombre de la etiqueta esta vacio.", Toast.LENGTH_SHORT).show();
            return;
        }
        if (bundle.containsKey("tagId")) {

            ETag eTag = this.iApplicationController.getTag(bundle.getString("tagId"));
            eTag.setName(nameEdit.getText().toString());
            eTag.setRetailPrice(getRetailPriceJson());
            this.iApplicationController.upTag(eTag);

        } else {
            ETag eTag = new ETag();
            eTag.setName(nameEdit.getText().toString());
            eTag.setRetailPrice(getRetailPriceJson());
            // With no session the new tag is saved without a user id.
            IUser iUser = ((BaseApplication)getActivity().getApplication()).getSession();
            if (iUser != null){
                eTag.setUserId(iUser.getId());
            }
            this.iApplicationController.addTag(eTag);
        }

        if (callback != null) {
            callback.refresh();
        }

        dismiss();
    };

    /**
     * Keeps a single listener, so a later call replaces the earlier one.
     */
    public void addRefreshListener(IRefresh callback) {
        this.callback = callback;
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; pass
     * arguments through newInstance instead.
     */
    public TagBottomSheet() {
    }

    /**
     * Stores the bundle as the fragment's arguments so that it survives recreation; setupDialog
     * reads it back. Put "tagId" in it to edit that tag.
     */
    public static TagBottomSheet newInstance(Bundle bundle) {
        TagBottomSheet fragment = new TagBottomSheet();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void readArguments(Bundle bundle) {
        this.bundle = bundle;
    }

    /**
     * The order matters here. The arguments are read and the views bound before the click listener
     * is attached, because the listener reads bundle and nameEdit. initView is posted on a Handler
     * for 100 ms later, so it runs after setupDialog has returned and the content view is set.
     */
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        readArguments(getArguments());
        View contentView = View.inflate(getContext(), R.layout.bottom_sheet_tag, null);
        ButterKnife.bind(this, contentView);

        this.iApplicationController = BaseApplication.getControllerManager().getApplicationController();

        this.iFileController = BaseApplication.getControllerManager().getFileController();

        btnAddTag.setOnClickListener(addTagOnClickListener);

        new Handler().postDelayed(() -> initView(), 100);

        dialog.setContentView(contentView);

    }

    private void initView() {

        // The edit path must load values before the rows are built, so that the fields can be
        // prefilled from them.
        if (this.bundle.containsKey("tagId")) {
            OnUpdateTag();
        } else {
            initForm();
        }
    }

    /**
     * Adds one collapsible header per offer group from getOfferGroup. Under each header it adds
     * one price row for each offer that getOffersByName returns for that group's name. Each row
     * shows the offer's public price and an empty field whose watcher feeds OnAddTagValue.
     */
    private void initForm() {

        List<EOffer> eOffers = this.iApplicationController.getOfferGroup();

        for (EOffer eOffer : eOffers) {

            final View lyt = this.getLayoutInflater().inflate(R.layout.item_retail_price, null, false);

            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lyt.setLayoutParams(params1);
            this.lytRetailPrice.addView(lyt);

            final TextView textTagOffer = (TextView) lyt.findViewById(R.id.textTagOffer);
            textTagOffer.setText(eOffer.getName());

            final LinearLayout lytItemRetailPrice = (LinearLayout) lyt.findViewById(R.id.lytItemRetailPrice);

            // A tap on the header toggles the nested price list between GONE and VISIBLE and swaps
            // the arrow icon to match. The starting state comes from the layout.
            lyt.setOnClickListener(v -> {

                if (lytItemRetailPrice.getVisibility() == View.GONE) {
                    lytItemRetailPrice.setVisibility(View.VISIBLE);
                    ((ImageView) lyt.findViewById(R.id.imageIndicator)).setImageResource(R.drawable.ic_keyboard_arrow_up_black_24dp);
                } else {
                    lytItemRetailPrice.setVisibility(View.GONE);
                    ((ImageView) lyt.findViewById(R.id.imageIndicator)).setImageResource(R.drawable.ic_keyboard_arrow_down_black_24dp);
                }

            });

            List<EOffer> offers = this.iApplicationController.getOffersByName(eOffer.getName());

            for (EOffer eOffer1 : offers) {

                final View mv = this.getLayoutInflater().inflate(R.layout.retail_price, null, false);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                mv.setLayoutParams(params);

                final TextView textOfferName = (TextView) mv.findViewById(R.id.textOfferName);
                // Drops a trailing ".0" from the public price, so 10.0 shows as "10".
                textOfferName.setText(String.valueOf(eOffer1.getPublicPrice()).replaceAll("\\.0$", ""));

                final EditText retailPriceEdit = (EditText) mv.findViewById(R.id.retailPriceEdit);
                // The tag has the form "offerName_offerId", for example "Basic_12". OnAddTagValue
                // splits it on "_" to recover the name and the id.
                retailPriceEdit.setTag(eOffer1.getName() + "_" + eOffer1.getId());
                retailPriceEdit.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Each change to the text rewrites this offer's entry in values.
                        OnAddTagValue(retailPriceEdit, s);
                    }
                });

                lytItemRetailPrice.addView(mv);
            }

        }

    }

    /**
     * Upserts the typed price for one offer into values. Empty text or a lone point counts as 0,
     * and 0 removes any existing entry. A replaced entry keeps its position. For example, typing
     * "5" adds {id, 5.0}, and clearing the field removes it again.
     */
    private void OnAddTagValue(EditText retailPriceEdit, Editable s) {
        String tag = retailPriceEdit.getTag().toString();
        Log.e(TagBottomSheet.class.getName(), tag);
        String[] result = tag.split("_");

        // The position is found before the new entry is built, so a replacement can be put back in
        // the same slot.
        final int index = indexOfValues(values, Long.valueOf(result[1]));

        final TagValues tagValues = new TagValues();
        tagValues.id = Long.valueOf(result[1]);
        // The points are removed only for the emptiness test; the parsed text keeps them. For
        // example, "." gives 0, "2.5" gives 2.5 and "5." gives 5.0. Text that Double.valueOf
        // rejects throws NumberFormatException.
        tagValues.retailPrice = Double.valueOf((s.toString().replace(".", "").isEmpty()) ? "0" : s.toString());
        tagValues.name = result[0];

        if (index == -1) {
            if (tagValues.retailPrice > 0d) {
                values.add(tagValues);
            }
        } else {
            values.remove(index);
            if (tagValues.retailPrice > 0d) {
                values.add(index, tagValues);
            }
        }
    }

    /**
     * Does a linear search for the first entry whose id equals the given id. The ids are compared
     * with equals, so boxed Longs match by value. Setting i to the size ends the loop at the first
     * hit. It returns -1 when the list is empty or holds no match.
     */
    private int indexOfValues(List<TagValues> values, Long id) {
        int i, idx = -1;
        for (i = 0; i < values.size(); i++) {
            if (values.get(i).id.equals(id)) {
                idx = i;
                i = values.size();
            }
        }

        return idx;
    }

    /**
     * Loads the tag named by "tagId" and shows its name. It replaces values with the stored
     * prices, and only then builds the rows, so initUpdateForm can prefill them.
     */
    private void OnUpdateTag() {

        ETag eTag = this.iApplicationController.getTag(this.bundle.getString("tagId"));

        nameEdit.setText(eTag.getName());

        // An empty stored string skips parsing and leaves values empty; the stored value must not
        // be null.
        if (!eTag.getRetailPrice().isEmpty()) {
            initRetailPrice(eTag.getRetailPrice());
        }

        initUpdateForm();

    }

    /**
     * Builds the same headers and rows as initForm. The one difference is that each price field is
     * first filled from values when its offer id has an entry.
     */
    private void initUpdateForm() {

        List<EOffer> eOffers = this.iApplicationController.getOfferGroup();

        for (EOffer eOffer : eOffers) {

            final View lyt = this.getLayoutInflater().inflate(R.layout.item_retail_price, null, false);

            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lyt.setLayoutParams(params1);
            this.lytRetailPrice.addView(lyt);

            final TextView textTagOffer = (TextView) lyt.findViewById(R.id.textTagOffer);
            textTagOffer.setText(eOffer.getName());

            final LinearLayout lytItemRetailPrice = (LinearLayout) lyt.findViewById(R.id.lytItemRetailPrice);

            lyt.setOnClickListener(v -> {

                if (lytItemRetailPrice.getVisibility() == View.GONE) {
                    lytItemRetailPrice.setVisibility(View.VISIBLE);
                    ((ImageView) lyt.findViewById(R.id.imageIndicator)).setImageResource(R.drawable.ic_keyboard_arrow_up_black_24dp);
                } else {
                    lytItemRetailPrice.setVisibility(View.GONE);
                    ((ImageView) lyt.findViewById(R.id.imageIndicator)).setImageResource(R.drawable.ic_keyboard_arrow_down_black_24dp);
                }

            });

            List<EOffer> offers = this.iApplicationController.getOffersByName(eOffer.getName());

            for (EOffer eOffer1 : offers) {

                final View mv = this.getLayoutInflater().inflate(R.layout.retail_price, null, false);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                mv.setLayoutParams(params);

                final TextView textOfferName = (TextView) mv.findViewById(R.id.textOfferName);
                textOfferName.setText(String.valueOf(eOffer1.getPublicPrice()).replaceAll("\\.0$", ""));

                final EditText retailPriceEdit = (EditText) mv.findViewById(R.id.retailPriceEdit);
                retailPriceEdit.setTag(eOffer1.getName() + "_" + eOffer1.getId());

                // The text is set before the watcher is attached, so prefilling does not call
                // OnAddTagValue. The field shows the double's string form, for example "5.0".
                final int index = indexOfValues(values, eOffer1.getId());
                if (index != -1) {
                    retailPriceEdit.setText(String.valueOf(values.get(index).retailPrice));
                }

                retailPriceEdit.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        OnAddTagValue(retailPriceEdit, s);
                    }
                });

                lytItemRetailPrice.addView(mv);
            }

        }

    }

    /**
     * Serializes the whole values list with Gson's default field mapping; an empty list gives
     * "[]".
     */
    private String getRetailPriceJson() {
        Gson gson = new Gson();

        return gson.toJson(this.values);
    }

    /**
     * Parses a JSON array of TagValues and replaces values with it. Malformed JSON is logged and
     * the previous list is kept.
     */
    private void initRetailPrice(String json) {
        Gson gson = new Gson();

        Type type = new TypeToken<List<TagValues>>() {
        }.getType();
        try {
            this.values = gson.fromJson(json, type);
        } catch (JsonSyntaxException e) {
            Log.e(TagBottomSheet.class.getName() + " - processOffers", e.toString());
        }
    }

}
