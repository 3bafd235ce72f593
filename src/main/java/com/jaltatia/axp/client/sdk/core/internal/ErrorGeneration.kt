/*
 * Turns failed HTTP calls and runtime exceptions into AxpSdkError values. For a Retrofit response,
 * an error body of type application/problem+json is parsed, and a recognised problem becomes a
 * specific error; otherwise the status code decides. OkHttp responses use only the status code,
 * and exceptions are wrapped.
 */
package com.jaltatia.axp.client.sdk.core.internal

import com.jaltatia.axp.client.sdk.core.AxpSdkError
import com.jaltatia.axp.client.sdk.core.BadRequest
import com.jaltatia.axp.client.sdk.core.ConstraintViolation
import com.jaltatia.axp.client.sdk.core.Forbidden
import com.jaltatia.axp.client.sdk.core.InternalServerError
import com.jaltatia.axp.client.sdk.core.Unauthorized
import com.jaltatia.axp.client.sdk.core.WrappedThrowable
import com.jaltatia.axp.client.sdk.core.UnknownError
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.net.HttpURLConnection.HTTP_BAD_REQUEST
import java.net.HttpURLConnection.HTTP_FORBIDDEN
import java.net.HttpURLConnection.HTTP_INTERNAL_ERROR
import java.net.HttpURLConnection.HTTP_UNAUTHORIZED
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * Only these four codes get a dedicated error; any other code gives UnknownError.
 */
private fun getErrorBasedOnResponseCode(responseCode: Int): AxpSdkError =
        when (responseCode) {
            HTTP_BAD_REQUEST -> BadRequest
            HTTP_UNAUTHORIZED -> Unauthorized
            HTTP_FORBIDDEN -> Forbidden
            HTTP_INTERNAL_ERROR -> InternalServerError
            else -> UnknownError
        }

private val <T> Response<T>.parsedProblemJson: ProblemJsonData?
        get() = errorBody()?.asProblemJsonData

private val ResponseBody.asProblemJsonData: ProblemJsonData?
        get() = try {
            // Parameters such as charset are ignored in the comparison, and a missing content type
            // never matches.
            if (problemJsonMediaType.matches(contentType())) {
                try {
                    // Any failure reading or parsing the body gives null, so the caller falls back
                    // to the status code.
                    moshi.adapter(ProblemJsonData::class.java).fromJson(string())
                } catch (e: Exception) {
                    // any parsing failure yields no problem data
                    null
                }
            } else {
                null
            }
        } catch (e: RuntimeException) {
            null
        }

private fun MediaType.matches(other: MediaType?) =
        type == other?.type && subtype == other?.subtype

private val problemJsonMediaType: MediaType = "application/problem+json".toMediaType()

private val moshi: Moshi = Moshi.Builder()
    .add(KotlinJsonAdapterFactory())
    .build()

private val ProblemJsonData.asAxpSdkError: AxpSdkError?
        get() = when {

    // Only this exact title is recognised; duplicate violation summaries collapse into one set
    // entry.
    title == "Constraint Violation" -> ConstraintViolation(violations.map { it.summary }.toSet())

    else -> null // this is essentially an "I didn't recognize this error" constant
}

/**
 * Field "age" with message "must be positive" gives "age - must be positive"; with no field only
 * the message remains.
 */
private val Violation.summary
        get() = field?.let { "$it - $message" } ?: message

val RuntimeException.asSdkError: AxpSdkError
        get() = WrappedThrowable(this)

/**
 * Problem JSON wins over the status code when it maps to an error.
 */
val <T> Response<T>.asSdkError: AxpSdkError
        get() = parsedProblemJson?.asAxpSdkError
                ?: getErrorBasedOnResponseCode(this.code())

val okhttp3.Response.asSdkError: AxpSdkError
        get() = getErrorBasedOnResponseCode(this.code)

fun aggregateErrors(vararg errors: AxpSdkError): AxpSdkError = AggregatedError(errors.toList())
