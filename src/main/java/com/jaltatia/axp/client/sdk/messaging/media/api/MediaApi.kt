/*
 * Declares suspend Retrofit calls that fetch and upload the media at media/{mediaId}, and both
 * send ttl and signature as query parameters. Each returns the raw Response, so callers check the
 * status and error body themselves.
 */
package com.jaltatia.axp.client.sdk.messaging.media.api

import com.jaltatia.axp.client.sdk.messaging.model.UploadMediaResponse
import okhttp3.MultipartBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

interface MediaApi {
    /**
     * The body is returned unparsed as ResponseBody.
     */
    @GET("media/{mediaId}")
    suspend fun getSignedMedia(
        @Path("mediaId") mediaId: String,
        @Query("ttl") ttl: Long,
        @Query("signature") signature: String,
    ): Response<ResponseBody>

    /**
     * Multipart POST, where mediaFile is sent as the single form part.
     */
    @Multipart
    @POST("media/{mediaId}")
    suspend fun uploadSignedMedia(
        @Path("mediaId") mediaId: String,
        @Query("ttl") ttl: Long,
        @Query("signature") signature: String,
        @Part mediaFile: MultipartBody.Part,
    ): Response<UploadMediaResponse>
}
