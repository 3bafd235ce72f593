/*
 * Decodes a Retrofit response's error body into T using a Moshi built fresh from the given
 * builder, returning null when there is no error body.
 */
package com.jaltatia.axp.client.sdk.messaging.invoker.infrastructure

import com.squareup.moshi.Moshi
import retrofit2.Response

inline fun <reified T : Any?> Response<*>.getErrorResponse(
    serializerBuilder: Moshi.Builder = Serializer.moshiBuilder,
): T? {
    val serializer = serializerBuilder.build()
    val parser = serializer.adapter(T::class.java)

    val response = errorBody()?.string()

    if (response != null) {
        return parser.fromJson(response)
    }

    return null
}
