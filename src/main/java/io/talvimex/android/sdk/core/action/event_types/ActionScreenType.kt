/*
 * Lists screen kinds with their wire strings; fromValue maps a string back to its kind.
 */
package io.talvimex.android.sdk.core.action.event_types

enum class ActionScreenType(private val value: String) {
    None(""),
    Home("home"),
    Search("search"),
    Product("product"),
    Cart("cart"),
    Checkout("checkout"),
    Reminder("reminder"),
    Favorite("favorite"),
    Other("other");

    override fun toString(): String {
        return value
    }

    companion object {
        /**
         * Matches exactly and case-sensitively, so an unknown string such as "Home" returns null
         * rather than a default kind.
         */
        fun fromValue(value: String): ActionScreenType? {
            return values().firstOrNull { it.value == value }
        }
    }
}
