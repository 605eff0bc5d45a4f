/*
 * Describes push categories in two group lists. Each category has a default on/off state and may
 * carry a bit index, and every field is nullable or defaulted.
 */
package cz.jalmevel.cityguide.config

class Notifications(
    val pushCategoryGroups: List<PushCategoryGroup?>? = null,
    val pushCategoryGroupsNew: List<PushCategoryGroup?>? = null
) {
    class PushCategoryGroup(val pushCategories: List<PushCategory?>?)

    class PushCategory(
        val id: String?,
        val name: String?,
        val defaultValue: Boolean = false,
        val bitIndex: Int? = null
    )
}
