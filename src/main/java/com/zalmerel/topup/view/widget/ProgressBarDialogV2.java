/*
 * Shows a full-screen dialog fragment with a message and an icon that spins without end. The
 * message from setMessage is written to the text view once, when the view is built, and is kept
 * across recreation through the saved state bundle. setVisibility only starts or stops the spin.
 * The window is stretched to fill the screen in onStart, after the dialog exists.
 */
package com.zalmerel.topup.view.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalmerel.topup.R;

public class ProgressBarDialogV2 extends DialogFragment {

    public static final String TAG = "FullScreenDialog";

    @BindView(R.id.rotate)
    ImageView rotateIcon;

    @BindView(R.id.txtMessage)
    TextView txtMessage;

    /**
     * Empty until setMessage is called. Changing it after onCreateView does not update the text
     * already shown.
     */
    String message = "";

    private static final int ROTATE_ANIMATION_DURATION = 800;

    public ProgressBarDialogV2() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogStyle);
        // Restores the text saved under the same "message" key in onSaveInstanceState, keeping the
        // current value when the key is absent.
        if (savedInstanceState != null)
            message = savedInstanceState.getString("message", message);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("message", message);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog returns null when the fragment is not shown as a dialog, so the size is set
        // only when there is one.
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView( inflater, container, savedInstanceState );

        View view = getActivity().getLayoutInflater().inflate(R.layout.widget_progress_bar_dialog_v2, container, false);

        ButterKnife.bind( this, view );

        txtMessage.setText(message);

        //delay the start of the rotation animation
        new Handler().postDelayed(() -> {
            // Runs from the calling thread's message queue about 50 ms later, after onCreateView
            // has returned the view.
            startAnimation();
        },50);

        return view;
    }

    private void startAnimation() {
        // Any running spin is dropped, so each call starts a fresh turn from 0 degrees.
        rotateIcon.clearAnimation();

        // Pivots at half the icon's own width and height, so it turns about its centre.
        RotateAnimation rotate = new RotateAnimation(0,360,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f );


        rotate.setDuration( ROTATE_ANIMATION_DURATION );
        // With an 800 ms duration and infinite repeat, the icon makes one full turn every 0.8 s
        // until clearAnimation is called.
        rotate.setRepeatCount( Animation.INFINITE );

        rotateIcon.startAnimation( rotate );
    }

    public void setVisibility(int aValue) {
        // Only View.VISIBLE restarts the spin. Any other value, such as INVISIBLE or GONE, stops
        // it, and the view's own visibility is never changed.
        if(aValue == View.VISIBLE)
            startAnimation();
        else
            rotateIcon.clearAnimation();
    }

    public void setMessage(String aText) {
        message = aText;
    }
}
