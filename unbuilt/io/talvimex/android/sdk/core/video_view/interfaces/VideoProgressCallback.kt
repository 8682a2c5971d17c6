package io.talvimex.android.sdk.core.video_view.interfaces

/**
 * A Callback for video progress
 */
interface VideoProgressCallback {
    /**
     * Reports the playback progress of the playing video
     * @param duration Duration of the playing video
     */
    fun onTrackProgress(currentPosition: Int, duration: Int)

    /**
     * Called when tracking of [SeekBar] is stopped
     */
    fun onStopTrackingTouch(currentPosition: Int)

    /**
     * Called when the progress of [SeekBar] is changed
     * @param currentPosition The current progress
     * @param fromUser Whether the progress was changed by a user
     */
    fun onProgressChanged(currentPosition: Int, fromUser: Boolean)

    /**
     * Called when tracking of [SeekBar] is started
     */
    fun onStartTrackingTouch(currentPosition: Int)
}
