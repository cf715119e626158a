/*
 * Receives the order-detail response for OrderDetailFragment and draws it on the fragment's views.
 * onSubscribe hands the subscription to the fragment so that it can be disposed. onError, and an
 * onNext that is flagged as an error, each show a dialog whose close button leaves the screen. A
 * successful onNext first copies the id, status and group status into the fragment. It then fills
 * in items, recipient, phones, address, service, fees and finally the journey. Every step changes
 * views, so it relies on the main-thread delivery set up in onViewCreated.
 */
package com.syrivan.activity.fragment.orders;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.peacesoft.syrivan.R;
import com.syrivan.config.AppConstants;
import com.syrivan.restful.response.BaseResponse;
import com.syrivan.restful.response.OrderDetailResponse;
import com.syrivan.utilitis.AppUtils;
import com.syrivan.utilitis.NetworkError;
import com.syrivan.utilitis.ui.TextView;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

final class OrderDetailObserver implements Observer {
    final OrderDetailFragment fragment;

    OrderDetailObserver(OrderDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSubscribe(Disposable disposable) {
        // Stored so that the fragment's onDestroyView can dispose a request that is still pending.
        fragment.disposable = disposable;
    }

    @Override
    public void onError(Throwable e) {
        // NetworkError turns the throwable into a display message; when there is none, no dialog
        // appears and the screen stays as it is.
        NetworkError error = new NetworkError(fragment.getActivity(), e);
        // The dialog is kept on the fragment so that ErrorDialogCloseListener can dismiss it.
        if (error.getDisplayMessage() != null)
            fragment.dialog = AppUtils.showDialog(fragment.getActivity(), error.getDisplayMessage(),
                    fragment.getString(R.string.button_close), new ErrorDialogCloseListener(this));
    }

    @Override public void onNext(Object object) {
        BaseResponse response = (BaseResponse) object;

        // A response flagged as an error shows its own message and returns before any field is
        // copied or any view is filled.
        if (response.getError()) {
            fragment.dialog = AppUtils.showDialog(fragment.getActivity(),
                    response.getMessage(),
                    fragment.getString(R.string.button_close),
                    new MessageDialogCloseListener(this));
            return;
        }

        // Leaves the loading state before the views are filled in.
        fragment.hideAllStates();
        fragment.orderDetail = (OrderDetailResponse) response.getData();
        // The approve and cancel requests name the order by its id, also when it was opened by code.
        fragment.orderId = String.valueOf(fragment.orderDetail.getId());
        fragment.statusCode = fragment.orderDetail.getStatus();
        // Group status drives onPrepareOptionsMenu and the choice between status 22 and 28 in the
        // fragment.
        fragment.groupStatus = fragment.orderDetail.getMetaStatus().getGroupOrderStatus().getGroupStatus();

        TextView statusTextView = (TextView) fragment.rootView.findViewById(R.id.orderDetailStatus);
        statusTextView.setText(fragment.orderDetail.getMetaStatus().getName());

        // One product row per item is appended to the item layout, which is not cleared first.
        if (fragment.orderDetail.getOrderItems().size() > 0) {
            LinearLayout itemInfoLayout = (LinearLayout) fragment.rootView.findViewById(R.id.detailItemInfoLinearLayout);

            for (int i = 0; i < fragment.orderDetail.getOrderItems().size(); i++) {
                OrderDetailResponse.OrderItem orderItem = fragment.orderDetail.getOrderItems().get(i);

                boolean isLastItem = i == fragment.orderDetail.getOrderItems().size() - 1;

                View view = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.detail_product_item_layout, null);

                TextView productName = (TextView) view.findViewById(R.id.detailProductItemName);
                TextView bsinCode = (TextView) view.findViewById(R.id.detailProductItemBsin);
                TextView description = (TextView) view.findViewById(R.id.detailProductItemDescription);
                TextView quantity = (TextView) view.findViewById(R.id.detailProductItemQuantity);
                View lineItem = view.findViewById(R.id.lineItem);

                productName.setText(orderItem.getProductName());
                // A null bsin hides its view instead of showing empty text.
                if (orderItem.getBsin() != null) {
                    bsinCode.setText(orderItem.getBsin());
                } else {
                    bsinCode.setVisibility(View.GONE);
                }
                // An empty description hides its view.
                if (orderItem.getDescription().length() > 0) {
                    description.setText(orderItem.getDescription());
                } else {
                    description.setVisibility(View.GONE);
                }

                quantity.setText(fragment.getString(R.string.detail_product_item_quantity, orderItem.getQuantity()));

                // With three items, for example, the divider shows under items 0 and 1 and is
                // hidden under item 2.
                if (isLastItem) {
                    lineItem.setVisibility(View.GONE);
                } else {
                    lineItem.setVisibility(View.VISIBLE);
                }

                itemInfoLayout.addView(view);
            }
        }

        TextView name = (TextView) fragment.rootView.findViewById(R.id.detailFullnameTextView);
        name.setText(fragment.orderDetail.getToName());

        String toPhone = fragment.orderDetail.getToPhone();
        // Phones come comma-separated: "A,B" shows A in the first view and ", B" in the second,
        // and each is dialable; parts after the second are not shown. A single number is trimmed
        // before use.
        String[] split = toPhone.split(",");
        // A home-country (237) number is written from 0 and gets the home dial code; a foreign
        // one already starts with its own code.
        String dialCode = fragment.orderDetail.getToCountry() == null || fragment.orderDetail.getToCountry().getId() == 237 ? "84" : "";
        if (split.length > 1) {
            TextView mobile = (TextView) fragment.rootView.findViewById(R.id.detailMobileTextView);
            mobile.setText(AppUtils.formatPhoneNumber(split[0], dialCode));
            fragment.bindCallAction(mobile, AppUtils.formatPhoneNumber(split[0], dialCode));

            TextView mobile1 = (TextView) fragment.rootView.findViewById(R.id.detailMobile1TextView);
            mobile1.setText(", " + AppUtils.formatPhoneNumber(split[1], dialCode));
            fragment.bindCallAction((TextView) fragment.rootView.findViewById(R.id.detailMobile1TextView), AppUtils.formatPhoneNumber(split[1], dialCode));
        } else {
            TextView mobile = (TextView) fragment.rootView.findViewById(R.id.detailMobileTextView);
            mobile.setText(AppUtils.formatPhoneNumber(toPhone.trim(), dialCode));
            fragment.bindCallAction(mobile, AppUtils.formatPhoneNumber(toPhone.trim(), dialCode));
        }

        TextView ward = (TextView) fragment.rootView.findViewById(R.id.detailWardTextView);
        ward.setText(fragment.orderDetail.getToOrderAddress().getAddress());

        String stateName = fragment.orderDetail.getToOrderAddress().getProvinceName();

        // An empty province shows only the city; otherwise province P and city C read "P, C".
        if (stateName.length() == 0) {
            TextView state = (TextView) fragment.rootView.findViewById(R.id.detailProvinceTextView);
            state.setText(fragment.orderDetail.getToOrderAddress().getCityName());
        } else {
            TextView state = (TextView) fragment.rootView.findViewById(R.id.detailProvinceTextView);
            state.setText(stateName + ", " +
                    fragment.orderDetail.getToOrderAddress().getCityName());
        }

        // With no country object, the country and zip views keep their inflated content; country
        // 237 hides the zip group, and other countries show the zip code.
        if (fragment.orderDetail.getToCountry() != null) {
            TextView country = (TextView) fragment.rootView.findViewById(R.id.detailCountryTextView);
            country.setText(fragment.orderDetail.getToCountry().getCountryName());
            if (fragment.orderDetail.getToCountry().getId() == 237) {
                LinearLayout zipcodeGroup = (LinearLayout) fragment.rootView.findViewById(R.id.orderDetailZipcodeGroup);
                zipcodeGroup.setVisibility(View.GONE);
            } else {
                String zipCode = fragment.orderDetail.getToOrderAddress().getZipCode();
                TextView postalCode = (TextView) fragment.rootView.findViewById(R.id.detailZipcodeTextView);
                postalCode.setText(zipCode);
            }
        }

        TextView serviceName = (TextView) fragment.rootView.findViewById(R.id.detailServiceName);

        // Service ids 1 to 4 and 6 to 9 each have a label; id 5 or any other id leaves the label
        // as inflated.
        switch (fragment.orderDetail.getServiceId()) {
            case 1:
                serviceName.setText(fragment.getString(R.string.order_service_tk));
                break;
            case 2:
                serviceName.setText(fragment.getString(R.string.order_service_cn));
                break;
            case 3:
                serviceName.setText(fragment.getString(R.string.order_service_od));
                break;
            case 4:
                serviceName.setText(fragment.getString(R.string.order_service_nd));
                break;
            case 6:
                serviceName.setText(fragment.getString(R.string.order_service_export_warehouse));
                break;
            case 7:
                serviceName.setText(fragment.getString(R.string.order_service_sd));
                break;
            case 8:
                serviceName.setText(fragment.getString(R.string.order_service_express));
                break;
            case 9:
                serviceName.setText(fragment.getString(R.string.order_service_economy));
                break;
        }

        TextView serviceChecking = (TextView) fragment.rootView.findViewById(R.id.detailViewChecking);

        // Services 1 and 2 show checking on or off depending on whether getChecking() is 1; 8 and
        // 9 show the fragile text only when getFragile() is 1 and hide the row otherwise; all
        // other services hide the row.
        if (fragment.orderDetail.getServiceId() == 1 || fragment.orderDetail.getServiceId() == 2) {
            if (fragment.orderDetail.getChecking() == 1) {
                serviceChecking.setText(fragment.getString(R.string.detail_order_checking_active));
            } else {
                serviceChecking.setText(fragment.getString(R.string.detail_order_checking_inactive));
            }
        } else {
            if (fragment.orderDetail.getServiceId() == 8 || fragment.orderDetail.getServiceId() == 9) {
                if (fragment.orderDetail.getFragile() == 1) {
                    serviceChecking.setText(fragment.getString(R.string.detail_order_checking_fragile));
                } else {
                    LinearLayout serviceCheckingGroup = (LinearLayout) fragment.rootView.findViewById(R.id.detailServiceChecking);
                    serviceCheckingGroup.setVisibility(View.GONE);
                }
            } else {
                LinearLayout serviceCheckingGroup = (LinearLayout) fragment.rootView.findViewById(R.id.detailServiceChecking);
                serviceCheckingGroup.setVisibility(View.GONE);
            }
        }

        LinearLayout otherServiceGroup = (LinearLayout) fragment.rootView.findViewById(R.id.detailServiceOther);
        // ScPbh controls both this row and the service-fee row further down.
        if (fragment.orderDetail.getOrderDetail().getScPbh() > 0) {
            otherServiceGroup.setVisibility(View.VISIBLE);
            TextView otherService = (TextView) fragment.rootView.findViewById(R.id.detailServiceOtherName);
            otherService.setText(fragment.getString(R.string.detail_order_service_other));
        } else {
            otherServiceGroup.setVisibility(View.GONE);
        }

        Double fee = fragment.orderDetail.getOrderDetail().getScPvc();
        TextView feeShipping = (TextView) fragment.rootView.findViewById(R.id.detailFeeShipTextView);
        // longValue drops any fraction before formatting; for example, 12500.7 is shown as 12500.
        feeShipping.setText(com.syrivan.Utils.AppUtils.formatLongWithDots(String.valueOf(fee.longValue()), AppConstants.getCurrencySymbol()));

        Double moneyCollect = fragment.orderDetail.getOrderDetail().getScCod();

        LinearLayout collectMoneyGroup = (LinearLayout) fragment.rootView.findViewById(R.id.detailServiceCollectGroup);
        // A zero amount hides its row; the discount and service-fee rows below follow the same
        // rule.
        if (moneyCollect == 0) {
            collectMoneyGroup.setVisibility(View.GONE);
        } else {
            collectMoneyGroup.setVisibility(View.VISIBLE);
            TextView moneyCollectTextView = (TextView) fragment.rootView.findViewById(R.id.detailServiceCollectTextView);
            moneyCollectTextView.setText(com.syrivan.Utils.AppUtils.formatLongWithDots(String.valueOf(moneyCollect.longValue()), AppConstants.getCurrencySymbol()));
        }

        // The discount is the sum of both discount fields and is shown negative: 3000 and 2000
        // give "-" followed by the formatted 5000.
        Double giftCode = fragment.orderDetail.getOrderDetail().getScDiscountPvc() + fragment.orderDetail.getOrderDetail().getScDiscountCod();
        LinearLayout giftCodeGroup = (LinearLayout) fragment.rootView.findViewById(R.id.detailServicePromotionGroup);
        if (giftCode == 0) {
            giftCodeGroup.setVisibility(View.GONE);
        } else {
            giftCodeGroup.setVisibility(View.VISIBLE);
            TextView giftcodeTextView = (TextView) fragment.rootView.findViewById(R.id.detailGiftcodeTextView);
            giftcodeTextView.setText("-" + com.syrivan.Utils.AppUtils.formatLongWithDots("" + giftCode.longValue(), AppConstants.getCurrencySymbol()));
        }

        Double serviceFee = fragment.orderDetail.getOrderDetail().getScPbh();
        LinearLayout serviceFeeGroup = (LinearLayout) fragment.rootView.findViewById(R.id.detailServiceProtectedGroup);
        if (serviceFee == 0) {
            serviceFeeGroup.setVisibility(View.GONE);
        } else {
            serviceFeeGroup.setVisibility(View.VISIBLE);
            TextView serviceFeeTextView = (TextView) fragment.rootView.findViewById(R.id.detailServiceFeeTextView);
            serviceFeeTextView.setText(com.syrivan.Utils.AppUtils.formatLongWithDots("" + serviceFee.longValue(), AppConstants.getCurrencySymbol()));
        }

        TextView totalFeeTextView = (TextView) fragment.rootView.findViewById(R.id.detailTotalFeeTextView);
        // The total is the order's money-collect value, also cut to a whole number.
        long totalFee = fragment.orderDetail.getOrderDetail().getMoneyCollect().longValue();
        totalFeeTextView.setText(com.syrivan.Utils.AppUtils.formatLongWithDots(String.valueOf(totalFee), AppConstants.getCurrencySymbol()));

        // orderStatuses has to be assigned before renderJourney runs, because renderJourney reads
        // it.
        fragment.orderStatuses = fragment.orderDetail.getOrderStatus();
        fragment.renderJourney();
    }

    /**
     * onNext has already drawn everything, so completion does nothing.
     */
    @Override
    public void onComplete() {

    }
}
