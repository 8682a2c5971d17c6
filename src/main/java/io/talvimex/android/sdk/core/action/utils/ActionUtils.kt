/*
 * Html.fromHtml in legacy mode, which separates block elements by blank lines;
 * BackendActionScheduler formats notification text with it.
 */
package io.talvimex.android.sdk.core.action.utils

import android.text.Html

object ActionUtils {
    /**
     * An action's body is HTML; this gives the styled text to show.
     */
    fun getHtmlFormattedBody(body: String): CharSequence {
        return Html.fromHtml(body, Html.FROM_HTML_MODE_LEGACY)
    }
}
