/*
 * At start, installs the global config and records the first launch, then starts OneSignal and
 * runs the start handler.
 */
package cz.telmera.app

import android.app.Application
import com.onesignal.OneSignal
import cz.jalmevel.cityguide.c
import cz.jalmevel.cityguide.utils.CityguidePrefs
import cz.jalmevel.cityguide.utils.OneSignalHandler

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        c = Config()
        CityguidePrefs.init(this)
        OneSignal.initWithContext(this)
        // When oneSignalId is null, no app id is set, and OneSignal's getDeviceState then returns
        // null.
        c.oneSignalId?.let { OneSignal.setAppId(it) }
        OneSignalHandler.handleOnAppStart()
    }
}
