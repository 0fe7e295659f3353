/*
 * Inflates fragment_time_out and keeps eight ImageViews found once by id, including btnBack and
 * btnExit, which are ImageViews despite their names. The fields are final, so they always point at
 * views of the layout inflated in inflate.
 */
package com.seldelia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import com.seldelia.app.R;

public class FragmentTimeOutBinding extends LayoutBinding {
    public final ImageView ivTitle;
    public final ImageView ivTimeOut;
    public final ImageView ivPic;
    public final ImageView ivJieshao;
    public final ImageView ivJbff;
    public final ImageView btnBack;
    public final ImageView btnExit;
    public final ImageView ivBiaozhi;

    private FragmentTimeOutBinding(View root) {
        super(root);
        ivTitle = root.findViewById(R.id.iv_title);
        // This id is iv_timeOut with a capital O, unlike the other snake_case ids.
        ivTimeOut = root.findViewById(R.id.iv_timeOut);
        ivPic = root.findViewById(R.id.iv_pic);
        ivJieshao = root.findViewById(R.id.iv_jieshao);
        ivJbff = root.findViewById(R.id.iv_jbff);
        btnBack = root.findViewById(R.id.btn_back);
        btnExit = root.findViewById(R.id.btn_exit);
        ivBiaozhi = root.findViewById(R.id.iv_biaozhi);
    }

    public static FragmentTimeOutBinding inflate(LayoutInflater inflater) {
        return new FragmentTimeOutBinding(inflater.inflate(R.layout.fragment_time_out, null, false));
    }
}
