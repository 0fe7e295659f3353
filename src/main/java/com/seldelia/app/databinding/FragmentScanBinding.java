/*
 * Inflates fragment_scan and keeps the rlMain container, a camera PreviewView, a MaskView, the
 * tvErrorTip text, a ProgressBar and three ImageViews; btnOut is an ImageView despite its name.
 * Each is found once by id in the private constructor, so inflate is the only entry.
 */
package com.seldelia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.camera.view.PreviewView;
import com.seldelia.app.R;
import com.seldelia.app.view.MaskView;

public class FragmentScanBinding extends LayoutBinding {
    public final RelativeLayout rlMain;
    public final PreviewView viewFinder;
    /**
     * Typed as the app's own MaskView, so its methods need no cast.
     */
    public final MaskView maskView;
    public final TextView tvErrorTip;
    public final ProgressBar progressBar;
    public final ImageView ivLight;
    public final ImageView ivYy;
    public final ImageView btnOut;

    private FragmentScanBinding(View root) {
        super(root);
        rlMain = root.findViewById(R.id.rl_main);
        viewFinder = root.findViewById(R.id.view_finder);
        maskView = root.findViewById(R.id.mask_view);
        tvErrorTip = root.findViewById(R.id.tv_error_tip);
        progressBar = root.findViewById(R.id.progress_bar);
        ivLight = root.findViewById(R.id.iv_light);
        ivYy = root.findViewById(R.id.iv_yy);
        btnOut = root.findViewById(R.id.btn_out);
    }

    public static FragmentScanBinding inflate(LayoutInflater inflater) {
        return new FragmentScanBinding(inflater.inflate(R.layout.fragment_scan, null, false));
    }
}
