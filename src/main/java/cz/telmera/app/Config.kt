/*
 * Configures this app by subclassing the shared city guide Config and overriding its settings with
 * fixed values. The three base URLs are declared first because later initializers build on them
 * with string templates, and Kotlin runs property initializers in declaration order.
 */
package cz.telmera.app

import cz.jalmevel.cityguide.config.SettingsCategories

class Config : cz.jalmevel.cityguide.config.Config() {

    override var useOldMapComponent: Boolean = false

    val dataBaseUrl = "https://preparator.vendor.example/data/telmera"
    val servicesBaseUrl = "https://preparator.vendor.example/services/telmera"
    val zavadyBaseUrl = "https://ticketing.vendor.example/services/telmera"

    /**
     * Resolves to dataBaseUrl plus "/output/current/cs/database.xml".
     */
    override var preparatorUrl = "$dataBaseUrl/output/current/cs/database.xml"
    override var showBottomTabBar = true
    /**
     * Adds a trailing slash to servicesBaseUrl.
     */
    override var clientBaseUrl: String = "$servicesBaseUrl/"

    /**
     * The first entry equals preparatorUrl. The other entries point at test, repository and debug
     * copies of the database.
     */
    override var importDebugUrls = listOf(
        "$dataBaseUrl/output/current/cs/database.xml",
        "$dataBaseUrl/test/output/current/cs/database.xml",
        "https://gitlab.com/example-team/playground/raw/master/telmera/database.xml",

        // Debug servers
        "http://dev.vendor.example/data/telmera/output/current/cs/database.xml",
        "http://tester.example/telmera.xml",
        "http://dev.vendor.example/data/telmera/test/output/current/cs/database.xml"
    )
    override var oneSignalId: String? = "YOUR_ONESIGNAL_APP_ID"

    override var toolbarType: Int = 3
    override var showToolbarDefaultColor: Boolean = true
    override var defectClient: String = "telmera"
    override var hideFilterImage: Boolean = true

    override var iconBackgroundIconUrl: String? = "assets://oval_square?tint=1F3318"
    /**
     * Each category is a key paired with null, kept in the listed order.
     */
    override var settingsCategories =
        SettingsCategories(
            listOf(
                "notifikace_fb" to null,
                "aplikace" to null,
                "debug" to null,
                "verze" to null
            )
        )
}
