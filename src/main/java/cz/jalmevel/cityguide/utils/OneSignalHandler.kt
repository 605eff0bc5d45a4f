/*
 * Keeps the user's OneSignal tags in step with the notification categories found in
 * c.settingsCategories, and reads and writes single notification flags packed four to a tag. On
 * app start, removeAllUnusedTags builds the wanted tag set, fetches the user's current tags
 * asynchronously, deletes tags outside that set, then rebuilds subscribedValueSegments and sends
 * every entry back. Flags live in tags named "notifN" whose value is a decimal number holding four
 * bits. isNotifChecked reads a flag and notifCheck writes one. Both go through
 * subscribedValueSegments, which stays null until the getTags callback runs, so until then reads
 * return false and writes do nothing.
 */
package cz.jalmevel.cityguide.utils

import com.onesignal.OneSignal
import cz.jalmevel.cityguide.c
import cz.jalmevel.cityguide.config.Notifications
import cz.jalmevel.et_kutils.lets
import org.json.JSONException
import org.json.JSONObject

object OneSignalHandler {

    //map: segment name, value
    private var subscribedValueSegments: MutableMap<String, String>? =
        null

    /**
     * Returns null for both a null map and an empty map, so callers see a single "not loaded"
     * state.
     */
    fun getSubscribedValueSegments() =
        if (subscribedValueSegments.isNullOrEmpty()) {
            null
        } else {
            subscribedValueSegments

        }


    fun handleOnAppStart() {
        // The tag set built on first launch is not used further in this method.
        var newNotifications: Notifications? = null
        var fbNotifications: Notifications? = null
        // The category lookups here use the same keys that removeAllUnusedTags and
        // removeAllUnusedTagsForFb read again below.
        if (CityguidePrefs.isFirstLaunch()) {
            val socialCategories: Map<String, String>? =
                c.settingsCategories.map.firstOrNull { it.first == "notifikace" }?.second as? Map<String, String>
            newNotifications =
                c.settingsCategories.map.firstOrNull { it.first == "notifikace_new" }?.second as? Notifications
            fbNotifications =
                c.settingsCategories.map.firstOrNull { it.first == "notifikace_fb" }?.second as? Notifications

            //tags for the new notification segments
            val catMap = getTagsForNewNotifs()

            if (socialCategories != null || newNotifications != null || catMap != null || fbNotifications != null) {
                val tagsSetToSend = mutableMapOf<String, String>()

                socialCategories?.let { tagsSetToSend.putAll(it) }
                newNotifications?.let {
                    newNotifications.pushCategoryGroups?.forEach {
                        it?.pushCategories?.forEach {
                            lets(
                                it?.id,
                                it?.name,
                                { id, name -> tagsSetToSend[id] = name })
                        }
                    }
                }
                fbNotifications?.let {
                    fbNotifications.pushCategoryGroups?.forEach {
                        it?.pushCategories?.forEach {
                            lets(
                                it?.id,
                                it?.name,
                                { id, name -> tagsSetToSend[id] = name })
                        }
                    }
                }

            }
        }

        // Runs on every start, not only the first. The tag sync finishes later, inside the getTags
        // callback.
        removeAllUnusedTags()

        removeAllUnusedTagsForFb()

        getTagsForNewNotifs()


    }

    /**
     * Example: bitIndex 6 gives segment notif1 and bitPosition 2, so the character at index 1 is
     * read. If the tag holds "5", the string is "0101" and the result is true. A missing tag or an
     * unloaded map gives false.
     */
    fun isNotifChecked(bitIndex: Int): Boolean {
        val bitPosition = bitIndex % 4
        val segmentNum = bitIndex / 4
        // Index 3 - bitPosition reads from the rightmost character, so bitPosition 0 is the least
        // significant bit of the 4-digit binary string.
        return subscribedValueSegments?.get("notif$segmentNum")?.toBinary(4)?.getOrNull(3 - bitPosition) == '1'
    }

    /**
     * Example: bitIndex 6 with value false on a notif1 value of "15" turns "1111" into "1011".
     * That is 11, so "11" is sent and stored. Nothing is sent if the segment tag is not in the map
     * yet.
     */
    fun notifCheck(bitIndex: Int, value: Boolean) {
        val bitPosition = bitIndex % 4
        val segmentNum = bitIndex / 4
        subscribedValueSegments?.get("notif$segmentNum")?.let {
            val binaryString = it.toBinary(4)
            val newUsageString =
                binaryString.replaceRange(3 - bitPosition, 3 - bitPosition + 1, if (value) "1" else "0")
            val newUsageDecInt = newUsageString.toInt(2)
            OneSignalHandler.subscribeStringSegment(
                "notif$segmentNum",
                newUsageDecInt.toString(10)
            )
        }

    }

