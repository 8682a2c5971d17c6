/*
 * Initializes the SDK from an Application. It records app and device details in CoreConstants,
 * opens storage through PaperObject, marks a new session and resolves the SDK key. It then
 * attaches lifecycle tracking once per application before WorkerCaller is asked for the upload
 * work. Event tracking and catalog updates each hand their data to an API handler, then schedule
 * that work unless the track is sent immediately. A user id change is kept both in CoreConstants
 * and in storage.
 */
package io.talvimex.android.sdk.core

import android.annotation.SuppressLint
import android.app.Application
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Build
import android.provider.Settings

import androidx.lifecycle.Lifecycle

import io.talvimex.android.sdk.core.action.services.GetBackendActionService
import io.talvimex.android.sdk.core.catalog.catalog_models.CatalogItemModel
import io.talvimex.android.sdk.core.catalog.catalog_models.CatalogSubject
import io.talvimex.android.sdk.core.retrofit.api.CatalogAPIHandler
import io.talvimex.android.sdk.core.retrofit.api.IngestAPIHandler
import io.talvimex.android.sdk.core.retrofit.data.PaperObject
import io.talvimex.android.sdk.core.retrofit.interfaces.IngestInterface
import io.talvimex.android.sdk.core.services.AppLifecycleService
import io.talvimex.android.sdk.core.trackers.CFLifecycleListener
import io.talvimex.android.sdk.core.trackers.LifecycleObject
import io.talvimex.android.sdk.core.utils.CoreConstants
import io.talvimex.android.sdk.core.utils.ExceptionManager
import io.talvimex.android.sdk.core.utils.serializeToFlatMapString
import io.talvimex.android.sdk.core.workers.WorkerCaller

/**
 * The SDK's core: set up once by CFLog.Builder.build(), then created anew by each caller that
 * tracks an event or a catalog item; all state lives in CoreConstants and storage.
 */
class CFSetup : IngestInterface {

    @SuppressLint("HardwareIds")
    override fun init(application: Application, event: Lifecycle.Event) {
        // Set first: updateCatalogItem and uploadLater do nothing while it is null.
        CoreConstants.application = application
        PaperObject.init(application)

        val packageInfo = application.packageManager.getPackageInfo(application.packageName, 0)
        CoreConstants.internalInfoObject.sdk = CoreConstants.SDKVersion
        CoreConstants.internalInfoObject.applicationId = application.packageName
        CoreConstants.internalInfoObject.applicationVersion = packageInfo.versionName ?: ""
        // A null ANDROID_ID becomes an empty string, as a null versionName does above.
        CoreConstants.internalInfoObject.deviceId =
            Settings.Secure.getString(application.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        CoreConstants.internalInfoObject.deviceOS = "android ${Build.VERSION.RELEASE}"
        // Kotlin's infix and binds tighter than !=, so this reads (flags and FLAG_DEBUGGABLE) != 0
        // and is true whenever that bit is set, whatever the other bits are.
        CoreConstants.isAppDebuggable =
            application.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0

        // A new session starts with the set-up; its first launcher resume logs the app open.
        CoreConstants.sessionStartTime = System.currentTimeMillis()
        CoreConstants.isCreateSession = true
        CoreConstants.isAppOpen = true

        // A key already present in CoreConstants is kept as it is. The manifest meta-data is read
        // only when that key is empty.
        if (CoreConstants.sdkKey.isEmpty()) {
            val key = application.packageManager
                .getApplicationInfo(application.packageName, PackageManager.GET_META_DATA)
                .metaData?.getString(SDK_KEY_META_DATA)
            // A missing meta-data bundle, a missing entry and an empty string all take this
            // branch.
            if (key.isNullOrEmpty()) {
                ExceptionManager.throwInvalidSdkKeyException("CFSetup")
            } else {
                // The manifest key gets a Bearer prefix, so abc is stored as Bearer abc; a key
                // that was already set is not changed here.
                CoreConstants.sdkKey = "Bearer $key"
            }
        }

        // This is a reference comparison. Calling init again with the same Application skips
        // registering the lifecycle callbacks, the service and the connectivity receiver a second
        // time, while a different Application instance is registered afresh.
        if (registeredApplication !== application) {
            registeredApplication = application
            application.registerActivityLifecycleCallbacks(LifecycleObject(CFLifecycleListener()))
            application.startService(Intent(application, AppLifecycleService::class.java))
            @Suppress("DEPRECATION")
            application.registerReceiver(
                GetBackendActionService(), IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
            )
        }
        // This runs on every init, a repeated one included.
        WorkerCaller.updateAppEvents(application)
    }

    override fun track(eventName: String, eventProperty: String?, eventCtx: Any?, updateImmediately: Boolean, eventTime: Long) {
        IngestAPIHandler().ingestTrackAPI(eventName, eventProperty, eventCtx, updateImmediately, eventTime)
        // The upload work is scheduled only for events that are not sent immediately.
        if (!updateImmediately) uploadLater()
    }

    override fun updateCatalogItem(subject: CatalogSubject, subjectId: String, catalogModel: Any?) {
        // CatalogSubject's toString becomes the catalog name, and the call continues in the string
        // overload.
        updateCatalogItem(subject.toString(), subjectId, catalogModel)
    }

    /**
     * Catalogs outside CatalogSubject go by their own name. A null model, one that failed its
     * validation, stores nothing.
     */
    fun updateCatalogItem(catalogName: String, subjectId: String, catalogModel: Any?) {
        // Nothing is stored before init has set the application, and nothing is stored for a null
        // model.
        if (catalogModel == null || CoreConstants.application == null) return
        // The model is flattened into a string map and copied into a mutable map for
        // CatalogItemModel.
        CatalogAPIHandler().updateCatalogItem(
            CatalogItemModel(subjectId, catalogName, catalogModel.serializeToFlatMapString().toMutableMap())
        )
        uploadLater()
    }

    override fun updateUserId(appUserId: String) {
        // The id is kept in memory for this process and also written to storage under userIdKey.
        CoreConstants.userId = appUserId
        PaperObject.writeString(CoreConstants.userIdKey, appUserId)
    }

    private fun uploadLater() {
        // Does nothing while application is null, that is, before init.
        CoreConstants.application?.let { WorkerCaller.updateAppEvents(it) }
    }

    companion object {
        /**
         * The name of the manifest meta-data entry that init reads when no key is set.
         */
        const val SDK_KEY_META_DATA = "io.talvimex.android.sdk.APPLICATION_KEY"
        /** The application whose lifecycle is tracked; set up again, it is not registered twice. */
        private var registeredApplication: Application? = null
    }
}
