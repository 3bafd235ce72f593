package com.jaltatia.axp.client.sdk.core.api

import com.jaltatia.axp.client.sdk.messaging.model.GenerateUploadUrl
import com.jaltatia.axp.client.sdk.messaging.model.UploadUrl
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * PresignedURLApi
 */
interface PresignedURLApi {

    /**
     * Generate an upload URL
     * Request a presigned URL used to directly upload a file to storage.
     *
     * @param integrationType Unique identifier for application interface type
     * @param integrationId Unique identifier of the client application
     * @param engagementId Unique identifier of the engagement
     * @param generateUploadUrl
     * @return [UploadUrl]
     */
    @POST("{integrationType}/{integrationId}/engagements/{engagementId}:generateUploadUrl")
    suspend fun generateUploadUrl(@Path("integrationType") integrationType: kotlin.String, @Path("integrationId") integrationId: kotlin.String, @Path("engagementId") engagementId: kotlin.String, @Body generateUploadUrl: GenerateUploadUrl): Response<UploadUrl>

}
