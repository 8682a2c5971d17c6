/*
 * Four app actions; toString returns each one's lowercase string, not its constant name.
 */
package io.talvimex.android.sdk.core.event_types

enum class AppAction(private val value : String){
    Open(value = "open"),
    Close(value = "close"),
    Background(value = "background"),
    Resume(value = "resume");

    override fun toString() : String{
        return value;
    }
}
