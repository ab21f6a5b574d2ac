/*
 * Builds an AlertDialog from the arguments that newInstance stores. Message and button texts live
 * in the Bundle, so they survive the framework recreating the fragment. The two listeners are
 * plain fields, so a recreated dialog shows the same texts while its buttons reach no listener.
 * Each callback receives the fragment itself, so a listener shared by several dialogs can tell
 * them apart by getTag.
 */
package com.brarivik.paxz.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.brarivik.paxz.R;

/**
 * Question dialog with ensure and cancel buttons; getTag() is the tag it was shown under.
 */
public class HaiWaiUDialogEnsure extends DialogFragment {

    private OnDialogEnsureListener onDialogEnsureListener = null;
    private OnDialogEnsureCancelListener onDialogEnsureCancelListener = null;

    /** Null button texts fall back to 确定 and 取消. */
    public static HaiWaiUDialogEnsure newInstance(String message, String ensureText, String cancelText,
            OnDialogEnsureListener ensureListener, OnDialogEnsureCancelListener cancelListener) {
        HaiWaiUDialogEnsure dialog = new HaiWaiUDialogEnsure();
        Bundle args = new Bundle();
        args.putString("message", message);
        args.putString("ensureText", ensureText);
        args.putString("cancelText", cancelText);
        dialog.setArguments(args);
        dialog.onDialogEnsureListener = ensureListener;
        dialog.onDialogEnsureCancelListener = cancelListener;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getArguments is set only by newInstance; a dialog built with the bare constructor has no
        // arguments and would fail here.
        Bundle args = getArguments();
        String ensureText = args.getString("ensureText");
        String cancelText = args.getString("cancelText");
        return new AlertDialog.Builder(getActivity())
                .setMessage(args.getString("message"))
                .setPositiveButton(ensureText != null ? ensureText : getString(R.string.base_ensure),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // With no listener, the button only closes the dialog, which
                                // AlertDialog does on any button press.
                                if (onDialogEnsureListener != null) {
                                    onDialogEnsureListener.onDialogEnsure(HaiWaiUDialogEnsure.this);
                                }
                            }
                        })
                .setNegativeButton(cancelText != null ? cancelText : getString(R.string.base_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Same as the ensure button: without a cancel listener, a press
                                // only closes the dialog.
                                if (onDialogEnsureCancelListener != null) {
                                    onDialogEnsureCancelListener.onDialogEnsureCancel(HaiWaiUDialogEnsure.this);
                                }
                            }
                        }).create();
    }

    public interface OnDialogEnsureListener {
        void onDialogEnsure(HaiWaiUDialogEnsure dialog);
    }

    public interface OnDialogEnsureCancelListener {
        void onDialogEnsureCancel(HaiWaiUDialogEnsure dialog);
    }
}
