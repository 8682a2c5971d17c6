/*
 * Seven marital statuses; toString returns each one's lowercase string, not the constant name.
 */
package io.talvimex.android.sdk.core.event_types

enum class MaritalStatus(private val value : String){
    Single(value = "single"),
    Married(value = "married"),
    Widowed(value = "widowed"),
    Divorced(value = "divorced"),
    Separated(value = "separated"),
    Other(value = "other"),
    /**
     * The constant is spelled UnDisclosed, but its string is "undisclosed".
     */
    UnDisclosed(value = "undisclosed");

    override fun toString() : String{
        return value;
    }
}
