/*
 * Maps each kind of searchable item, from supplies such as blood and drugs to records, plan items,
 * rewards and surveys, to a fixed lowercase string with underscores. Other covers anything not
 * listed.
 */
package io.talvimex.android.sdk.core.event_types

enum class SearchItemType constructor(private val value: String) {
    //MARK: Abstracted out types
    Blood("blood"),
    Oxygen("oxygen"),
    Drug("drug"),
    Grocery("grocery"),
    Facility("facility"),
    MedicalEquipment("medical_equipment"),
    Appointment("appointment"),
    Assessment("assessment"),
    MedicalRecord("medical_record"),
    Subscription("subscription"),
    Electronics("electronics"),
    Clothing("clothing"),
    Book("book"),
    PatientRecord("patient_record"),
    LifestylePlanItem("lifestyle_plan_item"),
    PsychologicalPlanItem("psychological_plan_item"),
    CounselingPlanItem("counseling_plan_item"),
    InvestigationTestItem("investigation_test_item"),
    TreatmentPlanItem("treatment_plan_item"),
    ItemReport("item_report"),
    Reward("reward"),
    Survey("survey"),
    Other("other");

    /**
     * The return type is inferred as String; the stored value, not the constant name, comes back,
     * so ItemReport gives "item_report".
     */
    override fun toString() = value
}
