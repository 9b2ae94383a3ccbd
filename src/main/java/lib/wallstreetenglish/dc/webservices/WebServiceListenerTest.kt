package lib.wallstreetenglish.dc.webservices

import com.google.gson.JsonObject

interface WebServiceListenerTest {

    /**
     * callback method to handle response
     *
     * @param jsonObject response object
     */
    fun response(jsonObject: JsonObject)


    fun error(title: String, message: String)
}
