/*
 * Inflates fragment_welcome and keeps its rlMain container and a BackgroundView. Because that view
 * is typed as the app's own class, callers reach its methods without a cast.
 */
package com.seldelia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import com.seldelia.app.R;
import com.seldelia.app.view.BackgroundView;

public class FragmentWelcomeBinding extends LayoutBinding {
    public final RelativeLayout rlMain;
    public final BackgroundView bgView;

    private FragmentWelcomeBinding(View root) {
        super(root);
        rlMain = root.findViewById(R.id.rl_main);
        bgView = root.findViewById(R.id.bg_view);
    }

    /**
     * Inflated with no parent view.
     */
    public static FragmentWelcomeBinding inflate(LayoutInflater inflater) {
        return new FragmentWelcomeBinding(inflater.inflate(R.layout.fragment_welcome, null, false));
    }
}
