/*
 * Inflates activity_adv with no parent and finds its one WebView once by id; the caller attaches
 * the returned root itself and reads wvAdv afterwards.
 */
package com.seldelia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import com.seldelia.app.R;

public class ActivityAdvBinding extends LayoutBinding {
    public final WebView wvAdv;

    private ActivityAdvBinding(View root) {
        super(root);
        wvAdv = root.findViewById(R.id.wv_adv);
    }

    public static ActivityAdvBinding inflate(LayoutInflater inflater) {
        return new ActivityAdvBinding(inflater.inflate(R.layout.activity_adv, null, false));
    }
}
