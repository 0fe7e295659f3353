/*
 * Inflates fragment_web_show and keeps its one WebView, found once by the id webView; the root is
 * returned unattached for the caller to add.
 */
package com.seldelia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import com.seldelia.app.R;

public class FragmentWebShowBinding extends LayoutBinding {
    public final WebView webView;

    private FragmentWebShowBinding(View root) {
        super(root);
        webView = root.findViewById(R.id.webView);
    }

    public static FragmentWebShowBinding inflate(LayoutInflater inflater) {
        return new FragmentWebShowBinding(inflater.inflate(R.layout.fragment_web_show, null, false));
    }
}
