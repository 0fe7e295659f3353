/*
 * Builds and caches one Retrofit instance per base URL, all sharing a single OkHttp client with
 * 30-second call, read and write timeouts and no automatic connection retry; create turns a
 * service interface into a proxy on that instance.
 */
package com.seldelia.app.net

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

object RetrofitClient {
    private const val CALL_TIMEOUT_SECONDS = 30L
    private const val READ_TIMEOUT_SECONDS = 30L
    private const val WRITE_TIMEOUT_SECONDS = 30L

    /**
     * Keyed by the exact base URL string; a miss builds a new instance and stores it here.
     */
    private val retrofitMap: HashMap<String, Retrofit> = HashMap()

    private val okHttpClient: OkHttpClient = OkHttpClient.Builder()
        .addInterceptor(HttpLoggingInterceptor())
        .callTimeout(CALL_TIMEOUT_SECONDS, TimeUnit.SECONDS)
        .readTimeout(READ_TIMEOUT_SECONDS, TimeUnit.SECONDS)
        .writeTimeout(WRITE_TIMEOUT_SECONDS, TimeUnit.SECONDS)
        .retryOnConnectionFailure(false)
        .build()

    private fun getRetrofit(baseUrl: String): Retrofit {
        if (retrofitMap[baseUrl] != null) {
            return retrofitMap[baseUrl]!!
        }
        val retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .client(okHttpClient)
            .build()
        retrofitMap[baseUrl] = retrofit
        return retrofit
    }

    fun <T> create(serviceClass: Class<T>, baseUrl: String = Port.BASE_URL): T {
        return getRetrofit(baseUrl).create(serviceClass)
    }
}
