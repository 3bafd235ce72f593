/*
 * Declares a Retrofit suspend call that posts a GenerateUploadUrl body to an engagement's
 * ":generateUploadUrl" path and returns an UploadUrl.
 */
package com.jaltatia.axp.client.sdk.messaging.api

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
            @Body generateUploadUrl: com.jaltatia.axp.client.sdk.messaging.model.GenerateUploadUrl
    ): Response<com.jaltatia.axp.client.sdk.messaging.model.UploadUrl>

}
