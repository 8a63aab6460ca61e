/*
 * Stand-in for the SuperBottomSheet library's fragment, which no registry here serves: a bottom
 * sheet on Material's BottomSheetDialogFragment with the members that the app uses. When
 * isSheetAlwaysExpanded() is true the sheet opens fully expanded and never stops half way.
 */
package com.andrefrsousa.superbottomsheet;

import android.app.Dialog;
import android.os.Bundle;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class SuperBottomSheetFragment extends BottomSheetDialogFragment {

    public boolean isSheetAlwaysExpanded() {
        return false;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        if (isSheetAlwaysExpanded()) {
            dialog.getBehavior().setSkipCollapsed(true);
            dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        }
        return dialog;
    }
}
