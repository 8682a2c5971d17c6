/*
 * Seven content blocks; toString returns the stored string, not the constant name.
 */
package io.talvimex.android.sdk.core.event_types

enum class ContentBlock(private val value : String){
    Core(value = "core"),
    ECommerce(value = "e-commerce"),
    ELearning(value = "e-learning"),
    /**
     * The string is singular, unlike the constant.
     */
    Payments(value = "payment"),
    Social(value = "social"),
    Loyalty(value = "loyalty"),
    PatientMgmt(value = "patient_mgmt");

    override fun toString() : String{
        return value;
    }
}
