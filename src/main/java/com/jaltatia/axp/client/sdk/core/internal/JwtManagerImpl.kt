/*
 * Caches one JwtData and fetches a new one only when the cache is null or expired, under a mutex
 * so concurrent callers share a single fetch. getToken goes through getData. A JwtDataProvider
 * supplies parsed data directly, while any other JwtProvider supplies a string that parseJwtString
 * turns into data. An IOException or RuntimeException from a provider or from parsing is logged
 * and gives null, leaving the cached value as it was.
 */
package com.jaltatia.axp.client.sdk.core.internal

import com.jaltatia.axp.client.sdk.core.JwtProvider
import java.io.IOException
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class JwtManagerImpl(
    private val jwtProvider: JwtProvider
) : JwtManager {
    private val log: Logger = LoggerFactory.getLogger("JwtManager")
    private val mutex = Mutex()

    internal var jwtData: JwtData? = null

    /**
     * Retrieve the JWT data
     */
    suspend fun getData(): JwtData? = mutex.withLock {
        if (needsNewToken(jwtData)) {
            if (jwtProvider is JwtDataProvider) {
                log.debug("Requesting JWT data from application")
                jwtData = try {
                    // A null result is cached, so the next call fetches again.
                    jwtProvider.fetchJwtData()
                } catch (ioe: IOException) {
                    log.warn("JwtDataProvider failed:", ioe)
                    return@withLock null
                } catch (re: RuntimeException) {
                    log.warn("JwtDataProvider failed:", re)
                    return@withLock null
                }
            } else {
                log.debug("Requesting JWT from application")
                val jwt = try {
                    // A null token returns null without touching the cached value.
                    jwtProvider.fetchJwt() ?: return@withLock null
                } catch (ioe: IOException) {
                    log.warn("JwtProvider failed:", ioe)
                    return@withLock null
                } catch (re: RuntimeException) {
                    log.warn("JwtProvider failed:", re)
                    return@withLock null
                }
                // Covers parse failures such as a token without a payload segment or a missing
                // payload field.
                jwtData = try {
                    // A null parse result is stored and causes another fetch on the next call.
                    parseJwtString(jwt)
                } catch (re: RuntimeException) {
                    log.warn("Failed to parse provided JWT:", re)
                    return@withLock null
                }
            }
        }
        jwtData
    }

    override suspend fun getToken(): String? =
        getData()?.token

    private fun needsNewToken(jwtData: JwtData?): Boolean {
        return when {
            jwtData == null -> {
                log.info("No current JWT").run { true }
            }
            // Expiry is checked against the current clock on every call, so a cached token turns
            // stale once its exp instant is in the past.
            jwtData.isExpired -> {
                log.info("Current JWT is expired").run { true }
            }
            else -> false
        }
    }
}
