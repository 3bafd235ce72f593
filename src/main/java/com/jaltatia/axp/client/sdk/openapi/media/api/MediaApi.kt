/*
 * Declares suspend Retrofit calls that download or upload media by id, each signed with ttl and
 * signature query parameters. Both return the full Response, so callers must check the HTTP status
 * themselves.
 */
package com.jaltatia.axp.client.sdk.openapi.media.api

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
   * The raw ResponseBody must be closed or fully read to free the connection.
   */
  @GET("media/{mediaId}")
  suspend fun getSignedMedia(
    @Path("mediaId") mediaId: String,
    @Query("ttl") ttl: Long,
    @Query("signature") signature: String
  ): Response<ResponseBody>

  @POST("media/{mediaId}")
  @Multipart
  suspend fun uploadSignedMedia(
    @Path("mediaId") mediaId: String,
    @Query("ttl") ttl: Long,
    @Query("signature") signature: String,
    @Part mediaFile: MultipartBody.Part
  ): Response<UploadMediaResponse>
}
