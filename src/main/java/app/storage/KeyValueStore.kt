/*
 * A thin wrapper over SharedPreferences. Reads return the given default, or null, when the key is
 * absent. Writes use apply(), so they reach memory at once and disk in the background.
 */
package app.storage

import android.content.Context
import android.content.SharedPreferences
import com.core.base.application.App

/** Values kept in the SharedPreferences of one name. */
class KeyValueStore(private val prefs: SharedPreferences) {
    fun getBoolean(key: String, default: Boolean) = prefs.getBoolean(key, default)

    fun putBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    fun getString(key: String): String? = prefs.getString(key, null)

    fun putString(key: String, value: String?) = prefs.edit().putString(key, value).apply()

    companion object {
        fun of(name: String) = KeyValueStore(App.getContext().getSharedPreferences(name, Context.MODE_PRIVATE))
    }
}
