package cz.jalmevel.cityguide.config

/**
 * Settings categories in display order: (category name, its value).
 */
class SettingsCategories(val map: List<Pair<String, Any?>>)
