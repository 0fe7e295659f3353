/*
 * Inflates dialog_policy and keeps a WebView plus btnReject and btnExcept. Despite their names,
 * those two are plain TextViews, so any button behaviour comes from the layout or from the code
 * using them.
 */
package com.seldelia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import com.seldelia.app.R;

public class DialogPolicyBinding extends LayoutBinding {
    public final WebView wvPolicy;
    public final TextView btnReject;
    public final TextView btnExcept;

    private DialogPolicyBinding(View root) {
        super(root);
        wvPolicy = root.findViewById(R.id.wv_policy);
        btnReject = root.findViewById(R.id.btn_reject);
        btnExcept = root.findViewById(R.id.btn_except);
    }

    public static DialogPolicyBinding inflate(LayoutInflater inflater) {
        return new DialogPolicyBinding(inflater.inflate(R.layout.dialog_policy, null, false));
    }
}
