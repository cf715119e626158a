package com.syrivan.view;

import com.syrivan.restful.response.BaseResponse;
import com.syrivan.restful.response.UserInfoResponse;
import com.syrivan.utilitis.LoadingDialog;

final class UserInfoRunnable implements Runnable {
    final UserInfoObserver observer;
    final BaseResponse response;

    UserInfoRunnable(UserInfoObserver observer, BaseResponse response) {
        this.observer = observer;
        this.response = response;
    }

    /**
     * Runs on the UI thread. The dialog closes for both outcomes, but only a response without the
     * error flag fills the fields: the pickup field gets getWard() and mAddress getAddress(). The ids become strings, e.g. 12 becomes "12".
     */
    @Override
    public final void run() {
        LoadingDialog.dismiss();
        if (!response.getError()) {
            observer.activity.userInfo = (UserInfoResponse) response.getData();
            observer.activity.mFullnameEditText.setText(observer.activity.userInfo.getFullname());
            observer.activity.mEmailEditText.setText(observer.activity.userInfo.getEmail());
            observer.activity.mPhoneNumber.setText(observer.activity.userInfo.getPhone());
            observer.activity.mAddressPickup.setText(observer.activity.userInfo.getWard());
            observer.activity.mAddress.setText(observer.activity.userInfo.getAddress());
            observer.activity.cityId = "" + observer.activity.userInfo.getCityId();
            observer.activity.districtId = "" + observer.activity.userInfo.getDistrictId();
        }
    }
}
