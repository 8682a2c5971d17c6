/*
 * Contract for an ingest component: init is tied to an application lifecycle event, then events
 * are tracked, catalog items updated and the user id changed.
 */
package io.talvimex.android.sdk.core.retrofit.interfaces

import android.app.Application

import androidx.lifecycle.Lifecycle

import io.talvimex.android.sdk.core.catalog.catalog_models.CatalogSubject

interface IngestInterface {
    fun init(application: Application, event: Lifecycle.Event)
    fun track(eventName:String, eventProperty:String?, eventCtx:Any?, updateImmediately:Boolean, eventTime:Long = 0)
    fun updateCatalogItem(subject: CatalogSubject, subjectId:String, catalogModel: Any?)
    fun updateUserId(appUserId: String)
}
