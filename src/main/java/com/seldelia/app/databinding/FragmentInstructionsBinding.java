/*
 * Inflates fragment_instructions for InstructionsActivity, which uses this binding even though the
 * layout name says fragment. It keeps the ivGetIt image, the tvService and tvPolicy texts, three
 * more ImageViews and a GifImageView. The activity sets images on five of these views and click
 * listeners on three.
 */
package com.seldelia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.seldelia.app.R;
import pl.droidsonroids.gif.GifImageView;

public class FragmentInstructionsBinding extends LayoutBinding {
    public final ImageView ivGetIt;
    public final TextView tvService;
    public final TextView tvPolicy;
    public final ImageView ivIntro1;
    public final ImageView ivIntro2;
    public final ImageView ivIntroBottom;
    /**
     * GifImageView extends ImageView, so it can also be given a still image.
     */
    public final GifImageView givIntro3;

    private FragmentInstructionsBinding(View root) {
        super(root);
        ivGetIt = root.findViewById(R.id.iv_get_it);
        tvService = root.findViewById(R.id.tv_service);
        tvPolicy = root.findViewById(R.id.tv_policy);
        ivIntro1 = root.findViewById(R.id.iv_intro_1);
        ivIntro2 = root.findViewById(R.id.iv_intro_2);
        ivIntroBottom = root.findViewById(R.id.iv_intro_bottom);
        givIntro3 = root.findViewById(R.id.giv_intro_3);
    }

    public static FragmentInstructionsBinding inflate(LayoutInflater inflater) {
        return new FragmentInstructionsBinding(inflater.inflate(R.layout.fragment_instructions, null, false));
    }
}
