package com.tech.weatherlive.utils;

import com.afollestad.materialdialogs.MaterialDialog;

public class DialogUtils {

    /** Lets a tap outside the dialog close it. */
    public static MaterialDialog prepareDialog(MaterialDialog dialog) {
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }
}
