/*
 * Declares Retrofit suspend calls that each take their full request address through @Url and
 * return the raw response body as a String, leaving parsing to the callers. Form-encoded POSTs
 * send their map entries as form fields, while the two bodyless POSTs send only the URL.
 */
package com.seldelia.app.api

import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

interface SeldeliaApi {
    /**
     * The app code is appended to the given URL as the appcode query parameter.
     */
    @GET
    suspend fun checkVersion(@Url url: String, @Query("appcode") appCode: String): String

    @FormUrlEncoded
    @POST
    suspend fun sendAdvStartTime(@Url url: String, @FieldMap map: Map<String, String>): String

    @FormUrlEncoded
    @POST
    suspend fun sendAdvEndTime(@Url url: String, @FieldMap params: Map<String, String>): String

    @FormUrlEncoded
    @POST
    suspend fun sendSecondAdvStartTime(@Url url: String,@FieldMap params: Map<String, String>): String

    @FormUrlEncoded
    @POST
    suspend fun sendSecondAdvEndTime(@Url url: String,@FieldMap map: Map<String, String>): String

    @FormUrlEncoded
    @POST
    suspend fun enterBlackAndWhite(@Url url: String, @FieldMap map: Map<String, String>): String

    @FormUrlEncoded
    @POST
    suspend fun sendBigPic(@Url url: String, @FieldMap  map: Map<String,String>): String

    @FormUrlEncoded
    @POST
    suspend fun sendRandNum(@Url url: String, @FieldMap  map: Map<String,String>): String

    @FormUrlEncoded
    @POST
    suspend fun confirmResult(@Url url: String,@FieldMap map: Map<String, String>): String


    @POST
    suspend fun getAdv(@Url url: String): String

    @POST
    suspend fun getUsbCodeData(@Url url: String): String

    @GET
    suspend fun getNoTagResponse(@Url subUrl: String): String

    @FormUrlEncoded
    @POST
    suspend fun getLocationFromBaidu(@Url url: String,@FieldMap params: Map<String, String>): String

    @FormUrlEncoded
    @POST
    suspend fun decodeQrOnline(@Url url: String,@FieldMap bean: Map<String, String>): String

    @FormUrlEncoded
    @POST
    suspend fun decodeLBOnline(@Url url: String,@FieldMap bean: Map<String, String>): String
}
