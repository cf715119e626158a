/*
 * Receives the address search response on the main thread and puts its results into the fragment's
 * search list. Results are replaced only when the status is "OK". Any other status, or an error,
 * still refreshes the adapter with the list as it stands.
 */
package com.syrivan.activity.fragment;

import com.syrivan.restful.response.SearchAddressResponse;

import io.reactivex.observers.DisposableObserver;

final class AddressSubscriber extends DisposableObserver {
    final DropoffFragment fragment;

    AddressSubscriber(DropoffFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onNext(Object addressObj) {
        SearchAddressResponse searchAddressResponse = (SearchAddressResponse) addressObj;
        if(searchAddressResponse.getStatus().equalsIgnoreCase("OK")) {
            fragment.searchResults = searchAddressResponse.getResults();
        }

        fragment.searchAdapter.notifyDataSetChanged();
    }

    @Override
    public final void onError(Throwable e) {
        fragment.searchAdapter.notifyDataSetChanged();
    }

    @Override
    public final void onComplete() {
    }
}
