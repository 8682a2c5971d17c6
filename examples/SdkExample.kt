import android.os.Looper
import androidx.lifecycle.Lifecycle
import backend.BackendServer
import com.google.gson.JsonArray
import io.talvimex.android.sdk.core.CFCoreEvent
import io.talvimex.android.sdk.core.builders.CFLog
import io.talvimex.android.sdk.core.catalog.CfCoreCatalog
import io.talvimex.android.sdk.core.catalog.catalog_models.UserCatalogModel
import io.talvimex.android.sdk.core.event_models.event_objects.IdentifyObject
import io.talvimex.android.sdk.core.event_models.event_objects.PageObject
import io.talvimex.android.sdk.core.event_models.event_objects.RateObject
import io.talvimex.android.sdk.core.event_models.event_objects.TrackEventObject
import io.talvimex.android.sdk.core.event_types.CoreEventType
import io.talvimex.android.sdk.core.event_types.IdentifyAction
import io.talvimex.android.sdk.core.event_types.RateType
import io.talvimex.android.sdk.core.utils.CoreConstants
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.AndroidHost

/**
 * The analytics SDK's user: starts the app, sets the SDK up against the backend stand-in (the
 * one at -Dbackend with -Dkey, else one started here), logs events of several types and one
 * invalid one, updates the user catalog, and shows what the backend received.
 */
@RunWith(RobolectricTestRunner::class)
class SdkExample {
    @Test
    fun run() {
        val app = AndroidHost.launchGame().get().application
        val key = System.getProperty("key", "demo-key")
        val local = if (System.getProperty("backend") == null) BackendServer(0, key, JsonArray()) else null
        CoreConstants.apiBaseUrl = System.getProperty("backend") ?: local!!.baseUrl()

        CFLog.Builder().init(app).setLifecycleEvent(Lifecycle.Event.ON_CREATE).setSdkKey(key).build()
        CFCoreEvent.logIngest(CoreEventType.Identify, IdentifyObject(System.getProperty("user", "player-1"), IdentifyAction.Login))
        CFCoreEvent.logIngest(CoreEventType.Page, PageObject("home", "Home", 180))
        CFCoreEvent.logIngest(CoreEventType.Rate, RateObject(5f, RateType.App, "captain"))
        CFCoreEvent.logIngest(CoreEventType.Track, TrackEventObject("Level Up", "12", mapOf("stage" to "harbour")))
        CFCoreEvent.logIngest(CoreEventType.Rate, RateObject(9f, RateType.App, "captain"))
        CfCoreCatalog.updateUserCatalog(System.getProperty("user", "player-1"), UserCatalogModel(name = "Ann", gender = "female"))

        repeat(30) {
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idle()
        }
        local?.let { server ->
            println("the backend received:")
            server.received.forEach { println("  " + it) }
            server.stop()
        }
    }
}
