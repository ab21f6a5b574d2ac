/*
 * Builds a single-button AlertDialog the same way as the ensure dialog: newInstance puts title and
 * message into the arguments and onCreateDialog reads them back. The listener is only a field, so
 * after the framework recreates the dialog its button calls nobody.
 */
package com.brarivik.paxz.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.brarivik.paxz.R;

/**
 * Message dialog with one ensure button; getTag() is the tag it was shown under.
 */
public class HaiWaiUDialogToast extends DialogFragment {

    private OnDialogToastListener onDialogToastListener = null;

    public static HaiWaiUDialogToast newInstance(String title, String message, OnDialogToastListener listener) {
        HaiWaiUDialogToast dialog = new HaiWaiUDialogToast();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        dialog.setArguments(args);
        dialog.onDialogToastListener = listener;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Arguments come only from newInstance; a dialog made with the bare constructor would fail
        // on getArguments here.
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString("title"))
                .setMessage(getArguments().getString("message"))
                .setPositiveButton(R.string.base_ensure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With no listener, pressing the button only closes the dialog.
                        if (onDialogToastListener != null) {
                            // The fragment is passed so the listener can read getTag and tell
                            // which dialog was confirmed.
                            onDialogToastListener.onEnsureBtnClick(HaiWaiUDialogToast.this);
                        }
                    }
                }).create();
    }

    public interface OnDialogToastListener {
        void onEnsureBtnClick(HaiWaiUDialogToast dialog);
    }
}
