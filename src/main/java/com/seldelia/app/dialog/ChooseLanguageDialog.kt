/*
 * Offers four languages. The title is written in the language matching currentLang, and tapping a
 * row passes that language's code to onSelect with the dialog as receiver, leaving dismissal to
 * the callback.
 */
package com.seldelia.app.dialog

import android.content.Context
import com.seldelia.app.bean.LanguageType
import com.seldelia.app.databinding.DialogChooseLangBinding

class ChooseLanguageDialog(context: Context, private val currentLang: String, private val onSelect: ChooseLanguageDialog.(String) -> Unit) : BaseDialog<DialogChooseLangBinding>(context) {

    override fun initView() {
        // Each branch sets the title in its own language; a currentLang matching none of the four
        // leaves the layout's title unchanged.
        when (currentLang) {
            LanguageType.CHINESE.language -> {
                bind.tvLangSet.text = "语言设置"
            }

            LanguageType.ENGLISH.language -> {
                bind.tvLangSet.text = "Language settings"
            }

            LanguageType.JAPANESE.language -> {
                bind.tvLangSet.text = "言語の設定"
            }

            LanguageType.KOREAN.language -> {
                bind.tvLangSet.text = "언어 설정"
            }
        }

        bind.tvChinese.setOnClickListener {
            onSelect.invoke(this, LanguageType.CHINESE.language)
        }

        bind.tvEnglish.setOnClickListener {
            onSelect.invoke(this, LanguageType.ENGLISH.language)
        }

        bind.tvJapan.setOnClickListener {
            onSelect.invoke(this, LanguageType.JAPANESE.language)
        }

        bind.tvKo.setOnClickListener {
            onSelect.invoke(this, LanguageType.KOREAN.language)
        }
    }

    override fun initData() {

    }
}
