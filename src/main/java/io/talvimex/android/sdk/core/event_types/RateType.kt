/*
 * Maps each rated subject, from orders and exam questions to facilities and customers, to a fixed
 * lowercase string.
 */
package io.talvimex.android.sdk.core.event_types

enum class RateType constructor(private val value: String) {
    //MARK:E-commerce
    Order("order"),
    Item("item"),

    //MARK: E-learning
    Media("media"),
    Exam("exam"),
    Question("question"),
    Module("module"),

    //MARK: Enrolment
    Process("process"),
    Form("form"),
    Section("section"),

    //MARK: Common
    App("app"),
    Other("other"),

    //MARK: Others
    HCW("hcw"),
    HcwSite("hcw_site"),
    Facility("facility"),
    Assessment("assessment"),
    Customer("customer");

    /**
     * Returns the stored value, so HcwSite prints as "hcw_site".
     */
    override fun toString(): String = value
}
