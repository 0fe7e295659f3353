/*
 * Inflates fragment_magnify and keeps a camera PreviewView, a RelativeLayout, a numbered run of
 * six ImageViews, ivNo, ivYes and rivMagnify, all found once by id. The fields are public and
 * final, so owning code reads them directly. Nothing is checked for null, so a layout lacking one
 * of these ids leaves that field null.
 */
package com.seldelia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import androidx.camera.view.PreviewView;
import com.seldelia.app.R;

public class FragmentMagnifyBinding extends LayoutBinding {
    public final PreviewView preview;
    public final RelativeLayout rlTop;
    public final ImageView ivMa1;
    public final ImageView ivMa2;
    public final ImageView ivMa3;
    public final ImageView ivMa4;
    public final ImageView ivMa5;
    public final ImageView ivMa6;
    public final ImageView ivNo;
    public final ImageView ivYes;
    /**
     * The field is typed as ImageView, so only ImageView methods are reachable through it without
     * a cast.
     */
    public final ImageView rivMagnify;

    private FragmentMagnifyBinding(View root) {
        super(root);
        preview = root.findViewById(R.id.preview);
        rlTop = root.findViewById(R.id.rl_top);
        ivMa1 = root.findViewById(R.id.iv_ma_1);
        ivMa2 = root.findViewById(R.id.iv_ma_2);
        ivMa3 = root.findViewById(R.id.iv_ma_3);
        ivMa4 = root.findViewById(R.id.iv_ma_4);
        ivMa5 = root.findViewById(R.id.iv_ma_5);
        ivMa6 = root.findViewById(R.id.iv_ma_6);
        ivNo = root.findViewById(R.id.iv_no);
        ivYes = root.findViewById(R.id.iv_yes);
        rivMagnify = root.findViewById(R.id.riv_magnify);
    }

    public static FragmentMagnifyBinding inflate(LayoutInflater inflater) {
        return new FragmentMagnifyBinding(inflater.inflate(R.layout.fragment_magnify, null, false));
    }
}
