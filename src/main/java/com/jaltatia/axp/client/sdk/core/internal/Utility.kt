/*
 * Internal helpers that run suspend operations and report their results to callbacks, turn
 * Retrofit responses into success or failure results, check SDK start parameters, and map
 * messaging-model types onto core types. A response becomes a result through asAxpResult, which
 * uses asSuccessResult for a body and the shared Moshi instance to read 404 error bodies.
 * validateSdkParams relies on isValidId and isOptionalMappedData and throws at the first bad value
 * it meets, so a config with several faults reports only one.
 */
package com.jaltatia.axp.client.sdk.core.internal

import com.jaltatia.axp.client.sdk.core.AxpFailureResult
import com.jaltatia.axp.client.sdk.core.AxpResult
import com.jaltatia.axp.client.sdk.core.AxpSuccessResult
import com.jaltatia.axp.client.sdk.core.DialogStatus
import com.jaltatia.axp.client.sdk.core.EngagementNotFound
import com.jaltatia.axp.client.sdk.core.InvalidConfigParameterException
import com.jaltatia.axp.client.sdk.core.MissingResponseBody
import com.jaltatia.axp.client.sdk.core.Participant
import com.jaltatia.axp.client.sdk.core.ParticipantType
import com.jaltatia.axp.client.sdk.core.ResponseHandler
import com.jaltatia.axp.client.sdk.core.SdkConfigKey
import com.jaltatia.axp.client.sdk.core.SdkConfigKey.DISPLAY_NAME
import com.jaltatia.axp.client.sdk.core.SdkConfigKey.HTTP_LOG_LEVEL
import com.jaltatia.axp.client.sdk.core.SdkConfigKey.IDLE_SHUTDOWN_GRACE_TIMEOUT
import com.jaltatia.axp.client.sdk.core.SdkConfigKey.IDLE_TIMEOUT
import com.jaltatia.axp.client.sdk.core.SdkConfigKey.PUSH_CONFIG_ID
import com.jaltatia.axp.client.sdk.core.SdkConfigKey.RECONNECTION_TIMEOUT
import com.jaltatia.axp.client.sdk.core.SdkConfigKey.SESSION_PARAMETERS
import com.jaltatia.axp.client.sdk.core.SdkConfigKey.SESSION_RESYNC_TIME
import com.jaltatia.axp.client.sdk.core.SessionNotFound
import com.jaltatia.axp.client.sdk.messaging.model.DialogStatus as ExternalDialogStatus
import com.jaltatia.axp.client.sdk.messaging.model.NotificationParams
import com.jaltatia.axp.client.sdk.messaging.model.Participant as ExternalParticipant
import com.jaltatia.axp.client.sdk.messaging.model.ParticipantType as ExternalParticipantType
import com.jaltatia.axp.client.sdk.util.HttpLogLevel
import com.squareup.moshi.Moshi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import retrofit2.Response

/**
 * Built once when the file is loaded and reused for every 404 error body, so no Moshi instance is
 * built per response.
 */
private val MOSHI = Moshi.Builder().build()

internal fun <T> CoroutineScope.handleAsyncOperationWithCallback(
    responseHandler: ResponseHandler<T>,
    operation: suspend CoroutineScope.() -> AxpResult<T>
) {
    // The function returns as soon as the coroutine is launched; the handler is called later from
    // inside that coroutine, in the receiver scope's context.
    launch {
        when (val result = operation()) {
            is AxpSuccessResult -> responseHandler.onSuccess(result.value)
            is AxpFailureResult -> responseHandler.onFailure(result.error)
        }
    }
}

/**
 * A 2xx response with a body becomes a success; a 2xx response with no body, such as a 204, fails
 * with MissingResponseBody; a 404 is checked for a known detail message; any other status becomes
 * asSdkError.
 */
