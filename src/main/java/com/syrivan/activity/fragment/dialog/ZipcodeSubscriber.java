/*
 * Handles a zipcode lookup result for DeliveryReceiverFragment, writing its subscription into the
 * fragment's disposable and, on the UI thread, appending each returned district and its label to
 * the fragment's lists. It appends without clearing, relying on the watcher's clear before each
 * request.
 */
package com.syrivan.activity.fragment.dialog;

import com.syrivan.Utils.LocaleHelper;
import com.syrivan.restful.response.BaseResponse;
import com.syrivan.restful.response.DistrictItemResponse;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.List;

final class ZipcodeSubscriber implements Observer {

    final DeliveryReceiverFragment fragment;

    ZipcodeSubscriber(DeliveryReceiverFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSubscribe(Disposable d) {
        // Stored so onDestroyView can dispose the request; a newer lookup overwrites it.
        fragment.disposable = d;
    }

    @Override
    public void onNext(Object o) {


        final BaseResponse response = (BaseResponse)o;



        fragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Nothing is added when the response reports an error or an empty list; one item
                // fills the district field and sets the ids at once, while two or more leave the
                // choice to the bottom sheet.
                if (!response.getError() && ((List<DistrictItemResponse>)response.getData()).size() > 0) {

                    for(int i = 0; i < ((List<DistrictItemResponse>)response.getData()).size(); i++) {

                        DistrictItemResponse item = ((List<DistrictItemResponse>)response.getData()).get(i);

                        String districtAndCity = item.getDistrictName()+", "+item.getCityName();
                        if(LocaleHelper.getLanguage().equals("th")){
                            districtAndCity = item.getDistrictNameLocal()+", "+item.getCityNameLocal();
                        }

                        fragment.districtNames.add(districtAndCity);
                        fragment.districts.add(item);

                        // A single match is selected right away
                        if(i == 0 && ((List<DistrictItemResponse>)response.getData()).size() == 1) {
                            fragment.districtField.setText(districtAndCity);
                            fragment.receiver.setCityId(item.getCityId());
                            fragment.receiver.setProvinceId(item.getDistrictId());
                        }


                    }

                }
            }
        });


    }

    @Override
    public void onError(Throwable e) {

    }

    @Override
    public void onComplete() {

    }
}
