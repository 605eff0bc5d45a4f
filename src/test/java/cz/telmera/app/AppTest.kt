/*
 * Checks that Robolectric starts the app through App, and that start leaves the global config and
 * a OneSignal user id in place.
 */
package cz.telmera.app

import com.onesignal.OneSignal
import cz.jalmevel.cityguide.c
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppTest {
    @Test
    fun startInstallsConfigAndOneSignal() {
        assertTrue(RuntimeEnvironment.getApplication() is App)
        // Reading the lateinit c throws if start never set it; the is-check itself always holds.
        assertTrue(c is Config)
        // getDeviceState returns null unless both initWithContext and setAppId have run.
        assertNotNull(OneSignal.getDeviceState()?.userId)
    }
}
