/*
 * Sends event-log records as JSON to an HTTP endpoint on a background thread and hands the reply
 * text to a callback on the main thread. A constructor fixes the URL, method, token header, handle
 * type and either one parameter array or a list of them. doInBackground opens the connection,
 * writes a body for handle types 0, 1 and 2, and reads the reply. getErrorLogs builds each record
 * from the parameters, the sequence number and a named custom event. onPostExecute then routes the
 * result by whether it is null.
 */
package pelvania.Controller;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EnxEventHandler extends AsyncTask<String, Void, String> {

    private String mURL = "";
    private String mRequestType = "";
    private String mHeader = "";
    /**
     * Layout of one record: [0] and [1] become the eventLevel strings, [2] names a custom event
     * and [3] must be a JSONObject holding the meta data.
     */
    private Object[] mParams;
    /**
     * Records for handle type 1 only, each laid out like mParams.
     */
    private List<Object[]> mBufferStore;
    private int mHandleType = 0;
    /**
     * Written into the key of every record; the third constructor leaves it at 0.
     */
    private int mUniqueSequence = 0;
    EnxEventHandlerInterface mResponse;

    /**
     * Both methods run on the main thread from onPostExecute; onEventError receives null.
     */
    public interface EnxEventHandlerInterface {
        void onEventError(String result);

        void onEventSuccess(String result);

    }

    public EnxEventHandler(EnxEventHandlerInterface response, String url,
                           String requestType, String header, Object[] params, int uniqueSequence,
                           int handleType) {
        this.mResponse = response;
        this.mURL = url;
        this.mRequestType = requestType;
        mParams = params;
        this.mHeader = header;
        this.mUniqueSequence = uniqueSequence;
        this.mHandleType = handleType;

    }

    public EnxEventHandler(EnxEventHandlerInterface response, String url,
                           String requestType, String header, List<Object[]> bufferStore, int uniqueSequence, int type) {
        this.mResponse = response;
        this.mURL = url;
        this.mRequestType = requestType;
        this.mBufferStore = bufferStore;
        this.mHeader = header;
        this.mUniqueSequence = uniqueSequence;
        this.mHandleType = type;
    }

    public EnxEventHandler(EnxEventHandlerInterface response, String url,
                           String requestType, String header, Object[] params,
                           int handleType) {
        this.mResponse = response;
        this.mURL = url;
        this.mRequestType = requestType;
        mParams = params;
        this.mHeader = header;
        this.mHandleType = handleType;
    }

    @Override
    protected String doInBackground(String... urls) {
        String result = null;
        HttpURLConnection urlConnection = null;
        try {

            URL requestUrl = new URL(mURL);
            urlConnection = (HttpURLConnection) requestUrl.openConnection();
            urlConnection.setRequestProperty("Content-Type",
                    "application/json");

            // Matched ignoring case; any other value keeps the connection's default GET method,
            // and only POST carries the eventToken header.
            if (mRequestType.equalsIgnoreCase("Get")) {
                urlConnection.setRequestMethod("GET");
                urlConnection.setRequestProperty("Content-length", "0");

            } else if (mRequestType.equalsIgnoreCase("POST")) {
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("eventToken", mHeader);
            }

            urlConnection.setUseCaches(false);
            urlConnection.setAllowUserInteraction(false);
            // Both timeouts are in milliseconds, so 100000 allows 100 seconds each.
            urlConnection.setConnectTimeout(100000);
            urlConnection.setReadTimeout(100000);
            // Output must be enabled before connect for the body writes below to succeed.
            if (mHandleType == 0 || mHandleType == 1 || mHandleType == 2) {
                urlConnection.setDoOutput(true);
            }
            urlConnection.connect();

            OutputStream outputStream = null;

            // Handle types 0 and 2 send one object built from mParams, type 1 the batch from
            // mBufferStore. Other values send no body.
            if (mHandleType == 0) {
                JSONObject obj = getErrorLogs(mParams);
                outputStream = urlConnection.getOutputStream();
                // getBytes uses the platform default charset, which on Android is UTF-8.
                outputStream.write(obj.toString().getBytes());
                outputStream.flush();

            } else if (mHandleType == 1) {
                JSONArray jsonArray = new JSONArray();
                // Every record in the batch gets the same mUniqueSequence, and an empty list sends
                // "[]".
                for (int i = 0; i < mBufferStore.size(); i++) {
                    jsonArray.put(getErrorLogs(mBufferStore.get(i)));
                }
                outputStream = urlConnection.getOutputStream();
                outputStream.write(jsonArray.toString().getBytes());
                outputStream.flush();

            } else if (mHandleType == 2) {
                JSONObject obj = getErrorLogs(mParams);
                outputStream = urlConnection.getOutputStream();
                outputStream.write(obj.toString().getBytes());
                outputStream.flush();
            }

            if (urlConnection != null) {

                // Blocks until the server replies, after the body has been written.
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {

                    BufferedReader bufferedReader = new BufferedReader(
                            new InputStreamReader(
                                    urlConnection.getInputStream()));
                    StringBuilder stringBuilder = new StringBuilder();

                    String line;
                    // Each line is rejoined with "\n", so the result ends with a newline and any
                    // "\r\n" endings become "\n".
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuilder.append(line + "\n");
                    }
                    bufferedReader.close();
                    result = stringBuilder.toString();

                } else {

                    // A non-200 reply's body also becomes a non-null result, so it reaches
                    // onEventSuccess. If there is no error body, getErrorStream returns null, read
                    // throws, the generic catch logs it and result stays null.
                    InputStream inputStream = urlConnection.getErrorStream();
                    StringBuffer buffer = new StringBuffer();
                    int c;
                    while ((c = inputStream.read()) != -1) {
                        // Each byte becomes one char, so a multi-byte character appears as several
                        // chars.
                        buffer.append((char) c);
                    }


                    result = buffer.toString();

                    if (outputStream != null)
                        outputStream.close();

                    if (inputStream != null)
                        inputStream.close();
                }
            }

        } catch (UnknownHostException e) {
            // Failures are only logged; result stays null and onPostExecute reports an error.
            e.printStackTrace();

        } catch (MalformedURLException e) {

            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            // Runs on every path, including after exceptions, to release the connection.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return result;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(String result) {

        // Only null counts as an error, whatever the HTTP status was.
        if (result != null && mResponse != null) {
            mResponse.onEventSuccess(result);
        } else if (mResponse != null) {
            mResponse.onEventError(result);
        }
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
    }

    /**
     * obj exists before any field is added, so on failure a partial object is returned. For
     * example, a three-element params array fails at params[3] with an out-of-bounds error. The
     * record then has key, eventLevel and no eventMeta.
     */
    private JSONObject getErrorLogs(Object[] params) {
        JSONObject obj = null;

        try {

            obj = new JSONObject();
            JSONObject key = new JSONObject();
            // logID and instanceID both take the same EnxConstant.LogId value.
            key.put("logID", EnxConstant.LogId);
            key.put("endpointType", "Android");
            key.put("instanceID", EnxConstant.LogId);
            key.put("uniqueSequence", mUniqueSequence);
            obj.put("key", key);
            JSONArray array = new JSONArray();
            array.put(params[0].toString());
            array.put(params[1].toString());
            obj.put("eventLevel", array);

            JSONObject eventMeta = new JSONObject();
            eventMeta.put("event", getCustomEvent(params[2].toString()));
            // A non-JSONObject value here throws ClassCastException and leaves eventMeta out of
            // the record.
            eventMeta.put("meta", (JSONObject) params[3]);
            obj.put("eventMeta", eventMeta);
            obj.put("isAnonymousInfo", true);
            obj.put("sourceTimeStamp", EnxUtils.getTime());

        } catch (Exception e) {
            e.printStackTrace();

        }
        return obj;
    }

    /**
     * An unknown key makes getJSONObject throw; the catch returns null. Putting that null drops
     * the "event" field from eventMeta.
     */
    private JSONObject getCustomEvent(String key) {
        JSONObject obj = null;
        try {
            obj = EnxConstant.CUSTOM_EVENTS.getJSONObject(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

}
