/*
 * Keeps shared, mutable page state; titles start empty, metadata null, content block Core.
 */
package io.talvimex.android.sdk.core.utils

import io.talvimex.android.sdk.core.event_types.ContentBlock

import java.util.HashMap

object CfPageEvent {

    var pageTitle = ""
    var fragmentTitle = ""
    var pageMeta: HashMap<String,String>? = null
    var pageContentBlock : ContentBlock = ContentBlock.Core

}
