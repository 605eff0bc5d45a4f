package cz.jalmevel.cityguide.utils

import android.content.Context

object CityguidePrefs {
    private const val FIRST_LAUNCH = "first_launch"

    private var firstLaunch = false

    /**
     * Called once per launch by the app's start: the first launch is marked as done.
     */
    fun init(context: Context) {
        val prefs = context.getSharedPreferences("cityguide", Context.MODE_PRIVATE)
        // Read before the write below, so this launch still reports true until the next process
        // start.
        firstLaunch = prefs.getBoolean(FIRST_LAUNCH, true)
        prefs.edit().putBoolean(FIRST_LAUNCH, false).apply()
    }

    fun isFirstLaunch() = firstLaunch
}
