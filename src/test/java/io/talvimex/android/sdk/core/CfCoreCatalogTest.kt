/*
 * Drives the catalog API end to end under Robolectric, from a model submitted through the
 * CfCoreCatalog helpers or the setup interface to the dimension items the local backend receives.
 * A valid model is kept in local catalog storage, uploaded, and then removed from storage, so the
 * first test ends by waiting for that storage to empty. An invalid model or a reserved catalog
 * name leaves storage empty and appears only as a stored exception event. setUp starts the SDK and
 * sets the user id before any catalog call, because the user item is sent under that id.
 */
package io.talvimex.android.sdk.core

import android.app.NotificationManager
import backend.BackendServer
import io.talvimex.android.sdk.core.catalog.CfCoreCatalog
import io.talvimex.android.sdk.core.catalog.catalog_models.CoreCatalogType
import io.talvimex.android.sdk.core.catalog.catalog_models.MediaCatalogModel
import io.talvimex.android.sdk.core.catalog.catalog_models.OtherCatalogModel
import io.talvimex.android.sdk.core.catalog.catalog_models.SiteCatalogModel
import io.talvimex.android.sdk.core.catalog.catalog_models.UserCatalogModel
import io.talvimex.android.sdk.core.interactor.CFCoreSetupInterfaceImpl
import io.talvimex.android.sdk.core.retrofit.data.PaperObject
import io.talvimex.android.sdk.core.utils.CoreConstants
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.AndroidHost
import testing.Sdk

/** Catalog items as the SDK's user updates them, through to ingest/dimensions. */
@RunWith(RobolectricTestRunner::class)
class CfCoreCatalogTest {
    /**
     * Started fresh by Sdk.setUp for each test and stopped in tearDown.
     */
    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = Sdk.setUp().second
        CFSetup().updateUserId("user-7")
    }

    @After
    fun tearDown() {
        server.stop()
    }

    private fun awaitItem(type: String): com.google.gson.JsonObject {
        // Uploads happen off the test thread, so this polls until a dimension item of the given
        // type has arrived and only then reads the first one.
        AndroidHost.waitFor { Sdk.received(server, "dimension").any { it["type"].asString == type } }
        return Sdk.received(server, "dimension").first { it["type"].asString == type }
    }

    @Test
    fun eachCatalogIsStoredThenUploadedToDimensions() {
        val notifications = CoreConstants.application!!.getSystemService(NotificationManager::class.java)
        // Turning notifications off on the shadow manager is why the user item's notif_permission
        // is expected to read "false" below.
        shadowOf(notifications).setNotificationsEnabled(false)
        CfCoreCatalog.updateUserCatalog("user-7", UserCatalogModel(name = "Ann", country = "Finland", gender = "female"))
        // A site model can also go through the setup interface with the Site type, and it ends up
        // in the same dimension upload.
        CFCoreSetupInterfaceImpl().trackCatalogEvent(CoreCatalogType.Site, "site-1", SiteCatalogModel(name = "Harbour", type = "clinic"))
        CfCoreCatalog.updateMediaCatalog("m-1", MediaCatalogModel(mediaName = "Intro", language = "English"))
        // The member count is the Double 12.0 but is expected back as "12", because whole numbers
        // lose their fraction on the way, as flattenMap shows in SdkRulesTest.
        CfCoreCatalog.updateOtherCatalog("g-1", OtherCatalogModel("Guild Info", mapOf("members" to 12.0)))

        val user = awaitItem("user")
        assertEquals("user-7", user["id"].asString)
        assertEquals("Ann", user["kv"].asJsonObject["name"].asString)
        // Neither notif_permission nor time_zone is set on the model, so the SDK adds both to the
        // user item.
        assertEquals("false", user["kv"].asJsonObject["notif_permission"].asString)
        assertTrue(user["kv"].asJsonObject.has("time_zone"))
        assertEquals("Harbour", awaitItem("site")["kv"].asJsonObject["name"].asString)
        assertEquals("Intro", awaitItem("media")["kv"].asJsonObject["name"].asString)
        assertEquals("12", awaitItem("guild_info")["kv"].asJsonObject["members"].asString)
        // Items are removed from storage once uploaded, so empty storage means every item was
        // sent.
        AndroidHost.waitFor { PaperObject.readCatalog().isEmpty() }
    }

    @Test
    fun anInvalidModelIsReportedAndNotStored() {
        // Each call breaks one rule: a site with no name, a gender value that is not allowed, and
        // a site model passed under the Media type.
        CfCoreCatalog.updateSiteCatalog("site-1", SiteCatalogModel(type = "clinic"))
        CfCoreCatalog.updateUserCatalog("user-7", UserCatalogModel(gender = "robot"))
        CFCoreSetupInterfaceImpl().trackCatalogEvent(CoreCatalogType.Media, "m-1", SiteCatalogModel())

        val reported = Sdk.stored().filter { it.eventName == "exception" }.map { it.eventCtx!!["title"] }
        // One exception per call, in call order; the third title shows that a model of the wrong
        // class for its type is refused as a whole.
        assertEquals(listOf("Site Name is required.", "Invalid UserGender provided", "Invalid MediaCatalogModel provided"), reported)
        assertTrue(PaperObject.readCatalog().isEmpty())
    }

    @Test
    fun aReservedCatalogNameIsRefused() {
        // " User " is refused even with its padding and capital letter, so the name is normalised
        // before it is compared with the built-in catalog names, while the reported title quotes
        // the name as given.
        CfCoreCatalog.updateOtherCatalog("x", OtherCatalogModel(" User ", mapOf("a" to "b")))
        CfCoreCatalog.updateOtherCatalog("x", OtherCatalogModel("other", mapOf("a" to "b")))

        val reported = Sdk.stored().filter { it.eventName == "exception" }
        // Both refusals are reported under the other_failed property, whichever reserved name
        // caused them.
        assertEquals(listOf("other_failed", "other_failed"), reported.map { it.eventProperty })
        assertEquals("The catalog name \" User \" is reserved and cannot be used.", reported[0].eventCtx!!["title"])
        assertTrue(PaperObject.readCatalog().isEmpty())
    }
}
