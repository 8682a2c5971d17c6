/*
 * Declares what a video player view must offer: loading a VideoObject source, playback control,
 * gestures, showing and hiding controls and toolbar, captions, and registering VideoCallback and
 * VideoProgressCallback listeners. Six read-only properties report state, and hideControlsDuration
 * is the only settable one.
 */
package io.talvimex.android.sdk.core.video_view.interfaces

import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.Window

import androidx.appcompat.widget.Toolbar

import io.talvimex.android.sdk.core.video_view.CFVideoPlayer
import io.talvimex.android.sdk.core.video_view.VideoObject
import io.talvimex.android.sdk.core.video_view.captions.CaptionsView

interface ICFVideoPlayer {

    val toolbar: Toolbar?
    val isPlaying: Boolean
    val isPrepared: Boolean
    val duration: Int
    val currentPosition: Int
    val isControlsShown: Boolean

    var hideControlsDuration: Int

    fun setSource(videoObject: VideoObject)

    fun setCaptionLoadListener(listener: CaptionsView.CaptionsViewLoadListener)

    fun setVolume(leftVolume: Float, rightVolume: Float)

    fun setButtonDrawable(type: CFVideoPlayer.ButtonType, imageResource: Drawable)

    fun start()

    fun setAutoPlay(autoPlay: Boolean)

    fun stop()

    fun release()

    fun reset()

    fun pause()

    fun setHideControlsOnPlay(hide: Boolean)

    fun setBottomProgressBarVisibility(isShowing: Boolean)

    fun setInitialPosition(initialPosition: Int)

    fun seekTo(pos: Int)

    fun enableDoubleTapGestures(duration: Int)

    fun enableSwipeGestures(window: Window)

    /**
     * Overload of enableSwipeGestures without a Window; the other form takes one as input.
     */
    fun enableSwipeGestures()

    fun disableGestures()

    fun setLoop(isLooping: Boolean)

    fun toggleControls()

    fun showControls()

    fun hideControls()

    fun showToolbar()

    fun hideToolbar()

    fun enableControls()

    fun disableControls()

    fun setCallback(callback: VideoCallback)

    fun setProgressCallback(callback: VideoProgressCallback)

    fun setCaptions(caption: Int, subMime: CaptionsView.SubMime)

    /**
     * Overload of setCaptions taking a nullable Uri in place of the Int form above, with the same
     * SubMime argument.
     */
    fun setCaptions(caption: Uri?, subMime: CaptionsView.SubMime)

    /**
     * Counterpart to both setCaptions overloads.
     */
    fun removeCaptions()
}