    /**
     * Returns one null-valued entry per four-bit segment needed to cover the highest bitIndex.
     * Example: a highest bitIndex of 9 gives notif0, notif1 and notif2. It returns null when there
     * are no categories or when the chosen category has no bitIndex.
     */
    fun getTagsForNewNotifs(): HashMap<String, String?>? {
        val segmentNotifications: Notifications? =
            c.settingsCategories.map.firstOrNull { it.first == "notifikace_new2" }?.second as? Notifications

        val maxNotifIndex = segmentNotifications?.pushCategoryGroupsNew?.flatMap { it?.pushCategories ?: listOf() }?.maxByOrNull { it?.bitIndex ?: -1 }?.bitIndex


        if (maxNotifIndex != null) {
            val catMap = HashMap<String, String?>()

            // one segment per four notification bits
            for (segmentNum in 0..maxNotifIndex / 4) {
                catMap.put("notif$segmentNum", null)
            }

            return catMap

        }

        return null
    }


    /**
     * Maps the id of each category under "notifikace_fb" to "1" or "0", according to its default
     * value.
     */
    fun removeAllUnusedTagsForFb() {
        val fbNotifications: Notifications? =
            c.settingsCategories.map.firstOrNull { it.first == "notifikace_fb" }?.second as? Notifications
        val tagSetToSubscribe = mutableMapOf<String, String>()

        //load new categories tags
        fbNotifications?.pushCategoryGroups?.forEach {
            it?.pushCategories?.forEach { category ->
                category?.id?.let { id -> tagSetToSubscribe[id] = if (category.defaultValue) "1" else "0" }
            }
        }

    }




    fun removeAllUnusedTags() {
        val socialCategories: Map<String, String>? =
            c.settingsCategories.map.firstOrNull { it.first == "notifikace" }?.second as? Map<String, String>
        val newNotifications: Notifications? =
            c.settingsCategories.map.firstOrNull { it.first == "notifikace_new" }?.second as? Notifications


        //tags for the new notification segments
        val catMap = getTagsForNewNotifs()

        // Every key in this map is a tag that is allowed to remain on the user. Any other key the
        // user holds is deleted in the callback below.
        val tagSetToSubscribe = mutableMapOf<String, String>()

        //load old categories tags
        socialCategories?.forEach {
            tagSetToSubscribe[it.key] = "1"
        }

        //load new categories tags
        newNotifications?.pushCategoryGroups?.forEach {
            it?.pushCategories?.forEach { category ->
                category?.id?.let { id -> tagSetToSubscribe[id] = if (category.defaultValue) "1" else "0" }
            }
        }

        //load new notifications categories tags
        catMap?.forEach {
            // "15" is binary 1111, so each notif segment tag defaults to all four of its flags
            // switched on.
            tagSetToSubscribe[it.key] = "15"
        }


        // get all user tags
        OneSignal.getTags(object : OneSignal.OSGetTagsHandler {
            override fun tagsAvailable(tags: JSONObject?) {
                val userTagsMap = mutableMapOf<String, String>()
                if (tags != null) {
                    val keys = tags.keys()
                    if (keys != null) {
                        // A parse error stops the loop but keeps the keys read so far. The
                        // deletion and resend below then work from that partial map.
                        try {
                            while (keys.hasNext()) {
                                val key = keys.next()
                                val value = tags.getString(key)
                                userTagsMap[key] = value
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        } catch (e: ClassCastException) {
                            e.printStackTrace()
                        }

                    }
                }

                //allow only categories from the user's current list
                val tagsSetToDelete = mutableMapOf<String, String>()
                userTagsMap.forEach {
                    if (!tagSetToSubscribe.keys.contains(it.key)) {
                        tagsSetToDelete[it.key] = it.value
                    }
                }


                tagsSetToDelete.forEach {
                    OneSignal.deleteTag(it.key)
                }



                // A fresh map replaces any earlier state, so segments from a previous run do not
                // carry over.
                subscribedValueSegments =
                    mutableMapOf<String, String>()

                //update exsisting user tags

                val tagsSetToStay = mutableMapOf<String, String>()
                userTagsMap.forEach {
                    if (tagSetToSubscribe.keys.contains(it.key)) {
                        tagsSetToStay[it.key] = it.value
                    }
                }

                //update categories tags

                subscribedValueSegments?.putAll(tagSetToSubscribe)
                // Added after the defaults so that the values the user already has override the
                // default "1", "0" or "15".
                subscribedValueSegments?.putAll(tagsSetToStay)

                // Sends each tag with its own call, including the unchanged ones, so the server
                // ends up matching this map.
                subscribedValueSegments?.forEach {
                    OneSignal.sendTag(it.key, it.value)
                }


            }
        })


    }

    /**
     * Sends the tag even if putting it into the JSON object failed. The local copy is updated only
     * once the getTags callback has created the map.
     */
    fun subscribeStringSegment(key: String, value: String) {
        val dataMap = JSONObject()
        try {
            dataMap.put(key, value)
        } catch (exception: JSONException) {
            exception.printStackTrace()
        }

        OneSignal.sendTags(dataMap)
        subscribedValueSegments?.set(key, value)

        println("XXXX sendTags: $key $value")
    }
}
