/*
 * Lists action types; toString yields message or custom as wire strings.
 */
package io.talvimex.android.sdk.core.action.event_types

enum class InvActionType(private val value: String) {
    Message("message"),
    Custom("custom");

    override fun toString(): String {
        return value
    }
}
