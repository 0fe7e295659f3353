/*
 * Builds a link card from the URL, title, thumbnail and description, then opens the UMeng share
 * panel on the given activity, offering only the two WEIXIN targets and reporting results to the
 * caller's listener.
 */
package com.seldelia.app.util

import android.app.Activity
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb

object ShareUtil {
    fun shareWeb(
        context: Activity,
        url: String,
        title: String?,
        umImage: UMImage,
        description: String?,
        shareCallBack: UMShareListener
    ) {
        val web = UMWeb(url)
        web.setTitle(title) //标题
        web.setThumb(umImage) //缩略图
        web.setDescription(description) //描述
        ShareAction(context).withMedia(web)
            .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
            .setCallback(shareCallBack).open()
    }
}
