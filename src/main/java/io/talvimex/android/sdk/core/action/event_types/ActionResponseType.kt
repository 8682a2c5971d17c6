/*
 * Lists action response outcomes; toString returns each lowercase wire string, such as shown or
 * expired.
 */
package io.talvimex.android.sdk.core.action.event_types

enum class ActionResponseType(private val value: String) {
    Open("open"),
    Discard("discard"),
    Block("block"),
    Shown("shown"),
    Expired("expired"),
    Error("error");

    override fun toString(): String {
        return value
    }
}
