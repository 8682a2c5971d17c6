package io.talvimex.android.sdk.core.event_types

/**
 * Use this constant when recording an identify action event.
 * For example, when recording a registration action on identifying
 * the current user, pass in 'IdentifyAction.Register' as the action parameter.
 */
enum class IdentifyAction(private val value : String){
    Register(value = "register"),
    Login(value = "login"),
    Logout(value = "logout"),
    Blocked(value = "blocked"),
    /**
     * The value is all lowercase "unblocked" despite the capital B in the constant.
     */
    UnBlocked(value = "unblocked");

    /**
     * Returns the lowercase value, so valueOf("login") throws and only valueOf("Login") works.
     */
    override fun toString() : String{
        return value;
    }
}
