/*
 * Stand-in for the OneSignal Android SDK, which no registry here serves, and for the OneSignal
 * push service's record of this device, which these machines cannot reach. Only the members
 * the app calls. The device's tags are kept in memory; the user id is made once for this
 * install and kept in SharedPreferences. Tags are answered on the main thread, later, as the
 * service answers them.
 */
package com.onesignal

import android.content.Context
import android.os.Handler
import android.os.Looper
import org.json.JSONObject
import java.util.UUID

object OneSignal {
    class OSDeviceState(val userId: String?)

    interface OSGetTagsHandler {
        fun tagsAvailable(tags: JSONObject?)
    }

    private var context: Context? = null
    private var appId: String? = null
    private val tags = JSONObject()

    fun initWithContext(context: Context) {
        this.context = context.applicationContext
    }

    fun setAppId(appId: String) {
        this.appId = appId
    }

    fun getDeviceState(): OSDeviceState? {
        val context = context ?: return null
        if (appId == null) return null
        val prefs = context.getSharedPreferences("onesignal", Context.MODE_PRIVATE)
        val userId = prefs.getString("userId", null)
            ?: UUID.randomUUID().toString().also { prefs.edit().putString("userId", it).apply() }
        return OSDeviceState(userId)
    }

    fun getTags(handler: OSGetTagsHandler) {
        val copy = JSONObject(tags.toString())
        Handler(Looper.getMainLooper()).post { handler.tagsAvailable(copy) }
    }

    /**
     * Stored at once in this stub, whereas the real SDK sends tags to the OneSignal service.
     */
    fun sendTag(key: String, value: String) {
        tags.put(key, value)
    }

    fun sendTags(keyValues: JSONObject) {
        keyValues.keys().forEach { tags.put(it, keyValues.get(it)) }
    }

    fun deleteTag(key: String) {
        tags.remove(key)
    }
}
