/*
 * BottomSheetDialogFragment subclass with no added members or overrides.
 */
package com.rensara.sky.sheetdialog;

import android.support.design.widget.BottomSheetDialogFragment;

public class BaseBottomSheetDialogFragment extends BottomSheetDialogFragment {
}
