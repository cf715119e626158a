/*
 * Turns Volley request errors into text for the dialog helpers in AppUtils. getErrorMessage picks
 * a branch by error type and hands server and auth failures to getServerErrorMessage, which reads
 * the HTTP status and the JSON body. Two results mean more than text: the string "403" marks an
 * expired session, which showError and showDialog detect, and an empty string means nothing is
 * shown.
 */
package com.syrivan.utilitis;

import android.content.Context;

import com.peacesoft.syrivan.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class ErrorMessages {

    /**
     * Maps a request error to user text. An empty string means "show nothing", since showError
     * skips blank text. Any error reaching the last branch must be a VolleyError, or the cast
     * throws.
     */
    public static String getErrorMessage(Object error, Context context) {

        if(error == null){
            return context.getResources().getString(R.string.error_data);
        }else if (error instanceof com.android.volley.TimeoutError) {
            return context.getString(R.string.error_connect);
        } else if (error instanceof com.android.volley.ServerError || (error instanceof com.android.volley.AuthFailureError)) {
            return getServerErrorMessage(error, context);
        } else if (error instanceof com.android.volley.NetworkError || error instanceof com.android.volley.NoConnectionError){
            return "";
        } else {
            return ((com.android.volley.VolleyError) error).getLocalizedMessage();
        }
    }

    /**
     * A status of 500 or more gives the generic server text, and 403 gives the "403" marker, both
     * without reading the body. Other statuses take error_message, then
     * validation_messages.messages, then message from the JSON body. A blank result becomes the
     * 404 text or the generic data text, except for 422, which stays blank and so shows nothing. A
     * body that is not JSON gives the generic data text.
     */
    private static String getServerErrorMessage(Object message, Context context) {
        com.android.volley.VolleyError error = (com.android.volley.VolleyError) message;
        String errorMsg = "";
        com.android.volley.NetworkResponse networkResponse = error.networkResponse;
        if (networkResponse != null) {
            try {
                String result = new String(networkResponse.data);
                // Check the response status code
                if (networkResponse.statusCode >= 500){
                    errorMsg = context.getString(R.string.error_server);
                } else if (networkResponse.statusCode == 403){
                    errorMsg = "403";
                } else {
                    JSONObject json = new JSONObject(result);
                    if (json.has("error_message")){
                        errorMsg = json.optString("error_message", "");
                    } else if (json.has("validation_messages")){
                        JSONObject messageJSON = json.optJSONObject("validation_messages");
                        errorMsg = messageJSON.optString("messages", "");
                    }
                    else {
                        errorMsg = json.optString("message", "");
                    }
                    // Check message is valid
                    if (errorMsg.trim().length() <= 0 || networkResponse.statusCode == 403) {
                        switch (networkResponse.statusCode) {
                            case 404:
                                errorMsg = context.getString(R.string.error_404);
                                break;
                            case 422:
                                break;
                            default:
                                errorMsg = context.getResources().getString(R.string.error_data);
                                break;
                        }
                    }
                }
            } catch (JSONException e) {
                errorMsg = context.getResources().getString(R.string.error_data);
            }
        } else {
            // With no response to read, the error's own message is returned, which can be null.
            errorMsg = error.getLocalizedMessage();
        }
        return errorMsg;
    }
}
