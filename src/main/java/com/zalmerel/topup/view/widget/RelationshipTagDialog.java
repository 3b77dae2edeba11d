/*
 * Dialog for choosing a relationship tag by name, with suggestions drawn from a tag list. addTags
 * fills the suggestion adapter and keeps the list for lookup. On OK, the typed text is matched
 * against the tag names, and the result goes to the IOnclick listener as a map before the dialog
 * closes. addTags must be called before OK is pressed, since the lookup reads the stored list.
 */
package com.zalmerel.topup.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import com.zalmerel.topup.R;
import com.zalmerel.topup.persistence.entities.ETag;
import com.zalmerel.topup.view.impl.IOnclick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RelationshipTagDialog extends Dialog {
    private Button btnOk;
    private Button btnCancel;
    AutoCompleteTextView editText;
    /**
     * Kept so the OK handler can map typed text back to a tag and its id.
     */
    List<ETag> tags;

    private IOnclick iOnclick;

    public void addOnClickListener(IOnclick iClick){
        iOnclick = iClick;
    }

    public void addTags(List<ETag> tags) {
        this.tags = tags;

        // Names go into the adapter in list order, so duplicate names show twice.
        ArrayList<String> tagString = new ArrayList<>();
        for (ETag eTag : tags) {
            tagString.add(eTag.getName());
        }

        // select_dialog_item is a platform layout used for each suggestion row.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(),
                android.R.layout.select_dialog_item, tagString);

        editText.setAdapter(adapter);
    }

    public RelationshipTagDialog(@NonNull Context context) {
        super(context);
        init();
    }

    public RelationshipTagDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        init();
    }

    public RelationshipTagDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init();
    }

    private void init(){
        setContentView(R.layout.dialog_edit_relationship_tag);

        editText = (AutoCompleteTextView) findViewById(R.id.editText);

        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(v -> dismiss());

        btnOk = (Button) findViewById(R.id.btnOk);
        btnOk.setOnClickListener(v -> {
            // Exact, case-sensitive match on the whole text. The first tag that matches wins.
            ETag eTag = null;
            for (int i = 0; i < tags.size(); i++) {
                if (tags.get(i).getName().equals(editText.getText().toString())) {
                    eTag = tags.get(i);
                    // Setting the index to the size ends the loop right after the first match.
                    i = tags.size();
                }
            }

            if (iOnclick != null) {
                HashMap<String, Object> param = new HashMap<>();
                // Example: with tags named "Family" and "Work", typing "Work" sends that tag's id
                // as value with type 0, while typing "work" sends the text "work" with type 1.
                if (eTag != null) {
                    param.put("value", eTag.getId());
                    param.put("type", 0); //. 0 -> id , 1-> name
                } else {
                    param.put("value", editText.getText().toString());
                    param.put("type", 1);
                }

                iOnclick.onClick(param);
            }

            // Runs whether or not a listener is set, so OK always closes the dialog.
            dismiss();
        });
    }

}
