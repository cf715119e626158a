/*
 * Parses one page of statements from the Volley reply, stores the page count and clears the
 * loading flag on the fragment, then appends each row to the adapter and refreshes the list. An
 * empty page hides the list header.
 */
package com.syrivan.account;

import com.android.volley.Response;
import com.syrivan.object.OjDoiSoat;

import org.json.JSONArray;
import org.json.JSONObject;

final class OrderVerifyListener implements Response.Listener {
    final AccountFragment fragment;

    OrderVerifyListener(AccountFragment accountFragment) {
        this.fragment = accountFragment;
    }

    @Override
    public final void onResponse(Object response) {
        JSONObject jsonObject = (JSONObject) response;
        new StringBuilder("Response: ").append(jsonObject.toString());

        JSONArray jsonsArray = jsonObject.optJSONArray("data");
        // total_page defaults to 1 when absent, which stops further paging; clearing verifyLoading
        // lets the scroll listener ask for the next page.
        this.fragment.verifyPages = jsonObject.optInt("total_page", 1);
        this.fragment.verifyLoading = false;
        // The header shows only when there are items; otherwise it is hidden.
        if (jsonsArray.length() > 0) {
            this.fragment.crossCheckHeader.setVisibility(android.view.View.VISIBLE);

            for (int i = 0; i < jsonsArray.length(); i++) {
                JSONObject jsonsObject = jsonsArray.optJSONObject(i);
                // Missing id, user_id and the three money fields default to "0"; the other fields
                // get the empty string that optString returns when no fallback is given.
                String id = jsonsObject.optString("id", "0");
                String userId = jsonsObject.optString("user_id", "0");
                String amount = jsonsObject.optString("total_fee", "0");
                String MoneyCollect = jsonsObject.optString("total_money_collect", "0");
                String balance_available = jsonsObject.optString("balance_available", "0");
                String config_balance = jsonsObject.optString("config_balance");
                String avalibal = jsonsObject.optString("balance");
                String type_payment = jsonsObject.optString("type_payment");
                String transactionId = jsonsObject.optString("transaction_id");
                String type = jsonsObject.optString("type");
                String time_start = jsonsObject.optString("time_start");
                String time_end = jsonsObject.optString("time_end");
                String status = jsonsObject.optString("status");
                String status_name = jsonsObject.optString("status_name");
                String note = jsonsObject.optString("note");
                String user = jsonsObject.optString("user");
                String real_blance = jsonsObject.optString("real_blance");
                String timeStart = jsonsObject.optString("time_create");

                // The row is built into the fragment's selectedOrder field; the two empty strings
                // fill constructor slots that are not read from the reply.
                this.fragment.selectedOrder = new OjDoiSoat(id, userId, "", "",  amount,  MoneyCollect,
                        balance_available, config_balance,
                        avalibal,  type_payment,  transactionId,  type,  time_start,  time_end,  status,
                        note,  user,  real_blance,  timeStart,  status_name);

                // Rows are appended and never cleared here, so a later page adds to the
                // existing rows.
                this.fragment.adapter.items.add(this.fragment.selectedOrder);
                // Refreshes the list after each appended row.
                this.fragment.adapter.notifyDataSetChanged();
            }
        }
        else {
            this.fragment.crossCheckHeader.setVisibility(android.view.View.GONE);
        }
    }
}
