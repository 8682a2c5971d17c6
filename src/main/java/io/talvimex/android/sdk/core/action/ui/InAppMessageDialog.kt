/*
 * Builds and shows a top-anchored, non-cancelable in-app message dialog from a backend action's
 * content map. It shows an optional image, a title and a body with text colors stripped. The
 * dialog can be opened directly or after a delay on the main thread. Tapping the message reports a
 * click and closing it reports a cancel, and either action dismisses it. A shown event is reported
 * after display, and any failure is reported through the exception manager.
 */
package io.talvimex.android.sdk.core.action.ui

import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import io.talvimex.android.sdk.core.R
import io.talvimex.android.sdk.core.action.models.BackendActionMainObject
import io.talvimex.android.sdk.core.action.receivers.listeners.OnActionResponseListener
import io.talvimex.android.sdk.core.action.utils.ActionUtils
import io.talvimex.android.sdk.core.action.utils.NotificationConstants
import io.talvimex.android.sdk.core.utils.CoreConstants
import io.talvimex.android.sdk.core.utils.ExceptionManager

class InAppMessageDialog() {
    /**
     * Reassigned on every show, so dismissDialog always closes the most recently built dialog of
     * this instance.
     */
    private lateinit var dialog: Dialog

    fun showDialogWithDelay(notificationObject: BackendActionMainObject){
        Handler(Looper.getMainLooper())
            .postDelayed({
                    // When the delay ends, nothing is shown if no current activity is recorded.
                    CoreConstants.currentActivity?.let { showDialog(it, notificationObject) }
            }, NotificationConstants.IN_APP_MESSAGE_INITIAL_DELAY_IN_MILLIS)
    }

    fun showDialog(context: Context, notificationObject: BackendActionMainObject) {
        showDialogAfterBodyTemplateUpdate(context, notificationObject)
    }

    private fun showDialogAfterBodyTemplateUpdate(
        context: Context,
        notificationObject: BackendActionMainObject
    ) {
        try {
            dialog = Dialog(context)
            dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
            dialog.window?.setGravity(Gravity.TOP)
            dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            dialog.window?.attributes?.windowAnimations = R.style.slideAnimation
            dialog.setCancelable(false)
            val customLayout = LayoutInflater.from(context).inflate(R.layout.default_inapp_message_layout, null)
            // A missing or null image_url becomes empty and hides the image. A non-string value
            // throws a cast error, which the catch below handles.
            val imageUrl = notificationObject.content["image_url"] as String? ?: ""
            val ivInAppMsg = customLayout.findViewById<ImageView>(R.id.inAppImage)
            if (imageUrl.isNotEmpty()) {
                ivInAppMsg.visibility = View.VISIBLE
                Glide.with(context)
                    .load(imageUrl)
                    .centerCrop()
                    .into(ivInAppMsg)
            }
            else{
                ivInAppMsg.visibility = View.GONE
            }
            val titleText = customLayout.findViewById<TextView>(R.id.titleText)
            val titleHtml = getHtmlFormattedTextWithoutColors(notificationObject.content["title"] as String? ?: "")
            titleText.text = titleHtml

            val bodyText = customLayout.findViewById<TextView>(R.id.subText)
            val bodyHtml = getHtmlFormattedTextWithoutColors(notificationObject.content["body"] as String? ?: "")
            bodyText.text = bodyHtml

            // Tapping anywhere on the message body counts as a click, and the dialog is then
            // dismissed.
            customLayout.findViewById<RelativeLayout>(R.id.inAppMessage).setOnClickListener {
                OnActionResponseListener().onClickActionListener(context, notificationObject)
                dismissDialog()
            }

            customLayout.findViewById<ImageView>(R.id.btnClosePopup).setOnClickListener {
                OnActionResponseListener().onCancelActionListener(notificationObject)
                dismissDialog()
            }
            dialog.setContentView(customLayout)
            dialog.window?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            dialog.window?.setGravity(Gravity.TOP)
            dialog.show()
            // The shown event is reported only after show() returns without throwing.
            OnActionResponseListener().onShownActionListener(notificationObject)
        } catch (exception: java.lang.Exception) {
            // Any failure while building or showing, including cast or inflation errors, is turned
            // into an invalid action report that carries the action object.
            ExceptionManager.throwInvalidActionException("Unable to Render In-App Message", notificationObject)
        }
    }

    /**
     * Only foreground color spans are removed, so the layout's text colors apply while other HTML
     * styling stays.
     */
    private fun getHtmlFormattedTextWithoutColors(inputText: String): CharSequence {
        val formattedText = ActionUtils.getHtmlFormattedBody(inputText)
        val mutableStr = SpannableStringBuilder(formattedText)
        mutableStr.getSpans(
            0,
            mutableStr.length,
            ForegroundColorSpan::class.java
        ).forEach {
            mutableStr.removeSpan(it)
        }
        return mutableStr
    }

    /**
     * Requires a prior showDialog call, since dialog is lateinit.
     */
    private fun dismissDialog(){
        dialog.dismiss()
    }
}
