/*
 * Names the catalog subjects by the lowercase string each one carries, and toString returns that
 * string.
 */
package io.talvimex.android.sdk.core.catalog.catalog_models

enum class CatalogSubject(private val value: String) {
    User("user"),
    Media("media"),
    UserHcw("user_chw"),
    Site("site"),
    Patient("patient"),
    Drug("drug"),
    Grocery("grocery"),
    Blood("blood"),
    Oxygen("oxygen"),
    MedicalEquipment("medical_equipment"),
    Facility("facility"),
    Survey("survey"),
    Reward("reward");

    override fun toString(): String {
        return value
    }

    companion object {
        /**
         * Linear, exact-match lookup by that string; for example "user_chw" gives UserHcw, while
         * "UserHcw" gives null.
         */
        fun fromValue(value: String): CatalogSubject? {
            for(e in values()) {
                if(e.value == value)
                    return e
            }
            return null
        }
    }
}
