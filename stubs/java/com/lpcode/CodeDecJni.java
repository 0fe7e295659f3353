// Stand-in for the maker's LB-code reader (com.lpcode.CodeDecJni), a native library that can't be
// had here. The printed label is read as a Data Matrix symbol with zxing.
package com.lpcode;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.datamatrix.DataMatrixReader;

import java.nio.charset.StandardCharsets;

public class CodeDecJni {

    /**
     * Returns [text, text's UTF-8 bytes, int[20]] for a label that was read. Slots 11..18 of the
     * int[] hold the label's corners as x,y pairs (top-left, bottom-left, bottom-right, top-right of
     * the symbol); the other slots are 0. A label that is seen but can't be read (e.g. mirrored)
     * gives an array with a null text, so the caller tries the mirrored frames; no label at all
     * gives null.
     */
    public Object[] decode(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        Result result;
        try {
            result = new DataMatrixReader().decode(image);
        } catch (NotFoundException e) {
            return null;
        } catch (ReaderException e) {
            return new Object[3];
        }
        ResultPoint[] corners = result.getResultPoints();
        if (corners == null || corners.length < 4) {
            return new Object[3];
        }
        int[] points = new int[20];
        for (int k = 0; k < 4; k++) {
            points[11 + 2 * k] = Math.round(corners[k].getX());
            points[12 + 2 * k] = Math.round(corners[k].getY());
        }
        String text = result.getText();
        return new Object[]{text, text.getBytes(StandardCharsets.UTF_8), points};
    }
}
