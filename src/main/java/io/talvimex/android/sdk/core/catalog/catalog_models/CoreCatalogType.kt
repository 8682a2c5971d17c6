/*
 * Lists the four core catalog kinds. toString gives the lowercase label used in error reports, and
 * fromValue maps an exact label back, or returns null.
 */
package io.talvimex.android.sdk.core.catalog.catalog_models

enum class CoreCatalogType (private val value: String){
    User("user"),
    Site("site"),
    Media("media"),
    Other("other");

    override fun toString(): String {
        return value
    }

    companion object {
        fun fromValue(value: String): CoreCatalogType? {
            for(e in values()) {
                if(e.value == value)
                    return e
            }
            return null
        }
    }
}
