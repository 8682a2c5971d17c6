/*
 * Provides a frame layout that pads its content so it stays clear of system bars and display
 * cutouts on the left, top and right edges. Each insets pass combines the insets the view receives
 * with the hosting activity's root insets, taking the largest value per edge. That value is added
 * on top of the padding the view had when it was built. The activity is found by unwrapping the
 * view's context.
 */
package io.talvimex.android.sdk.core.action.ui

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Rect
import android.os.Build
import android.util.AttributeSet
import android.view.WindowInsets
import android.widget.FrameLayout

internal class CFInAppMessageInsetsLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * The padding from XML or style attributes is captured once, at construction, so inset padding
     * is always added to this base and never piles up across passes.
     */
    private val basePaddingLeft = paddingLeft
    private val basePaddingTop = paddingTop
    private val basePaddingRight = paddingRight
    private val basePaddingBottom = paddingBottom

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Request an insets pass as soon as the view is attached.
        requestApplyInsets()
    }

    /**
     * Both inset sources are merged before padding is chosen, because the insets dispatched to a
     * child can be smaller than the window's own.
     */
    override fun onApplyWindowInsets(insets: WindowInsets): WindowInsets {
        val mergedInsets = Rect()
        mergeSafeInsets(mergedInsets, insets)
        getActivityRootWindowInsets()?.let { activityRootInsets ->
            if (activityRootInsets !== insets) {
                mergeSafeInsets(mergedInsets, activityRootInsets)
            }
        }

        val leftPadding = basePaddingLeft + mergedInsets.left
        val topPadding = basePaddingTop + mergedInsets.top
        val rightPadding = basePaddingRight + mergedInsets.right
        // Bottom padding stays at the base value, so bottom insets never add padding here.
        val bottomPadding = basePaddingBottom

        // Padding is set only when it changes, so repeated insets passes with equal values do not
        // request new layouts.
        if (
            paddingLeft != leftPadding ||
            paddingTop != topPadding ||
            paddingRight != rightPadding ||
            paddingBottom != bottomPadding
        ) {
            setPadding(leftPadding, topPadding, rightPadding, bottomPadding)
        }

        return super.onApplyWindowInsets(insets)
    }

    /**
     * Each edge grows to the largest of the system window, stable and cutout-safe insets. For
     * example, a top of 0, a stable top of 63 and a cutout top of 80 give a top of 80.
     */
    private fun mergeSafeInsets(destination: Rect, insets: WindowInsets) {
        destination.left = maxOf(destination.left, insets.systemWindowInsetLeft)
        destination.top = maxOf(destination.top, insets.systemWindowInsetTop)
        destination.right = maxOf(destination.right, insets.systemWindowInsetRight)

        // From API 30 the bar and cutout insets are read ignoring visibility, so hidden bars still
        // reserve space. Older versions use the deprecated stable insets.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val stableInsets = insets.getInsetsIgnoringVisibility(
                WindowInsets.Type.systemBars() or WindowInsets.Type.displayCutout()
            )
            destination.left = maxOf(destination.left, stableInsets.left)
            destination.top = maxOf(destination.top, stableInsets.top)
            destination.right = maxOf(destination.right, stableInsets.right)
        } else {
            @Suppress("DEPRECATION")
            destination.left = maxOf(destination.left, insets.stableInsetLeft)
            @Suppress("DEPRECATION")
            destination.top = maxOf(destination.top, insets.stableInsetTop)
            @Suppress("DEPRECATION")
            destination.right = maxOf(destination.right, insets.stableInsetRight)
        }

        // Cutout safe insets exist only from API 28, and are null on displays without a cutout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val displayCutout = insets.displayCutout
            if (displayCutout != null) {
                destination.left = maxOf(destination.left, displayCutout.safeInsetLeft)
                destination.top = maxOf(destination.top, displayCutout.safeInsetTop)
                destination.right = maxOf(destination.right, displayCutout.safeInsetRight)
            }
        }
    }

    /**
     * Returns null when no activity is found, or when the decor view has no root insets yet.
     */
    private fun getActivityRootWindowInsets(): WindowInsets? {
        val activity = findActivity(context) ?: return null
        return activity.window.decorView.rootWindowInsets
    }

    /**
     * Walks the wrapper chain from the given context down through base contexts until an Activity
     * appears.
     */
    private fun findActivity(context: Context): Activity? {
        var currentContext: Context = context
        while (currentContext is ContextWrapper) {
            if (currentContext is Activity) {
                return currentContext
            }

            val baseContext = currentContext.baseContext
            // A wrapper whose base is itself would loop forever, so the search stops there.
            if (baseContext === currentContext) {
                return null
            }

            currentContext = baseContext
        }

        // Reached when the chain ends at a context that is not a wrapper.
        return currentContext as? Activity
    }
}
