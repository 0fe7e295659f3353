/*
 * Inflates dialog_qr and keeps typeText and btnConfirm, both TextViews found once by id; the
 * constructor is private, so inflate is the only way to get one.
 */
package com.seldelia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import com.seldelia.app.R;

public class DialogQrBinding extends LayoutBinding {
    public final TextView typeText;
    public final TextView btnConfirm;

    private DialogQrBinding(View root) {
        super(root);
        typeText = root.findViewById(R.id.type_text);
        btnConfirm = root.findViewById(R.id.btn_confirm);
    }

    public static DialogQrBinding inflate(LayoutInflater inflater) {
        return new DialogQrBinding(inflater.inflate(R.layout.dialog_qr, null, false));
    }
}
