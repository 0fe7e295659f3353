/*
 * Inflates fragment_result and keeps eleven views found once by id: nine ImageViews, a TextView
 * and a WebView. givLight is typed as a plain ImageView, while the instructions binding types
 * givIntro3 as GifImageView, so only ImageView methods are reachable through givLight.
 */
package com.seldelia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import com.seldelia.app.R;

public class FragmentResultBinding extends LayoutBinding {
    public final ImageView ivRes1;
    public final ImageView ivShare;
    public final ImageView ivContinue;
    public final ImageView ivOut;
    public final ImageView ivAdv;
    public final ImageView givLight;
    public final ImageView ivResultTip;
    public final ImageView ivResult;
    public final TextView tvResult;
    public final WebView wvResult;
    public final ImageView ivRes2;

    private FragmentResultBinding(View root) {
        super(root);
        ivRes1 = root.findViewById(R.id.iv_res_1);
        ivShare = root.findViewById(R.id.iv_share);
        ivContinue = root.findViewById(R.id.iv_continue);
        ivOut = root.findViewById(R.id.iv_out);
        ivAdv = root.findViewById(R.id.iv_adv);
        givLight = root.findViewById(R.id.giv_light);
        ivResultTip = root.findViewById(R.id.iv_result_tip);
        ivResult = root.findViewById(R.id.iv_result);
        tvResult = root.findViewById(R.id.tv_result);
        wvResult = root.findViewById(R.id.wv_result);
        ivRes2 = root.findViewById(R.id.iv_res_2);
    }

    /**
     * Inflated with a null parent and attachToRoot false, so the root's layout_ attributes take
     * effect only once a caller adds it to a parent.
     */
    public static FragmentResultBinding inflate(LayoutInflater inflater) {
        return new FragmentResultBinding(inflater.inflate(R.layout.fragment_result, null, false));
    }
}
