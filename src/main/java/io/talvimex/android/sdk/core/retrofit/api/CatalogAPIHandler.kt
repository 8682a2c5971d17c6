/*
 * Sends a catalog to the dimension endpoint and reports the outcome through onResult; separately,
 * catalog items can be appended to PaperObject storage. The catalog is serialized to JSON with
 * Gson and sent through a freshly built Retrofit client. A non-successful HTTP response goes to
 * ExceptionManager.throwAPIFailException before the callback runs, and a network failure reports
 * false.
 */
package io.talvimex.android.sdk.core.retrofit.api

import android.util.Log
import com.google.gson.Gson
import io.talvimex.android.sdk.core.catalog.catalog_models.CatalogItemModel
import io.talvimex.android.sdk.core.catalog.catalog_models.MainCatalogModel
import io.talvimex.android.sdk.core.retrofit.data.PaperObject
import io.talvimex.android.sdk.core.retrofit.interfaces.APIInterface
import io.talvimex.android.sdk.core.utils.CoreConstants
import io.talvimex.android.sdk.core.utils.ExceptionManager
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class CatalogAPIHandler {
    fun updateCatalogItem(catalogObject: CatalogItemModel) {
        PaperObject.appendCatalog(listOf(catalogObject))
    }

    private fun updateCatalogArray(catalogArray: List<CatalogItemModel>) {
        PaperObject.appendCatalog(catalogArray)
    }

    fun callCatalogAPI(
        catalogMainObject: MainCatalogModel,
        sdkToken: String,
        onResult: (Boolean) -> Unit
    ) {
        val gson = Gson()
        val json = gson.toJson(catalogMainObject)
        val body = json.toRequestBody("application/json".toMediaTypeOrNull())
        // A new client is built on every call, so the base URL current at this moment is used;
        // sdkToken is passed to updateDimension as its first argument.
        val apiService = APIClient.getClient().create(APIInterface::class.java)
        apiService.updateDimension(sdkToken, body).enqueue(object : Callback<Void?> {
            override fun onResponse(call: Call<Void?>, response: Response<Void?>) {
                val jsonString = gson.toJson(catalogMainObject)
                if (CoreConstants.isDebugMode)
                    Log.d(CoreConstants.SDKLogTag, jsonString)
                if (!response.isSuccessful) {
                    ExceptionManager.throwAPIFailException("dimension API", response)
                }
                onResult(response.isSuccessful)
            }

            override fun onFailure(call: Call<Void?>, t: Throwable) {
                // The call is cancelled and false reported; the catalog is neither retried nor
                // stored here.
                call.cancel()
                onResult(false)
            }
        })
    }

}
