/*
 * Seven member counts; toString returns each stored string, not the constant name.
 */
package io.talvimex.android.sdk.core.event_types

enum class MembersCount(private val value : String){
    None(value = "none"),
    One(value = "1"),
    Two(value = "2"),
    Three(value = "3"),
    Four(value = "4"),
    /**
     * Five members and above all share this one value.
     */
    FiveOrMore(value = "5_or_more"),
    Undisclosed(value = "undisclosed");

    override fun toString() : String{
        return value;
    }
}
