/*
 * Inflates its own layout instead of building an AlertDialog, and wires three views to one onClick
 * that tells them apart by id. Picking hand or stick dismisses first and then reports the mode
 * string. For close, the listener owns dismissing; only when no listener is set does the dialog
 * dismiss itself. The listener comes only through the setter, so a recreated dialog has none.
 */
package com.brarivik.paxz.widget;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.brarivik.paxz.R;

/**
 * 单导心电佩戴方式选择框：手持（hand）、贴纸（stick），以及关闭
 */
public class HaiWaiUDialogXDSelectMode extends DialogFragment implements View.OnClickListener {

    public static interface OnDialogXDModeListener {
        public void onDialogXDMode(HaiWaiUDialogXDSelectMode dialog, String mode);

        public void closeClick(HaiWaiUDialogXDSelectMode dialog, View closeV);
    }

    private OnDialogXDModeListener listener = null;

    public void setOnDialogListener(OnDialogXDModeListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null) {
            // getDialog is null when the fragment is embedded rather than shown as a dialog. When
            // it is shown as a dialog, the title bar has to be removed before the content view is
            // set, which happens after onCreateView.
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        View v = inflater.inflate(R.layout.dialog_xd_select_mode, container, false);
        v.findViewById(R.id.dialog_xd_mode_hand).setOnClickListener(this);
        v.findViewById(R.id.dialog_xd_mode_stick).setOnClickListener(this);
        v.findViewById(R.id.dialog_xd_mode_close).setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_xd_mode_close) {
            if (listener != null) {
                // The dialog stays open here; the listener decides whether and when to dismiss it.
                listener.closeClick(this, v);
            } else {
                dismiss();
            }
            return;
        }
        // 选定佩戴方式后关闭选择框
        dismiss();
        if (listener != null) {
            // Only the hand and stick ids reach this line, so any id other than hand means stick.
            listener.onDialogXDMode(this, v.getId() == R.id.dialog_xd_mode_hand ? "hand" : "stick");
        }
    }
}
