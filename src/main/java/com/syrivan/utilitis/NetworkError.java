package com.syrivan.utilitis;

import android.content.Context;
import android.text.TextUtils;

import com.peacesoft.syrivan.R;
import com.syrivan.AppController;
import com.syrivan.restful.response.BaseResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Wraps a request failure and turns it into text for the user. Equality and hash code follow only
 * the wrapped cause.
 */
public final class NetworkError extends Throwable {

    private final Throwable cause;
    private Context context;

    public NetworkError(Context context, Throwable cause) {
        super(cause);
        this.cause = cause;
        this.context = context;
    }

    @Override
    public final String getMessage() {
        return cause.getMessage();
    }

    /**
     * Checks run in this order. An IOException gives an empty string, which showError treats as
     * "show nothing". A 403 signs the user out as a side effect and returns the literal "403".
     */
    public final String getDisplayMessage() {
        String displayMessage;

        if (cause instanceof IOException) {
            displayMessage = "";
        } else if (cause instanceof com.android.volley.TimeoutError) {
            displayMessage = context.getResources().getString(R.string.error_connect);
        } else if (cause instanceof HttpException) {
            boolean code = cause instanceof HttpException && ((HttpException) cause).code() == 403;
            if (code) {
                // Session expired: sign out
                AppController.getInstance().logoutAndGoToWelcome(context);
                displayMessage = "403";
                return displayMessage;
            }
            HttpException e = (HttpException) cause;
            Response<?> response = e.response();
            // A message parsed from the error body wins over the header lookup and over the
            // generic fallback text.
            displayMessage = response != null ? NetworkError.parseErrorMessage(response) : null;
            if (!TextUtils.isEmpty(displayMessage)) {
                return displayMessage;
            }

            if (response != null) {
                okhttp3.Headers headersFor = response.headers();
                // Names are lowercased into a case-insensitive map, so the lookup below matches
                // however the server cased the header. Values for a repeated header keep their
                // arrival order, and only the first one is returned.
                Map<String, List<String>> result = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                int size = headersFor.size();
                for (int i = 0; i < size; i++) {
                    String name = headersFor.name(i).toLowerCase(Locale.US);
                    List<String> values = result.get(name);
                    if (values == null) {
                        values = new ArrayList<>(2);
                        result.put(name, values);
                    }
                    values.add(headersFor.value(i));
                }

                if (result.containsKey("Error Message")) {
                    return result.get("Error Message").get(0);
                }
            }

            displayMessage = context.getResources().getString(R.string.error_data);
        } else {
            displayMessage = context.getResources().getString(R.string.error_data);
        }

        return displayMessage;
    }

    /**
     * Any failure while reading or parsing the body returns null, including a missing body. The
     * caller then falls through to the headers.
     */
    private static String parseErrorMessage(Response<?> errorResponse) {
        try {
            String errorBody = errorResponse.errorBody().string();
            return new com.google.gson.Gson().fromJson(errorBody, BaseResponse.class).getErrorMessage();
        } catch (Exception ex) {
        }

        return null;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NetworkError that = (NetworkError) o;
        return cause != null ? cause.equals(that.cause) : that.cause == null;
    }

    @Override
    public final int hashCode() {
        return cause != null ? cause.hashCode() : 0;
    }
}
