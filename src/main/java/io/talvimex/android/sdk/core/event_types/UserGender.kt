/*
 * Maps each gender option to its lowercase string through toString.
 */
package io.talvimex.android.sdk.core.event_types

enum class UserGender constructor(private val value: String) {
    Male("male"),
    Female("female"),
    Other("other"),
    UnDisclosed("undisclosed");

    override fun toString() = value
}