internal val <T> Response<T>.asAxpResult: AxpResult<T>
    get() = when {
        isSuccessful -> {
            body()
                ?.asSuccessResult
                ?: AxpFailureResult(MissingResponseBody)
        }
        code() == 404 -> {
            // OkHttp's string() reads the body stream to its end and closes it, so the error body
            // can be read only this once.
            val errorBodyString = errorBody()?.string()

            val errorBodyAdapter = MOSHI.adapter(ErrorResponse::class.java)
            // A body that is not JSON, such as a gateway's HTML page, reads as no error response.
            val errorResponse = errorBodyString
                ?.takeIf(String::isNotEmpty)
                ?.let { try { errorBodyAdapter.fromJson(it) } catch (e: Exception) { null } }

            when {
                // The nullable equals is false when detail is null, so an empty, unparsable or
                // detail-less 404 body falls through to asSdkError. Case is ignored, so a detail
                // of "SESSION NOT FOUND" still maps to SessionNotFound.
                errorResponse?.detail
                    .equals("Session not found", ignoreCase = true) -> AxpFailureResult(
                    SessionNotFound
                )
                errorResponse?.detail
                    .equals("Engagement not found", ignoreCase = true) -> AxpFailureResult(
                    EngagementNotFound
                )
                else -> AxpFailureResult(asSdkError)
            }
        }
        else -> AxpFailureResult(asSdkError)
    }

/**
 * The non-null bound on T means a null body can't reach this; asAxpResult keeps null out with a
 * safe call.
 */
internal val <T : Any> T.asSuccessResult: AxpSuccessResult<T>
    get() = AxpSuccessResult(this)

/**
 * Requires exactly 8-4-4-4-12 hex digits of either case, with hyphens, anchored at both ends, so
 * braces or a missing hyphen fail the match. Version and variant digits are not checked.
 */
private val uuidRegex = Regex("^[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}$")

internal fun String.isValidId(): Boolean = uuidRegex.matches(this)

// region mapped data validation utils

internal fun Map<String, String>.isOptionalMappedData(
    maxPairs: Int,
    maxKeyLength: Int,
    maxValueLength: Int
): Boolean {
    // The pair count is checked before any entry. An empty map passes, because all on no entries
    // is true.
    if (size > maxPairs) return false

    return all { (key, value) ->
        isValidKey(key, maxKeyLength) && isValidValue(value, maxValueLength)
    }
}

private fun isValidKey(key: String, maxKeyLength: Int): Boolean {
    // Length counts UTF-16 units, so a character outside the Basic Multilingual Plane counts as
    // two toward the limit.
    return key.length <= maxKeyLength
}

private fun isValidValue(value: String, maxValueLength: Int): Boolean {
    return value.length <= maxValueLength
}

// endregion

