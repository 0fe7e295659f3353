/*
 * Inflates fragment_no_tag and keeps the ivBack image, a WebView and the notTagTv text, each found
 * once by id. All three are public final fields, and the layout is inflated unattached, so the
 * caller adds the root itself.
 */
package com.seldelia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import com.seldelia.app.R;

public class FragmentNoTagBinding extends LayoutBinding {
    public final ImageView ivBack;
    public final WebView webview;
    public final TextView notTagTv;

    private FragmentNoTagBinding(View root) {
        super(root);
        ivBack = root.findViewById(R.id.iv_back);
        webview = root.findViewById(R.id.webview);
        notTagTv = root.findViewById(R.id.not_tag_tv);
    }

    public static FragmentNoTagBinding inflate(LayoutInflater inflater) {
        return new FragmentNoTagBinding(inflater.inflate(R.layout.fragment_no_tag, null, false));
    }
}
