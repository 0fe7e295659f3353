/*
 * Inflates dialog_choose_lang and keeps five TextViews: tvLangSet plus tvChinese, tvEnglish,
 * tvJapan and tvKo. Each is found once by id when the binding is built, and an id absent from the
 * layout would leave its field null.
 */
package com.seldelia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import com.seldelia.app.R;

public class DialogChooseLangBinding extends LayoutBinding {
    public final TextView tvLangSet;
    public final TextView tvChinese;
    public final TextView tvEnglish;
    public final TextView tvJapan;
    public final TextView tvKo;

    private DialogChooseLangBinding(View root) {
        super(root);
        tvLangSet = root.findViewById(R.id.tv_lang_set);
        tvChinese = root.findViewById(R.id.tv_chinese);
        tvEnglish = root.findViewById(R.id.tv_english);
        tvJapan = root.findViewById(R.id.tv_japan);
        tvKo = root.findViewById(R.id.tv_ko);
    }

    /**
     * The layout is inflated with no parent, so the caller attaches the root.
     */
    public static DialogChooseLangBinding inflate(LayoutInflater inflater) {
        return new DialogChooseLangBinding(inflater.inflate(R.layout.dialog_choose_lang, null, false));
    }
}
