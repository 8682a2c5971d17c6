/*
 * Media kinds; toString gives the lowercase value, not the constant name.
 */
package io.talvimex.android.sdk.core.event_types

enum class MediaType(private val value : String){
    Audio(value = "audio"),
    Video(value = "video"),
    Image(value = "image");

    override fun toString() : String{
        return value;
    }
}
