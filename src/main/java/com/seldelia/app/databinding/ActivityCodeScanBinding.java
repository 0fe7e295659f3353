/*
 * Inflates activity_code_scan and keeps its PreviewView, which CodeScanActivity hands to CameraX
 * as the surface provider for the preview.
 */
package com.seldelia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import androidx.camera.view.PreviewView;
import com.seldelia.app.R;

public class ActivityCodeScanBinding extends LayoutBinding {
    public final PreviewView viewFinder;

    private ActivityCodeScanBinding(View root) {
        super(root);
        viewFinder = root.findViewById(R.id.view_finder);
    }

    /**
     * The constructor is private, so this is the only way to build one.
     */
    public static ActivityCodeScanBinding inflate(LayoutInflater inflater) {
        return new ActivityCodeScanBinding(inflater.inflate(R.layout.activity_code_scan, null, false));
    }
}
