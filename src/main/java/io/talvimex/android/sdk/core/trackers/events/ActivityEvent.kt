/*
 * Names activity lifecycle stages as string constants, grouped under an annotation kept only in
 * source, not in compiled classes.
 */
package io.talvimex.android.sdk.core.trackers.events

@Retention(AnnotationRetention.SOURCE)
annotation class ActivityEvent() {
    companion object {
        const val CREATE = "CREATE"
        const val RESUME = "RESUME"
        const val START = "START"
        const val PAUSE = "PAUSE"
        const val STOP = "STOP"
        const val SAVE_INSTANCE_STATE = "SAVE_INSTANCE_STATE"
        const val DESTROY = "DESTROY"
    }
}
