/*
 * Stores SDK state in Paper books: queued events, queued catalog items, in-app messages and
 * strings in one book, and a backup user id in a second book. Paper.init must run first. Failed
 * reads destroy the whole first book and return empty. The append and remove helpers do
 * read-modify-write under one shared lock.
 */
package io.talvimex.android.sdk.core.retrofit.data

import android.content.Context

import io.talvimex.android.sdk.core.action.models.BackendActionMainObject
import io.talvimex.android.sdk.core.catalog.catalog_models.CatalogItemModel
import io.talvimex.android.sdk.core.retrofit.models.EventDataObject
import io.talvimex.android.sdk.core.utils.CoreConstants
import io.paperdb.Paper

object PaperObject {
    /**
     * Shared by all four append and remove methods, so queueing and post-upload cleanup of either
     * list cannot interleave.
     */
    private val storeLock = Any()

    fun init(context: Context) {
        Paper.init(context)
    }

    fun writeEvents(eventArray: ArrayList<EventDataObject>) {
        Paper.book(CoreConstants.paperDbSdkKey).write(CoreConstants.localCFLogsKey, eventArray)
    }

    fun readEvents(): ArrayList<EventDataObject>? {
        return try {
            val noEvents:ArrayList<EventDataObject> = ArrayList()
            // Paper returns noEvents when the key is absent, so an empty store reads as an empty
            // list.
            Paper.book(CoreConstants.paperDbSdkKey).read(CoreConstants.localCFLogsKey, noEvents)
        } catch (e: Exception) {
            // clear book
            destroyBook()
            ArrayList()
        }
    }

    fun appendEvents(events: List<EventDataObject>) {
        synchronized(storeLock) {
            val current = readEvents() ?: ArrayList()
            current.addAll(events)
            writeEvents(current)
        }
    }

    fun removeEvents(uploaded: List<EventDataObject>) {
        synchronized(storeLock) {
            val current = readEvents() ?: ArrayList()
            // Events appended since the upload began are kept, because only entries equal to an
            // uploaded one are dropped.
            writeEvents(remaining(current, uploaded))
        }
    }

    fun appendCatalog(items: List<CatalogItemModel>) {
        synchronized(storeLock) {
            val current = readCatalog()
            current.addAll(items)
            writeCatalog(current)
        }
    }

    fun removeCatalog(uploaded: List<CatalogItemModel>) {
        synchronized(storeLock) {
            writeCatalog(remaining(readCatalog(), uploaded))
        }
    }

    // Stored items that are not among the uploaded ones, compared by equality.
    internal fun <T> remaining(stored: List<T>, uploaded: List<T>): ArrayList<T> {
        val uploadedSet = uploaded.toHashSet()
        // Every stored copy equal to an uploaded item is dropped and the rest keep their order:
        // stored [a, a, b] minus [a] leaves [b].
        return ArrayList(stored.filter { it !in uploadedSet })
    }

    /**
     * Goes through readEvents, so a failed read destroys the book and counts as zero.
     */
    fun readEventsSize() = readEvents()?.size ?: 0

    fun writeCatalog(eventList: List<CatalogItemModel>) {
        Paper.book(CoreConstants.paperDbSdkKey).write(CoreConstants.localCFDimensionsKey, eventList)
    }

    fun readCatalog(): MutableList<CatalogItemModel> {
        return try {
            val noItems:ArrayList<CatalogItemModel> = ArrayList()
            Paper.book(CoreConstants.paperDbSdkKey).read(CoreConstants.localCFDimensionsKey, noItems) ?: ArrayList()
        } catch (e: Exception) {
            // clear book
            destroyBook()
            ArrayList()
        }
    }

    fun writeString(key: String, value: String) {
        Paper.book(CoreConstants.paperDbSdkKey).write(key, value)
    }

    fun readString(key: String, defaultValue: String = ""): String {
        return try {
            // A failed read returns the empty string, not defaultValue.
            Paper.book(CoreConstants.paperDbSdkKey).read(key, defaultValue).toString()
        } catch (e: Exception) {
            // clear book
            destroyBook()
            ""
        }
    }

    fun writeInAppMessage(notificationObject: BackendActionMainObject) {
        val prev = readInAppMessage()
        // Rewrites the whole stored list with one more message appended.
        prev?.add(notificationObject)
        Paper.book(CoreConstants.paperDbSdkKey).write(CoreConstants.inAppMessageListPaperKey, prev!!)
    }

    fun readInAppMessage(): ArrayList<BackendActionMainObject>? {
        return try {
            Paper.book(CoreConstants.paperDbSdkKey)
                .read(CoreConstants.inAppMessageListPaperKey, ArrayList<BackendActionMainObject>())
        } catch (e: Exception) {
            // clear book
            destroyBook()
            ArrayList()
        }
    }

    /**
     * Stores an empty list rather than deleting the key.
     */
    fun clearInAppMessage() {
        Paper.book(CoreConstants.paperDbSdkKey).write(CoreConstants.inAppMessageListPaperKey, ArrayList<BackendActionMainObject>())
    }

    /**
     * Wipes every key in the SDK book, queued events and catalog included; the backup id book is
     * separate.
     */
    fun destroyBook() {
        Paper.book(CoreConstants.paperDbSdkKey).destroy()
    }

    fun writeBackupIDString(value: String) {
        Paper.book(CoreConstants.paperBackupIdDbSdkKey).write("BackUpUserId", value)
    }

    fun readBackupIDString(): String {
        return Paper.book(CoreConstants.paperBackupIdDbSdkKey).read("BackUpUserId", "").toString()
    }
}
