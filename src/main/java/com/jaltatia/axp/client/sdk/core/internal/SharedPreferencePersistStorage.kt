/*
 * Stores strings and string sets in an Android SharedPreferences file named axp_sdk_cache,
 * reaching every Android type through reflection, with the context passed in as Any. The init
 * block loads the classes, opens the preferences in private mode and caches the getter and putter
 * Method handles. Reads call the cached getters directly on the preferences object. Each write or
 * removal opens a new editor, stages one change and calls apply on it.
 */
package com.jaltatia.axp.client.sdk.core.internal

import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

/**
 * SharedPreferencePersistStorage is the implementation of PersistentStorage. This class is used to
 * store values into a SharedPreferences using reflection.
 *
 * @property putString to store string values
 * @property getString to retrieve string values
 */

internal class SharedPreferencePersistStorage constructor (context: Any): PersistentStorage {
    companion object {
        private const val SHARED_PREFERENCES_CLASS = "android.content.SharedPreferences"
        private const val CONTEXT_CLASS = "android.content.Context"

        private const val PUT_STRING_METHOD = "putString"
        private const val GET_STRING_METHOD = "getString"
        private const val PUT_STRING_SET_METHOD = "putStringSet"
        private const val GET_STRING_SET_METHOD = "getStringSet"

        private const val EDIT_METHOD = "edit"
        private const val APPLY_METHOD = "apply"
    }
    private val sharedPreferencesClass: Class<*>
    private val editorClass: Class<*>
    /**
     * Lazy, so the Context class is loaded on first use inside init, where a
     * ClassNotFoundException is caught by the handlers below.
     */
    private val contextClass by lazy {
        Class.forName(CONTEXT_CLASS)
    }

    private val sharedPreferences: Any
    private val putStringMethod: Method
    private val getStringMethod: Method
    private val putStringSetMethod: Method
    private val getStringSetMethod: Method

    init {
        try {
            sharedPreferencesClass = Class.forName(SHARED_PREFERENCES_CLASS)
            // Reflection names nested classes with '$', so this loads SharedPreferences.Editor.
            editorClass = Class.forName("$SHARED_PREFERENCES_CLASS\$Editor")

            val getSharedPreferencesMethod = contextClass.getMethod(
                "getSharedPreferences",
                String::class.java,
                Int::class.java)
            // MODE_PRIVATE is a static field, so it is read with get(null) and its value is taken
            // from the platform instead of being written here.
            val modePrivateField = contextClass.getDeclaredField("MODE_PRIVATE")
            val modePrivateValue = modePrivateField.get(null) as Int
            val prefName = "axp_sdk_cache"
            // The !! throws NullPointerException if getSharedPreferences returns null.
            sharedPreferences = getSharedPreferencesMethod.invoke(context, prefName, modePrivateValue)!!

            putStringMethod = editorClass.getMethod(PUT_STRING_METHOD,
                String::class.java, String::class.java)
            getStringMethod = sharedPreferencesClass.getMethod(
                GET_STRING_METHOD,
                String::class.java, String::class.java
            )
            putStringSetMethod = editorClass.getMethod(
                PUT_STRING_SET_METHOD,
                String::class.java, Set::class.java
            )
            getStringSetMethod = sharedPreferencesClass.getMethod(
                GET_STRING_SET_METHOD,
                String::class.java, Set::class.java
            )

        } catch (e: ClassNotFoundException) {
            // Each handled lookup failure is rethrown unchecked with its cause, so construction
            // fails and no partly initialised instance is returned.
            throw RuntimeException("Failed to find class for name", e)
        } catch (e: NoSuchMethodException) {
            throw RuntimeException("Failed to get method", e)
        } catch (e: InvocationTargetException) {
            throw RuntimeException("Failed to invoke method", e)
        }
    }


    override fun putString(key: String, value: String): Boolean {
        // edit() is looked up again on every call and gives a fresh editor. One value is staged,
        // and apply() writes it asynchronously, so true comes back without waiting for the disk
        // write.
        val editor = sharedPreferencesClass.getMethod(EDIT_METHOD).invoke(sharedPreferences)!!
        putStringMethod.invoke(editor, key, value)
        editor.javaClass.getMethod(APPLY_METHOD).invoke(editor)
        return true
    }

    override fun getString(key: String): String? {
        // Passing null as the default makes an absent key return null.
        return getStringMethod.invoke(sharedPreferences, key, null) as? String
    }

    override fun putStringSet(key: String, value: Set<String>): Boolean {
        val editor = sharedPreferencesClass.getMethod(EDIT_METHOD).invoke(sharedPreferences)!!
        putStringSetMethod.invoke(editor, key, value)
        editor.javaClass.getMethod(APPLY_METHOD).invoke(editor)
        return true
    }

    override fun getStringSet(key: String): Set<String>? {
        // The cast checks only that the result is a Set, not the element types.
        val res = getStringSetMethod.invoke(sharedPreferences, key, null) as? Set<String>
        return res
    }

    override fun remove(key: String) {
        val editor = sharedPreferencesClass.getMethod(EDIT_METHOD).invoke(sharedPreferences)!!
        // Like apply, remove is resolved on the editor's runtime class, not on the Editor
        // interface.
        editor.javaClass.getMethod("remove",
            String::class.java).invoke(editor, key)
        editor.javaClass.getMethod(APPLY_METHOD).invoke(editor)
    }
}
