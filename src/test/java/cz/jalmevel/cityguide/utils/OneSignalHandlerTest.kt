/*
 * Drives OneSignalHandler against OneSignal's in-memory tag store. It seeds device tags and checks
 * that nothing loads before the start sync. It then checks that handleOnAppStart rewrites the tags
 * from the config's push categories and caches them, and that indexed notifications read and flip
 * bits in numeric notifN tags. deviceTags reads the store back by draining the main looper, where
 * OneSignal answers.
 */
package cz.jalmevel.cityguide.utils

import android.os.Looper
import com.onesignal.OneSignal
import cz.jalmevel.cityguide.c
import cz.jalmevel.cityguide.config.Config
import cz.jalmevel.cityguide.config.Notifications
import cz.jalmevel.cityguide.config.Notifications.PushCategory
import cz.jalmevel.cityguide.config.Notifications.PushCategoryGroup
import cz.jalmevel.cityguide.config.SettingsCategories
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OneSignalHandlerTest {

    private fun deviceTags(): Map<String, String> {
        var tags: JSONObject? = null
        OneSignal.getTags(object : OneSignal.OSGetTagsHandler {
            override fun tagsAvailable(answer: JSONObject?) {
                tags = answer
            }
        })
        // getTags posts its answer to the main looper; without idling, tags stays null and the !!
        // below throws.
        shadowOf(Looper.getMainLooper()).idle()
        return tags!!.keys().asSequence().associateWith { tags!!.getString(it) }
    }

    /**
     * One test, as the segments live for the whole process: this fork's first OneSignal answer
     * is the sync's.
     */
    @Test
    fun syncOnStartThenReadAndFlipBits() {
        // Only settingsCategories changes: the first entry lists categories with plain defaults,
        // and the second lists one category at bit index 5.
        c = object : Config() {
            override var settingsCategories = SettingsCategories(
                listOf(
                    "notifikace_new" to Notifications(
                        pushCategoryGroups = listOf(
                            PushCategoryGroup(
                                listOf(
                                    PushCategory("kept", "Kept", defaultValue = true),
                                    PushCategory("on", "On", defaultValue = true),
                                    PushCategory("off", "Off")
                                )
                            )
                        )
                    ),
                    "notifikace_new2" to Notifications(
                        pushCategoryGroupsNew = listOf(PushCategoryGroup(listOf(PushCategory("n", "N", bitIndex = 5))))
                    )
                )
            )
        }
        // "stale" matches no category and should vanish after the sync, while "kept" and "notif0"
        // keep their seeded values, even though "kept" defaults to true.
        OneSignal.sendTag("stale", "1")
        OneSignal.sendTag("kept", "0")
        OneSignal.sendTag("notif0", "5")

        // before OneSignal answers, nothing is loaded: nothing is checked and nothing is sent
        assertNull(OneSignalHandler.getSubscribedValueSegments())
        assertFalse(OneSignalHandler.isNotifChecked(0))
        // This must be dropped: after the sync, notif0 is still 5, with bit 1 clear.
        OneSignalHandler.notifCheck(1, true)

        OneSignalHandler.handleOnAppStart()
        // Delivers the tag answer the sync asked for, so the sync has finished before the asserts.
        shadowOf(Looper.getMainLooper()).idle()

        // Missing categories take their default as "1" or "0", and notif1 is expected to be
        // created at 15.
        val expected = mapOf("kept" to "0", "on" to "1", "off" to "0", "notif0" to "5", "notif1" to "15")
        assertEquals(expected, deviceTags())
        assertEquals(expected, OneSignalHandler.getSubscribedValueSegments())

        // notif0 = 0101, notif1 = 1111
        assertTrue(OneSignalHandler.isNotifChecked(0))
        // These values fit four bits per notifN tag, with index i reading bit i % 4 of notif(i /
        // 4) from the low end. For example, index 5 is bit 1 of notif1.
        assertFalse(OneSignalHandler.isNotifChecked(1))
        assertTrue(OneSignalHandler.isNotifChecked(2))
        assertFalse(OneSignalHandler.isNotifChecked(3))
        assertTrue(OneSignalHandler.isNotifChecked(5))

        // This sets bit 1 of notif0 (5 to 7) and clears bit 1 of notif1 (15 to 13). Both the
        // device tags and the cache must show the change at once.
        OneSignalHandler.notifCheck(1, true)
        OneSignalHandler.notifCheck(5, false)
        val flipped = deviceTags()
        assertEquals("7", flipped["notif0"])
        assertEquals("13", flipped["notif1"])
        assertEquals("7", OneSignalHandler.getSubscribedValueSegments()!!["notif0"])
        assertTrue(OneSignalHandler.isNotifChecked(1))
        assertFalse(OneSignalHandler.isNotifChecked(5))
    }
}
