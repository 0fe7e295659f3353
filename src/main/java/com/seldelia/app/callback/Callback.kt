package com.seldelia.app.callback

/**
 * 任务结束后的回调
 */
interface Callback {
    /**
     * 成功
     */
    fun onSuccess(data: Any?)

    /**
     * 失败
     */
    fun onFailure(msg: String)

    /**
     * 错误
     */
    fun onError()

    /**
     * 完毕
     */
    fun onComplete()
}