internal fun validateSdkParams(
    hostName: String,
    integrationId: String,
    sdkConfigMap: Map<SdkConfigKey, Any>?
) {
    // require throws IllegalArgumentException, and both checks run before any config entry is
    // looked at.
    require(hostName.isNotBlank()) { "Hostname must not be blank" }
    require(integrationId.isValidId()) { "Integration ID must be a valid UUID" }

    // A null map skips every check. An absent key, or a key mapped to null, is skipped by the safe
    // call.
    sdkConfigMap?.run {
        get(RECONNECTION_TIMEOUT)?.also { value ->
            if (value !is Int) {
                // Only a boxed Int passes; a Long such as 300L fails the type check even when its
                // value is in range. Both bounds are inclusive: 120 and 900 pass, 119 fails.
                throw InvalidConfigParameterException(RECONNECTION_TIMEOUT, value, "Expected type: Int")
            } else if (value !in 120..900) {
                throw InvalidConfigParameterException(
                    RECONNECTION_TIMEOUT,
                    value,
                    "Expected value between 120 and 900 seconds"
                )
            }
        }
        get(IDLE_TIMEOUT)?.also { value ->
            if (value !is Int) {
                throw InvalidConfigParameterException(IDLE_TIMEOUT, value, "Expected type: Int")
            } else if (value != 0 && value !in 300..3300) {
                throw InvalidConfigParameterException(
                    IDLE_TIMEOUT,
                    value,
                    "Expected value between 300 and 3300 seconds"
                )
            }
        }
        get(IDLE_SHUTDOWN_GRACE_TIMEOUT)?.also { value ->
            if (value !is Int) {
                throw InvalidConfigParameterException(
                    IDLE_SHUTDOWN_GRACE_TIMEOUT,
                    value,
                    "Expected type: Int"
                )
            } else if (value !in 30..300) {
                throw InvalidConfigParameterException(
                    IDLE_SHUTDOWN_GRACE_TIMEOUT,
                    value,
                    "Expected value between 30 and 300 seconds"
                )
            }
        }
        get(SESSION_RESYNC_TIME)?.also { value ->
            if (value !is Int) {
                throw InvalidConfigParameterException(SESSION_RESYNC_TIME, value, "Expected type: Int")
            } else if (value !in 60..300) {
                throw InvalidConfigParameterException(
                    SESSION_RESYNC_TIME,
                    value,
                    "Expected value between 60 and 300 seconds"
                )
            }
        }

        get(PUSH_CONFIG_ID)?.also { value ->
            if (value !is String) {
                throw InvalidConfigParameterException(PUSH_CONFIG_ID, value, "Expected type: String")
            } else if (!value.isValidId()) {
                throw InvalidConfigParameterException(
                    PUSH_CONFIG_ID,
                    value,
                    "Expected a valid UUID"
                )
            }
        }
        get(HTTP_LOG_LEVEL)?.also { value ->
            if (value !is HttpLogLevel) {
                throw InvalidConfigParameterException(HTTP_LOG_LEVEL, value, "Expected type: HttpLogLevel")
            }
        }
        getStringConfig(DISPLAY_NAME)?.also { value ->
            if (value.isBlank()) {
                throw InvalidConfigParameterException(
                    DISPLAY_NAME,
                    value,
                    "Display name should not be blank"
                )
            } else if (value.length > 70) {
                throw InvalidConfigParameterException(
                    DISPLAY_NAME,
                    value,
                    "Display name should not be more than 70 characters"
                )
            }
        }
        get(SESSION_PARAMETERS)?.also { value ->
            val sessionParameters =
                (value as? Map<*, *>)?.entries
                    ?.fold(LinkedHashMap<String, String>()) { acc, (k, v) ->
                        val key = k as? String ?: throw InvalidConfigParameterException(
                            SESSION_PARAMETERS,
                            value,
                            "Expected type: Map<String,String>"
                        )
                        val entryValue = v as? String ?: throw InvalidConfigParameterException(
                            SESSION_PARAMETERS,
                            value,
                            "Expected type: Map<String,String>"
                        )
                        acc[key] = entryValue
                        acc
                    } ?: throw InvalidConfigParameterException(
                    SESSION_PARAMETERS,
                    value,
                    "Expected type: Map<String,String>"
                )

            // Limits: at most 20 pairs, keys up to 64 characters, values up to 256, each bound
            // inclusive.
            val allowedSize = 20
            val keyMaxLength = 64
            val valueMaxLength = 256

            if (!sessionParameters.isOptionalMappedData(allowedSize, keyMaxLength, valueMaxLength)) {
                // This exception carries the converted map rather than the raw config value.
                throw InvalidConfigParameterException(
                    SESSION_PARAMETERS,
                    sessionParameters,
                    "SessionParameters should be object of type {key: string ($keyMaxLength max length) -> value: string ($valueMaxLength max length)} with maximum $allowedSize records"
                )
            }
        }
    }
}

// region external model mapping

internal fun ExternalParticipant.asCoreParticipant(): Participant =
    ParticipantImpl(
        participantId = participantId,
        participantType = participantType.asParticipantType,
        displayName = displayName.orEmpty()
    )

/**
 * The when has no else branch, so a constant added to the external type stops compilation here
 * until it is mapped.
 */
internal val ExternalDialogStatus.asDialogStatus: DialogStatus
    get() = when (this) {
        ExternalDialogStatus.ACTIVE -> DialogStatus.ACTIVE
        ExternalDialogStatus.PENDING -> DialogStatus.PENDING
        ExternalDialogStatus.TERMINATED -> DialogStatus.TERMINATED
        ExternalDialogStatus.TERMINATING -> DialogStatus.TERMINATING
    }

/**
 * The when has no else branch, so every external participant type must be mapped here for this to
 * compile.
 */
internal val ExternalParticipantType.asParticipantType: ParticipantType
    get() = when (this) {
        ExternalParticipantType.CUSTOMER -> ParticipantType.CUSTOMER
        ExternalParticipantType.AGENT -> ParticipantType.AGENT
        ExternalParticipantType.SUPERVISOR -> ParticipantType.SUPERVISOR
        ExternalParticipantType.BOT -> ParticipantType.BOT
        ExternalParticipantType.SYSTEM -> ParticipantType.SYSTEM
    }

/**
 * Wraps the receiver as the push config ID of a notification request body without checking its
 * format.
 */
internal val String.asNotificationParamsBody: NotificationParams
    get() = NotificationParams(pushConfigId = this)

// endregion
