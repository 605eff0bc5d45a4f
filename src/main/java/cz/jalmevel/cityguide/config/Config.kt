/*
 * Holds app-wide settings as mutable properties with defaults. Every property but customerId is
 * open, so a subclass, such as a test's anonymous object, can override it.
 */
package cz.jalmevel.cityguide.config

open class Config {
    open var useOldMapComponent: Boolean = false
    open var preparatorUrl: String = ""
    open var showBottomTabBar: Boolean = false
    open var clientBaseUrl: String = ""
    open var importDebugUrls: List<String> = listOf()
    /**
     * While this stays null, the app's start skips OneSignal's setAppId.
     */
    open var oneSignalId: String? = null
    open var toolbarType: Int = 0
    open var showToolbarDefaultColor: Boolean = false
    open var defectClient: String = ""
    open var hideFilterImage: Boolean = false
    open var iconBackgroundIconUrl: String? = null
    open var settingsCategories: SettingsCategories = SettingsCategories(listOf())

    var customerId: String? = null
}
