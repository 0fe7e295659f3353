/*
 * Hands out Retrofit service proxies built against the default base URL.
 */
package com.seldelia.app.net

object ApiClient {
    fun <T> getApi(clazz: Class<T>): T {
        return RetrofitClient.create(clazz)
    }
}
