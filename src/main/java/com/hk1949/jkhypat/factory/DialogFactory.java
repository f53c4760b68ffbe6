package com.hk1949.jkhypat.factory;

import android.content.Context;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.home.medicine.ui.dialog.DrugsDialog;
import com.hk1949.jkhypat.widget.MaterialLoadingProgressDialog;
import com.hk1949.jkhypat.widget.NormalDialog;
import com.hk1949.jkhypat.widget.NormalTitleContentDialog;
import com.hk1949.jkhypat.widget.WRDialog;

/**
 * The show* methods build the dialog with its texts, show it and hand it back for the caller to
 * set its buttons.
 */
public class DialogFactory {

    public static NormalDialog showNormalDialog(Context context, String content) {
        NormalDialog dialog = new NormalDialog(context);
        dialog.setTextViewContent(content);
        dialog.show();
        return dialog;
    }

    public static NormalTitleContentDialog showTitleContentDialog(Context context) {
        NormalTitleContentDialog dialog = new NormalTitleContentDialog(context);
        dialog.show();
        return dialog;
    }

    public static WRDialog showWRDialog(Context context, String title, String content) {
        WRDialog dialog = new WRDialog(context);
        dialog.setTextViewTitle(title);
        dialog.setTextViewContent(content);
        dialog.show();
        return dialog;
    }

    public static DrugsDialog showDrugsDialog(Context context, String title, String content, String unit) {
        DrugsDialog dialog = new DrugsDialog(context);
        dialog.setTextViewTitle(title);
        dialog.setTextViewContent(content);
        dialog.setTextViewUnit(unit);
        dialog.show();
        return dialog;
    }

    /**
     * A loading dialog of the given style ("Material": the only one the app asks for), not shown
     * yet; its hint text is set with setProgressDialogJint.
     */
    public static MaterialLoadingProgressDialog createDialog(Context context, String style) {
        return new MaterialLoadingProgressDialog(context, R.style.loading_progressdialog);
    }
}
