/*
 * Shows the merchant's payment options as a list sized to its rows, and opens the chosen option's
 * fragment through the hosting My3DSActivity. onCreate takes the list from the inherited
 * merchantPaymentOption when merchantInfo is set, and onCreateView binds that same list to the
 * adapter. When there is only one option, the choice is skipped and its fragment opens at once.
 */
package com.garrovo.my2c2psdk.fragments;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.garrovo.my2c2psdk.R;
import com.garrovo.my2c2psdk.adapters.PaymentTypeAdapter;
import com.garrovo.my2c2psdk.cores.My3DSActivity;
import com.garrovo.my2c2psdk.model.PaymentTypeInfo;

import java.util.ArrayList;

/**
 * Payment Type Selection Fragment.<br/>
 * List of payment channels. One of them can be select by end user.<br/>
 */
public final class PaymentTypeFragment extends PaymentFragment implements AdapterView.OnItemClickListener {

    private TextView titleView;
    private Button cancelButton;
    private ListView listView;
    private PaymentTypeAdapter adapter;

    /**
     * Starts empty. onCreate may swap in the merchant's own list object, so the adapter and the
     * click handler read whatever list onCreate left.
     */
    private ArrayList<PaymentTypeInfo> mPaymentTypeInfoList;

    public PaymentTypeFragment() {
        mPaymentTypeInfoList = new ArrayList<PaymentTypeInfo>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared on each create, so the fragment shows no options unless merchantInfo is set.
        mPaymentTypeInfoList.clear();

        if (merchantInfo != null) {
            mPaymentTypeInfoList = merchantPaymentOption.getPaymentOptionList();

            if (mPaymentTypeInfoList.size() == 1) {  // Skip the selection if there is only one payment option
                ((My3DSActivity) getActivity()).replaceFragment(mPaymentTypeInfoList.get(0).getFragment());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_my2c2p_payment_type, container, false);

        listView = (ListView) mRootView.findViewById(R.id.listview);
        adapter = new PaymentTypeAdapter(getActivity(), mPaymentTypeInfoList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        cancelButton = (Button) mRootView.findViewById(R.id.btn_cancel);
        cancelButton.setVisibility(View.GONE);
        titleView = (TextView) mRootView.findViewById(R.id.tv_fragment_title);
        titleView.setText(getResources().getString(R.string.my2c2pSDK_payment_type_select));

        // Sizes the list to n rows of 60dp plus one divider between each pair of rows. For
        // example, 3 options at density 2.0 with a 2px divider give 3 × 120 + 2 × 2 = 364px.
        if (listView != null) {
            int totalHeight = 0;

            for (int i = 0; i < mPaymentTypeInfoList.size(); i++) {
                totalHeight += (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
            }

            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalHeight + (listView.getDividerHeight() * (mPaymentTypeInfoList.size() - 1));
            listView.setLayoutParams(params);
            listView.requestLayout();
        }

        return mRootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // A tap opens the fragment of the option at that position; with an empty list the activity
        // goes on to the next step instead.
        if (mPaymentTypeInfoList.size() != 0) {

            // Enable Fading
                listView.setScrollbarFadingEnabled(true);

            ((My3DSActivity) getActivity()).replaceFragment(mPaymentTypeInfoList.get(position).getFragment());
        } else
            ((My3DSActivity) getActivity()).proceedToNextStep();
    }
}
