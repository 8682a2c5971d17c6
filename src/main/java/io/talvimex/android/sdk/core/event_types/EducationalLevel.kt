/*
 * Eight educational levels; toString returns each one's lowercase snake_case string instead of the
 * constant name.
 */
package io.talvimex.android.sdk.core.event_types

enum class EducationalLevel(private val value : String){
    Primary(value = "primary"),
    LowerSecondary(value = "lower_secondary"),
    UpperSecondary(value = "upper_secondary"),
    NonTertiary(value = "non_tertiary"),
    Tertiary(value = "tertiary"),
    Bachelors(value = "bachelors"),
    Masters(value = "masters"),
    Doctorate(value = "doctorate");

    /**
     * Callers that use name or valueOf still see the constant names, not these strings.
     */
    override fun toString() : String{
        return value;
    }
}
