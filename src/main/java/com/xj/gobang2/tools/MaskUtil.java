package com.xj.gobang2.tools;

import android.app.ProgressDialog;
import android.content.Context;

/** A modal progress dialog laid over the screen while a request runs. */
public class MaskUtil {

    public static ProgressDialog showProgressDialog(String message, Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }
}
