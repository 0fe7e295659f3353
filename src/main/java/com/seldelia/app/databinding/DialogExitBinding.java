/*
 * Inflates dialog_exit and exposes its two TextViews, tvCancel and tvConfirm, as final fields for
 * the owning code to wire up.
 */
package com.seldelia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import com.seldelia.app.R;

public class DialogExitBinding extends LayoutBinding {
    public final TextView tvCancel;
    public final TextView tvConfirm;

    private DialogExitBinding(View root) {
        super(root);
        tvCancel = root.findViewById(R.id.tv_cancel);
        tvConfirm = root.findViewById(R.id.tv_confirm);
    }

    /**
     * The only entry point; the root comes back unattached.
     */
    public static DialogExitBinding inflate(LayoutInflater inflater) {
        return new DialogExitBinding(inflater.inflate(R.layout.dialog_exit, null, false));
    }
}
