/*
 * Maps each module or view category to a fixed lowercase string, from core features such as
 * screening and prescription to views such as dashboard and map. Some values use hyphens
 * ("e-commerce") and most use underscores.
 */
package io.talvimex.android.sdk.core.event_types

enum class ModuleType constructor(private val value: String) {
    //MARK: Abstracted Types
    Core("core"),
    ECommerce("e-commerce"),
    ELearning("e-learning"),
    Screening("screening"),
    Assessment("assessment"),
    Enrolment("enrolment"),
    MedicalReview("medical_review"),
    MyPatients("my_patients"),
    Appointments("appointments"),
    Prescription("prescription"),
    LifestyleMgmt("lifestyle_mgmt"),
    PsychologicalMgmt("psychological_mgmt"),
    CounselingMgmt("counseling_mgmt"),
    Investigation("investigation"),
    TreatmentPlan("treatment_plan"),
    Transfers("transfers"),
    HCWMgmt("hcw_mgmt"),
    Break("break"),
    CallerHistory("caller_history"),
    AttendCall("attend_call"),
    Single("single"),

    //MARK: Abstracted Views
    Dashboard("dashboard"),
    Map("map"),
    Other("other");

    /**
     * Returns the stored string, not the constant name, so MedicalReview prints as
     * "medical_review".
     */
    override fun toString(): String = value
}
