package io.talvimex.android.sdk.core.event_types

/***
 * Static enumeration to hold all the core event types available in the SDK.
 */
enum class CoreEventType(private val value : String) {
    Identify(value = "identify"),
    Page(value = "page"),
    App(value = "app"),
    Search(value = "search"),
    Media(value = "media"),
    ActionResponse(value = "action_response"),
    Rate(value = "rate"),
    ModuleSelection(value = "module_selection"),
    Track(value = "track");

    /**
     * Returns the snake_case value, so ActionResponse prints as "action_response". valueOf still
     * expects the constant name.
     */
    override fun toString() : String{
        return value;
    }
}
