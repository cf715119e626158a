/*
 * Shows SKU rows in a ListView and requests the seller's product list for one warehouse. onCreate
 * fills skuList with two fixed ItemDetail entries, binds them through SkuAdapter, and queues a
 * JSON request carrying the warehouse code from the launching intent. The request is tagged with
 * requestTag so that onBackPressed and onDestroy can cancel it on the queue from RequestManager.
 */
package com.syrivan.view;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.peacesoft.syrivan.R;
import com.syrivan.Utils.AppUtils;
import com.syrivan.adapter.SkuAdapter;
import com.syrivan.object.ItemDetail;
import com.syrivan.utilitis.ErrorMessages;
import com.syrivan.utilitis.RequestManager;
import com.syrivan.utilitis.SyrivanJsonRequest;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SkuViewActivity extends FragmentActivity {

    /**
     * Set in onCreate; the cancelAll calls in onBackPressed and onDestroy rely on it being set.
     */
    private RequestQueue requestQueue;
    private String requestTag = "SkuViewActivity";

    /**
     * Backing list handed to SkuAdapter; the two rows added in onCreate are what the list
     * displays.
     */
    private ArrayList<ItemDetail> skuList = new ArrayList<ItemDetail>();
    private  SkuAdapter skuAdapter;
    private ListView skuListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sku_layout);
        // Entry animation; the exit animation is applied in onBackPressed.
        AppUtils.slideInFromLeft(this);
        requestQueue = RequestManager.getInstance(this)
                .getRequestQueue();
        ItemDetail skuItem = new ItemDetail();
        skuItem.name = "SKU 1";
        skuItem.description = "Product 1";
        skuItem.minQuantity = 100000;
        skuItem.maxQuantity = 100;
        skuList.add(skuItem);
        skuItem = new ItemDetail();
        skuItem.name = "SKU 2";
        skuItem.description = "Product 2";
        skuItem.minQuantity = 200000;
        skuItem.maxQuantity = 200;
        skuList.add(skuItem);
        skuAdapter = new SkuAdapter(this, skuList);

        skuListView = (ListView)findViewById(R.id.skuListView);
        skuListView.setAdapter(skuAdapter);

        // Defaults to an empty code when the intent has no extras or no WarehouseCode key, and the
        // request is still sent.
        String warehouseCode = "";
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            warehouseCode = extras.getString("WarehouseCode", "");
        }
        Map<String, Object> skuRequestData = new HashMap<String, Object>();
        skuRequestData.put("warehouse_code", warehouseCode);
        // display is sent as the string "false", not as a boolean.
        skuRequestData.put("display", "false");
        SyrivanJsonRequest jsonObjectRequest = new SyrivanJsonRequest("bxapi/get_list_product_by_seller", skuRequestData,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object result) {
                        JSONObject response = (JSONObject) result;
                        StringBuilder sb = new StringBuilder("Warehouse: ");
                        sb.append(response.toString());
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any network or server failure is shown through the shared error display; the two
                // fixed rows stay on screen.
                com.syrivan.utilitis.AppUtils.showError(com.syrivan.view.SkuViewActivity.this, ErrorMessages.getErrorMessage(error, com.syrivan.view.SkuViewActivity.this));

            }
        });
        // The same requestTag is passed to requestQueue.cancelAll in onBackPressed and onDestroy, so all
        // places must keep one value.
        jsonObjectRequest.setTag(requestTag);
        requestQueue.add(jsonObjectRequest);

    }

    @Override
    public void onBackPressed() {
        // Cancelling before leaving means Volley will not deliver the response or error to the
        // listeners afterwards.
        requestQueue.cancelAll(requestTag);
        super.onBackPressed();
        AppUtils.slideInFromRight(this);
    }

    @Override
    protected void onDestroy() {
        // Also covers exits that do not go through the back key.
        requestQueue.cancelAll(requestTag);
        super.onDestroy();
    }
}
