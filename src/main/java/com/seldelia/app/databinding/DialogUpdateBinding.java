/*
 * Inflates dialog_update and keeps tvUpdateMsg and tvUpdate, two TextViews found once by id when
 * the binding is built and never reassigned.
 */
package com.seldelia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import com.seldelia.app.R;

public class DialogUpdateBinding extends LayoutBinding {
    public final TextView tvUpdateMsg;
    public final TextView tvUpdate;

    private DialogUpdateBinding(View root) {
        super(root);
        tvUpdateMsg = root.findViewById(R.id.tv_update_msg);
        tvUpdate = root.findViewById(R.id.tv_update);
    }

    /**
     * The root comes back unattached.
     */
    public static DialogUpdateBinding inflate(LayoutInflater inflater) {
        return new DialogUpdateBinding(inflater.inflate(R.layout.dialog_update, null, false));
    }
}
