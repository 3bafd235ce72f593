/*
 * Builds a User-Agent string from the Android app label, device model and OS release. Every value
 * is read through reflection, so the code compiles without Android classes. getUserAgentString
 * first checks that context is an Android Context. The string template then triggers the lazy
 * properties, which go from Context to PackageManager to the label and read static Build fields.
 * Any reflective or runtime failure collapses to CLIENT_SDK_USER_AGENT alone.
 */
package com.jaltatia.axp.client.sdk.core.internal

import com.jaltatia.axp.client.sdk.util.exceptionSummary
import org.slf4j.LoggerFactory

/**
 * Generates the "User-Agent" header value based on Android device specific metadata accessed using Java
 * reflection based on specified Android {@link Context} object.
 */
internal class AndroidUserAgentGenerator(val context: Any) {

    private val log = LoggerFactory.getLogger("UserAgent")

    fun getUserAgentString(): String {
        // require runs first, so a value that is not a Context throws IllegalArgumentException,
        // which the RuntimeException branch turns into the plain fallback. On success the result
        // looks like "Label (ModelX; Android 14) " followed by CLIENT_SDK_USER_AGENT.
        return try {
            // using Java reflection to avoid requiring Android dependencies
            require(contextClass.isAssignableFrom(context.javaClass)) {
                "Value of APPLICATION_CONTEXT config must be an Android Context."
            }

            "$applicationName ($model; Android $androidRelease) $CLIENT_SDK_USER_AGENT"
        } catch (e: ReflectiveOperationException) {
            // Covers ClassNotFoundException when the Android classes are absent, and
            // InvocationTargetException thrown by the invoked getters.
            log.warn("Reflection exception: {}", e.exceptionSummary)
            null
        } catch (e: RuntimeException) {
            // Covers the failed require, failed casts, and a null static field cast to String.
            log.warn("Reflection exception: {}", e.exceptionSummary)
            null
        } ?: CLIENT_SDK_USER_AGENT
    }

    // android.content.Context
    private val contextClass: Class<*> by lazy {
        // A lazy initializer that throws is not cached, so a later call to getUserAgentString
        // retries the reflection instead of reusing the failure.
        Class.forName("android.content.Context")
    }
    // android.content.Context#getApplicationInfo()
    private val applicationInfo: Any by lazy {
        contextClass.getMethod("getApplicationInfo").invoke(context)
    }

    // android.content.pm.ApplicationInfo
    private val applicationInfoClass: Class<*> by lazy {
        Class.forName("android.content.pm.ApplicationInfo")
    }
    // android.content.Context#getPackageManager()
    private val packageManager: Any by lazy {
        contextClass.getMethod("getPackageManager").invoke(context)
    }
    // android.content.pm.PackageManager
    private val packageManagerClass: Class<*> by lazy {
        Class.forName("android.content.pm.PackageManager")
    }
    // android.content.pm.PackageManager#getApplicationLabel(ApplicationInfo)
    private val applicationLabel: CharSequence by lazy {
        // getApplicationLabel is looked up with the ApplicationInfo class as its parameter type,
        // and its result is cast to CharSequence.
        packageManagerClass.getMethod("getApplicationLabel", applicationInfoClass).invoke(packageManager, applicationInfo) as CharSequence
    }
    private val applicationName: String by lazy {
        applicationLabel.toString()
    }
    // android.os.Build
    private val buildClass: Class<*> by lazy {
        Class.forName("android.os.Build")
    }
    // android.os.Build#MODEL (static String)
    private val model: String by lazy {
        buildClass.getField("MODEL").get(null) as String
    }
    // android.os.Build$VERSION
    private val buildVersionClass: Class<*> by lazy {
        Class.forName("android.os.Build\$VERSION")
    }
    // android.os.Build$VERSION#RELEASE (static String)
    private val androidRelease: String by lazy {
        buildVersionClass.getField("RELEASE").get(null) as String
    }
}
