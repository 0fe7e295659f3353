/*
 * Inflates dialog_download_progress and keeps its ProgressBar and the tvInstall TextView. Both are
 * looked up once at construction and stay final afterwards, so updates go straight through these
 * fields.
 */
package com.seldelia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.seldelia.app.R;

public class DialogDownloadProgressBinding extends LayoutBinding {
    public final ProgressBar progressBar;
    public final TextView tvInstall;

    private DialogDownloadProgressBinding(View root) {
        super(root);
        progressBar = root.findViewById(R.id.progressBar);
        tvInstall = root.findViewById(R.id.tv_install);
    }

    /**
     * Inflated with no parent view.
     */
    public static DialogDownloadProgressBinding inflate(LayoutInflater inflater) {
        return new DialogDownloadProgressBinding(inflater.inflate(R.layout.dialog_download_progress, null, false));
    }
}
