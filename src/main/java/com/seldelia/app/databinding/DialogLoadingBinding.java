/*
 * Inflates dialog_loading with no parent and keeps its one TextView, tvText, found by id once at
 * construction.
 */
package com.seldelia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import com.seldelia.app.R;

public class DialogLoadingBinding extends LayoutBinding {
    public final TextView tvText;

    private DialogLoadingBinding(View root) {
        super(root);
        tvText = root.findViewById(R.id.tv_text);
    }

    /**
     * The constructor is private, so this is the only way to build one.
     */
    public static DialogLoadingBinding inflate(LayoutInflater inflater) {
        return new DialogLoadingBinding(inflater.inflate(R.layout.dialog_loading, null, false));
    }
}
