/*
 * Lists call-to-action kinds; toString yields each kind's underscore-separated wire string.
 */
package io.talvimex.android.sdk.core.action.event_types

enum class ActionCallToActionType(private val value: String) {
    AddToCart("add_to_cart"),
    Redirect("redirect");

    override fun toString(): String {
        return value
    }
}
