package io.talvimex.android.sdk.core.video_view.interfaces

import io.talvimex.android.sdk.core.video_view.CFVideoPlayer

/**
 * A callback for video player
 */
interface VideoCallback {
    /**
     * Called when the player is preparing to play the video
     */
    fun onPreparing(player: CFVideoPlayer)

    /**
     * Called when the player has prepared to play the video
     */
    fun onPrepared(player: CFVideoPlayer)

    /**
     * Called when the player started playing the video
     */
    fun onStarted(player: CFVideoPlayer)

    /**
     * Called when the video player paused playing the video
     */
    fun onPaused(player: CFVideoPlayer)

    /**
     * A callback containing information about buffering progress
     * @param percent The current percentage of the buffered data
     */
    fun onBuffering(percent: Int)

    /**
     * A callback invoked when [CFVideoPlayer.hideControls] or [CFVideoPlayer.showControls] is called
     * @param isShowing A boolean telling whether controls are showing
     */
    fun onToggleControls(player: CFVideoPlayer, isShowing: Boolean)

    /**
     * Called when the playback of the current video has ended
     */
    fun onCompletion(player: CFVideoPlayer)

    /**
     * Called when there is an error
     * @param e The exception containing information about the error
     */
    fun onError(player: CFVideoPlayer, e: Exception)
}
