/*
 * Fetches a JSON object from a URL, optionally decrypting the body first, and maps its result
 * field onto the listener callbacks through AbstractTask.
 */
package com.zaldevia.icampus.asynctask

import com.zaldevia.common.HttpHelper
import com.zaldevia.common.Util
import com.zaldevia.encrypt.TrippleDesCipher

import org.json.JSONObject

/**
 * Fetch JSON from http server.
 */
class HttpJsonTask<ResultType>(private val mEncrypted: Boolean,
                                listener: AsyncTaskFinishListener<ResultType>) :
        AbstractTask<String, Void, ResultType>(listener) {

    override fun doInBackground(vararg values: String): ResultType? {
        try {
            HttpHelper.httpUrlGet(values[0]).use { inputStream ->
                val response = Util.readInputStream(inputStream)
                val respBytes = if (mEncrypted) TrippleDesCipher().decrypt(response, false) else response
                val jobj = JSONObject(String(respBytes))
                val result = jobj.optString("result")
                // With result "ok" the data value is returned, or null if it is absent or JSON
                // null; any other non-empty result records reason as an error; an object with no
                // result field is returned whole.
                if ("ok" == result) {
                    if (jobj.isNull("data")) {
                        //no data: result is null.
                    } else {
                        //ok result here
                        return jobj.get("data") as ResultType
                    }
                } else if (result.isNotEmpty()) {
                    //error occurs
                    error(Exception(jobj.getString("reason")))
                } else
                    return jobj as ResultType
            }
        } catch (ex: Exception) {
            // Network, decryption and JSON failures all go to the fail callback.
            error(ex)
        }
        return null
    }
}
