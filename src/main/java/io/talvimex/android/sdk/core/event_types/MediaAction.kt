package io.talvimex.android.sdk.core.event_types

/**
 * Use this constant when recording a media event.
 * For example when recording a playing of a video content.
 */
enum class MediaAction(private val value : String){
    /**
     * Values are lowercase, so valueOf needs "Play", not "play".
     */
    View(value = "view"),
    Play(value = "play"),
    Pause(value = "pause"),
    Seek(value = "seek"),
    Finish(value = "finish"),
    Impression(value = "impression");

    override fun toString() : String{
        return value;
    }
}
