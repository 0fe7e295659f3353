// Stand-in for android-gif-drawable's view (pl.droidsonroids.gif.GifImageView): the real one needs
// Android native code that fails on the JVM, so this is a plain ImageView (a GIF shows as a still image).
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {
    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
