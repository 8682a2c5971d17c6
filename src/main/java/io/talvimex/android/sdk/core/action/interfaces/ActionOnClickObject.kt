/*
 * Holds one app-wide, mutable click handler in a companion slot, null until assigned.
 */
package io.talvimex.android.sdk.core.action.interfaces

class ActionOnClickObject {
    companion object {
        var actionOnClickInterface: ActionOnClickInterface? = null
    }
}
