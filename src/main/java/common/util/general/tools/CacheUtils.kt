/*
 * Stores lists as Gson JSON strings in the cache key-value store.
 */
package common.util.general.tools

import app.storage.KeyValueStore
import com.google.gson.Gson

/** Lists kept as JSON across restarts. */
class CacheUtils private constructor() {
    /**
     * getInstance builds a new object each call, but all instances share the same store.
     */
    private val store = KeyValueStore.of("cache")

    @Suppress("UNCHECKED_CAST")
    fun <T> getList(key: String): MutableList<T> =
        store.getString(key)?.let { Gson().fromJson(it, ArrayList::class.java) as MutableList<T> } ?: ArrayList()

    fun <T> putList(key: String, list: List<T>) = store.putString(key, Gson().toJson(list))

    companion object {
        fun getInstance() = CacheUtils()
    }
}
