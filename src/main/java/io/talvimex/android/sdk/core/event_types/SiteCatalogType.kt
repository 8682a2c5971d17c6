/*
 * Maps each site catalog kind to its lowercase string through toString.
 */
package io.talvimex.android.sdk.core.event_types

enum class SiteCatalogType constructor(private val value: String) {
    Pharmacy("pharmacy"),
    Clinic("clinic"),
    Community("community");

    override fun toString() = value
}
