/*
 * Declares one Retrofit suspend call that asks the server for an upload URL for an engagement, as
 * described by the GenerateUploadUrl body. Non-2xx replies come back in the Response rather than
 * as exceptions.
 */
package com.jaltatia.axp.client.sdk.openapi.api

import com.jaltatia.axp.client.sdk.messaging.model.GenerateUploadUrl
import com.jaltatia.axp.client.sdk.messaging.model.UploadUrl
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

interface PresignedURLApi {
  @POST("{integrationType}/{integrationId}/engagements/{engagementId}:generateUploadUrl")
  suspend fun generateUploadUrl(
    @Path("integrationType") integrationType: String,
    @Path("integrationId") integrationId: String,
    @Path("engagementId") engagementId: String,
    @Body generateUploadUrl: GenerateUploadUrl
  ): Response<UploadUrl>
}
