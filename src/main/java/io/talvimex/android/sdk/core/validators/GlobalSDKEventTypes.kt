/*
 * Lists the event type names the SDK keeps for itself, each paired with a lowercase snake-case
 * string. validateTrackObject passes values() to isValidTypeForTrackObject to refuse custom track
 * names that clash with these.
 */
package io.talvimex.android.sdk.core.validators

enum class GlobalSDKEventTypes(private val value: String) {
    Identify("identify"),
    Page("page"),
    App("app"),
    Search("search"),
    Media("media"),
    NudgeResponse("nudge_response"),
    ActionResponse("action_response"),
    Rate("rate"),
    ModuleSelection("module_selection"),
    Item("item"),
    Delivery("delivery"),
    Checkout("checkout"),
    Cart("cart"),
    CancelCheckout("cancel_checkout"),
    ItemReport("item_report"),
    ItemRequest("item_request"),
    Module("module"),
    Exam("exam"),
    Question("question"),
    Level("level"),
    Milestone("milestone"),
    Promo("promo"),
    Survey("survey"),
    Reward("reward"),
    Payment("payment"),
    Patient("patient"),
    Encounter("encounter"),
    Appointment("appointment"),
    Diagnosis("diagnosis");


    /**
     * Returns the stored string instead of the constant's name, so NudgeResponse prints as
     * nudge_response.
     */
    override fun toString(): String {
        return value
    }
}
