/*
 * Lists delivery modes; toString yields each wire string, such as one-off.
 */
package io.talvimex.android.sdk.core.action.event_types

enum class ActionDeliveryMode(private val value: String) {
    OneOff("one-off"),
    Cached("cached");

    override fun toString(): String {
        return value
    }
}
