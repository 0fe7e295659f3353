/*
 * Inflates dialog_service_policy and keeps its WebView, which ServicePolicyDialog configures and
 * points at the address it was given.
 */
package com.seldelia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import com.seldelia.app.R;

public class DialogServicePolicyBinding extends LayoutBinding {
    public final WebView wvService;

    private DialogServicePolicyBinding(View root) {
        super(root);
        wvService = root.findViewById(R.id.wv_service);
    }

    /**
     * Inflated with no parent view.
     */
    public static DialogServicePolicyBinding inflate(LayoutInflater inflater) {
        return new DialogServicePolicyBinding(inflater.inflate(R.layout.dialog_service_policy, null, false));
    }
}
