/*
 * Full-screen dialog that lets the user pick a delivery destination from two tabs: address
 * suggestions from Google Places autocomplete, and nearby post offices from the app's backend.
 * Typing in the search box is debounced by a one-second Timer that calls searchAddress, which
 * fills addressSuggestions and pushes them into the first tab's list. Choosing a suggestion
 * fetches its place details, takes the postal code, asks the zip-code API for districts and opens
 * DeliveryReceiverFragment. Saving there, or choosing a post office on the second tab, reports to
 * the SelectionListener and dismisses this dialog. The caller sets location, hint, searchText,
 * selectedTab, receiver and listener before the dialog is created, because onCreate and
 * onViewCreated read them.
 */
package com.syrivan.activity.fragment.orders;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.model.LatLng;
import com.peacesoft.syrivan.R;
import com.syrivan.AppController;
import com.syrivan.Utils.LocaleHelper;
import com.syrivan.activity.DeepLinkActivity;
import com.syrivan.activity.fragment.dialog.DeliveryReceiverFragment;
import com.syrivan.activity.model.ContactInfo;
import com.syrivan.base.BaseDialogFragment;
import com.syrivan.config.AppConstants;
import com.syrivan.models.PostModel;
import com.syrivan.models.ReceiverModel;
import com.syrivan.restful.Api;
import com.syrivan.restful.response.BaseResponse;
import com.syrivan.utilitis.AppUtils;
import com.syrivan.utilitis.GeocodeRequest;
import com.syrivan.utilitis.NetworkError;
import com.syrivan.utilitis.RequestManager;
import com.syrivan.utilitis.SyrivanJsonRequest;
import com.syrivan.utilitis.ui.EditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AddressOndemandFragment extends BaseDialogFragment implements EditText.ImeBackListener {
    /**
     * Reference point supplied by the caller. When it is non-null it starts the post-office lookup
     * in onCreate and is sent as the location bias for autocomplete. The lookup happens only in
     * onCreate, so a value assigned later affects autocomplete only.
     */
    public LatLng location;
    /**
     * Prefix for Volley request tags. The suffixes _PostList, _AddressList and _Place are appended
     * so that each kind of request can be cancelled as a group.
     */
    private String tag = "AddressOndemandFragment";
    private View rootView;
    private LinearLayout contentLayout;
    private EditText searchEditText;

    /**
     * Set as the search box hint; it is read once, in onViewCreated.
     */
    public String hint = "";

    private DeepLinkActivity hostActivity;
    private RequestQueue requestQueue;
    /**
     * Lower-cased and sent as the country component filter, so autocomplete only returns places in
     * this country.
     */
    public String countryCode = AppConstants.getCountryCode();
    /**
     * A value of 1 opens the view on the drop-off tab; any other value leaves the first tab
     * selected.
     */
    public int selectedTab = 0;

    /**
     * Autocomplete results. The list is cleared before each request and again when a response
     * arrives, then passed to the first tab's list through setAddressItems.
     */
    private ArrayList<ContactInfo> addressSuggestions = new ArrayList();
    /**
     * Filled by the post-office response. The same list instance is handed to the drop-off page,
     * so appending here and notifying that page's adapter is enough to refresh it.
     */
    ArrayList<PostModel> postOffices = new ArrayList<>();

    /**
     * Debounce timer. It is replaced on every edit, because a cancelled java.util.Timer cannot
     * schedule new tasks.
     */
    private Timer searchTimer = new Timer();

    /**
     * Current query, trimmed on each edit and on the search key. A value set by the caller before
     * the view exists is shown and searched as soon as the view is created.
     */
    public String searchText = "";

    /**
     * Receiver being filled in. An address choice writes the chosen name into it and hands it to
     * DeliveryReceiverFragment, so it must be set before a suggestion is tapped.
     */
    public ReceiverModel receiver = null;

    /**
     * Created in onViewCreated. searchAddress and the post-office response reach the list pages
     * through its addressFragment and dropoffFragment fields.
     */
    TabPagerAdapter tabAdapter;

    public static AddressOndemandFragment newInstance() {
        return new AddressOndemandFragment();
    }

    /**
     * Receives the final choice. It may stay null, in which case a choice still dismisses the
     * dialog but nothing is reported.
     */
    SelectionListener listener = null;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A window feature has to be requested before content is added, so it is requested right
        // after the dialog is built.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Get the dialog and make it full screen
        Dialog dialog = getDialog();
        if (dialog != null) {
            // The window is sized in onStart, when it already exists, so MATCH_PARENT replaces the
            // default dialog width. The transparent drawable removes the window's own background,
            // leaving only the layout's.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Cast assumes the host is a DeepLinkActivity; onCreateView installs the toolbar as that
        // activity's support action bar.
        hostActivity = (DeepLinkActivity) getActivity();
        // Every request in this class goes on this shared queue, so onDestroyView can cancel them
        // by tag.
        requestQueue = RequestManager.getInstance(getActivity()).getRequestQueue();

        // Load post offices
        if (AddressOndemandFragment.this.location != null) {
            Double lat = AddressOndemandFragment.this.location.latitude;
            Double lng = AddressOndemandFragment.this.location.longitude;

            Map<String, Object> param = new HashMap<>();
            param.put("lat", lat);
            param.put("lng", lng);
            // Asks for at most 20 post offices within a radius of 20 around the point; both values
            // are sent as strings.
            param.put("limit", "20");
            param.put("radius", "20");

            SyrivanJsonRequest request = new SyrivanJsonRequest("api/v1/post-office/find-around", param,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            JSONArray postsData = response.optJSONArray("data");
                            // Entries are only appended. An empty data array leaves both the list
                            // and the adapter untouched.
                            if (postsData.length() > 0) {
                                for (int i = 0; i < postsData.length(); i++) {
                                    JSONObject eachPost = postsData.optJSONObject(i);
                                    postOffices.add(new PostModel(eachPost));
                                }
                                // dropoffFragment is assigned only when the pager builds page 1.
                                // The drop-off page shares this list from its creation (see
                                // TabPagerAdapter); it may not exist yet.
                                AddressListFragment fragment = tabAdapter == null ? null : tabAdapter.dropoffFragment;
                                if (fragment != null && fragment.adapter != null) {
                                    fragment.adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        // A failed lookup leaves the drop-off list empty, with no message shown.
                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    });
            // Tagged so onDestroyView can cancel the request if the dialog closes before the reply
            // arrives.
            request.setTag(this.tag + "_PostList");
            requestQueue.add(request);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.address_ondemand_layout, container, false);
        CoordinatorLayout container1 = (CoordinatorLayout) rootView.findViewById(R.id.main_content);
        // Passing a null listener still makes the root clickable, so taps on the background are
        // consumed here instead of reaching views behind the dialog.
        container1.setOnClickListener(null);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.contentFocus);

        Toolbar toolBar = (Toolbar) rootView.findViewById(com.garrovo.my2c2psdk.R.id.toolbar);
        toolBar.setTitle("");
        // The title is blanked and a back icon is set. The toolbar then becomes the activity's
        // action bar, and its navigation click closes only this dialog.
        toolBar.setNavigationIcon(R.drawable.ic_back);
        hostActivity.setSupportActionBar(toolBar);
        hostActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        hostActivity.getSupportActionBar();

        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddressOndemandFragment.this.dismiss();
            }
        });

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        searchEditText = (EditText) view.findViewById(R.id.addressSearchEdittext);
        searchEditText.setHint(AddressOndemandFragment.this.hint);
        // A preset query is shown with the clear icon and searched at once. setText runs before
        // the TextWatcher is attached below, so it does not also schedule a debounced search.
        if (searchText.trim().length() > 0) {
            searchEditText.setText(searchText);
            if (searchText.length() > 0) {
                searchEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_close_dialog, 0);
            }
            searchAddress();
        }

        searchEditText.setOnEditTextImeBackListener(this);

        searchEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A finger lift inside the right-hand strip, as wide as the compound drawable,
                // counts as a tap on the clear icon. The check is made only when the trimmed text
                // is non-empty, which is when that icon is set.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Handle action when user lift their finger
                    if (searchEditText.getText().toString().trim().length() > 0 && event.getX() >= (searchEditText.getWidth() - searchEditText.getCompoundDrawables()[2].getBounds().width())) {
                        // User click on the Drawable Right
                        AddressOndemandFragment.this.searchText = "";
                        // Clearing the text also fires the TextWatcher, which selects the address
                        // tab and schedules another search a second later. The direct
                        // searchAddress call empties the list right away.
                        searchEditText.getText().clear();
                        searchEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        searchAddress();
                        // Returning true consumes the lift, so the field does not also treat it as
                        // an ordinary tap.
                        return true;
                    }
                }
                return false;
            }
        });

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // The keyboard's search key runs the search at once instead of waiting for the
                // debounce. A timer scheduled by the last edit can still fire a second search for
                // the same text.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    AddressOndemandFragment.this.searchText = searchEditText.getText().toString().trim();
                    searchAddress();
                    handled = true;
                }
                return handled;
            }
        });


        final TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.ondemand_tab_address)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.ondemand_tab_dropoff)));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // Reaches into TabLayout's view tree. Its first child is cast to a LinearLayout holding
        // one child per tab, and the second child of each tab is cast to the title TextView so
        // all-caps can be turned off and the colour set.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            LinearLayout ll = (LinearLayout) ((LinearLayout) tabLayout.getChildAt(0)).getChildAt(i);
            TextView mAlertView = (TextView) ll.getChildAt(1);
            mAlertView.setAllCaps(false);
            mAlertView.setTextColor(getActivity().getResources().getColor(com.garrovo.my2c2psdk.R.color.blackDefault));
        }

        final ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewPage);
        // The page count comes from the two tabs just added, which matches the two positions that
        // getItem builds.
        tabAdapter = new TabPagerAdapter(getChildFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(tabAdapter);

        // Pager and tabs are linked in both directions: swipes update the selected tab, and
        // selecting a tab moves the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Selecting tab 1 goes through the listener above, which moves the pager to the drop-off
        // page.
        if (AddressOndemandFragment.this.selectedTab == 1) {
            tabLayout.getTabAt(1).select();
        }

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Any edit switches back to the address tab, because search results only appear
                // there.
                tabLayout.getTabAt(0).select();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The trimmed text becomes searchText, and the clear icon is shown only when it is
                // non-empty.
                AddressOndemandFragment.this.searchText = searchEditText.getText().toString().trim();
                if (AddressOndemandFragment.this.searchText.length() > 0) {
                    searchEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_close_dialog, 0);
                } else {
                    // Remove close icon
                    searchEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
                // Debounce: each edit cancels the pending search and schedules a new one a second
                // later. Typing "abc" quickly therefore sends one request, for "abc". The task
                // runs on the timer's own thread, not the UI thread.
                AddressOndemandFragment.this.searchTimer.cancel();
                AddressOndemandFragment.this.searchTimer = new Timer();
                timerTask task = new timerTask();
                AddressOndemandFragment.this.searchTimer.schedule(task, 1000);
            }
        });

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AppUtils.showKeyboard(getActivity(), searchEditText);
            }
        }, 300);
    }

    /**
     * Runs on the Timer's background thread, which is why searchAddress posts its list-clearing
     * work through runOnUiThread.
     */
    private class timerTask extends TimerTask {
        @Override
        public void run() {
            searchAddress();
        }
    }

    /**
     * Builds the two list pages and keeps references to the instances it creates, which the outer
     * class uses to push data into them. Each call to getItem replaces the stored reference for
     * that position.
     */
    final class TabPagerAdapter extends FragmentStatePagerAdapter {
        int tabCount;
        /**
         * Assigned only in getItem, so it stays null until the pager asks for position 0.
         */
        public AddressListFragment addressFragment;
        /**
         * Assigned only in getItem, so it stays null until the pager asks for position 1.
         */
        public AddressListFragment dropoffFragment;

        public TabPagerAdapter(FragmentManager fm, int tabCount) {
            super(fm);
            this.tabCount = tabCount;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    addressFragment = AddressListFragment.newInstance();
                    // The address page uses mode 0 and the drop-off page mode 1. Only this page's
                    // address callback does any work.
                    addressFragment.mode = 0;
                    addressFragment.itemListener = new AddressListFragment.OnAddressSelectedListener() {
                        @Override
                        public void onAddressSelected(final ContactInfo address) {
                            // The chosen name is written into receiver before the details lookup,
                            // so it is already set when DeliveryReceiverFragment receives the
                            // receiver.
                            AddressOndemandFragment.this.receiver.setAddress(address.name);
                            AddressOndemandFragment.this.receiver.setAddressFull(address.name + " " + address.phone);

                            // Get detail for place
                            if (address != null) {
                                Map<String, Object> param = new HashMap<>();
                                // The suggestion's address field is sent as place_id, so it has to
                                // hold the identifier taken from the autocomplete prediction.
                                param.put("place_id", address.address);
                                param.put("key", getString(R.string.google_maps_key));

                                // The base URL can be overridden with a system property and
                                // otherwise defaults to the public Maps endpoint; the path
                                // requests place details.
                                GeocodeRequest request = new GeocodeRequest(System.getProperty("syrivan.server.url", "https://maps.googleapis.com/") + "maps/api/place/details/json", param,
                                        new Response.Listener<JSONObject>() {
                                            @Override
                                            public void onResponse(JSONObject response) {
                                                // A response without a result stops here silently,
                                                // with no message and no dialog opened.
                                                JSONObject jsonResult = response.optJSONObject("result");
                                                if (jsonResult == null) {
                                                    return;
                                                }
                                                JSONArray jsonArary = jsonResult.optJSONArray("address_components");
                                                if (jsonArary.length() > 0) {
                                                    for (int i = 0; i < jsonArary.length(); i++) {
                                                        JSONObject addrItem = jsonArary.optJSONObject(i);
                                                        JSONArray typeArray = addrItem.optJSONArray("types");
                                                        if (typeArray.length() > 0) {
                                                            for (int j = 0; j < typeArray.length(); j++) {
                                                                String item = typeArray.optString(j);
                                                                // contentEquals requires an exact type match, unlike
                                                                // the substring test used for districts. break ends
                                                                // only the type loop, so later components are still
                                                                // scanned and another postal_code entry would start
                                                                // a second lookup.
                                                                if (item.contentEquals("postal_code")) {
                                                                    // Trimmed for the API call but passed untrimmed to
                                                                    // the receiver dialog as zipcodeText.
                                                                    final String zipcode = addrItem.optString("long_name", "");
                                                                    // Find a district by zipcode
                                                                    Api service = AppController.getSecondaryRetrofit().create(Api.class);
                                                                    // Call API
                                                                    service.requestZipcode(LocaleHelper.getLanguage(), zipcode.trim())
                                                                            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                                                            .observeOn(io.reactivex.schedulers.Schedulers.newThread())
                                                                            .subscribe(new io.reactivex.Observer() {
                                                                                @Override
                                                                                public void onSubscribe(io.reactivex.disposables.Disposable d) {
                                                                                }

                                                                                @Override
                                                                                public void onNext(Object o) {
                                                                                    // The Observer is raw, so each emission is cast to
                                                                                    // BaseResponse. Results are observed on a new
                                                                                    // thread, so the fragment work below is posted to
                                                                                    // the UI thread.
                                                                                    final BaseResponse response = (BaseResponse) o;
                                                                                    AddressOndemandFragment.this.getActivity().runOnUiThread(new Runnable() {
                                                                                    @Override
                                                                                    public void run() {
                                                                                    // The receiver dialog opens only when the response
                                                                                    // has no error flag and its data list has at least
                                                                                    // one district. An empty list or an error ends the
                                                                                    // flow with no feedback.
                                                                                    if (!response.getError()) {
                                                                                        List data = (List) response.getData();
                                                                                        if (data.size() > 0) {
                                                                                            DeliveryReceiverFragment fragment = DeliveryReceiverFragment.newInstance();
                                                                                            fragment.districts = data;
                                                                                            fragment.receiver = AddressOndemandFragment.this.receiver;
                                                                                            fragment.addressText = address.name;
                                                                                            fragment.zipcodeText = zipcode;
                                                                                            // Non-cancelable, so neither back nor an outside tap
                                                                                            // can close it.
                                                                                            fragment.setCancelable(false);
                                                                                            fragment.show(AddressOndemandFragment.this.getActivity().getSupportFragmentManager(), "DeliveryReceiverFragment");

                                                                                            // The callback is attached after show(), which only
                                                                                            // schedules the fragment transaction, so it is in
                                                                                            // place before the user can save.
                                                                                            fragment.listener = new DeliveryReceiverFragment.ReceiverCallback() {
                                                                                                @Override
                                                                                                public void onReceiverSaved(ReceiverModel receiver) {
                                                                                                    // Saving reports the receiver upward when a listener
                                                                                                    // exists and then closes this picker as well, so the
                                                                                                    // user goes straight back to the caller.
                                                                                                    if (AddressOndemandFragment.this.listener != null) {
                                                                                                        AddressOndemandFragment.this.listener.onReceiverSelected(receiver);
                                                                                                    }

                                                                                                    AddressOndemandFragment.this.dismiss();
                                                                                                }
                                                                                            };
                                                                                        }
                                                                                    }
                                                                                    }
                                                                                    });
                                                                                }

                                                                                @Override
                                                                                public void onError(final Throwable e) {
                                                                                    // Zip-code failures are shown as a message built by
                                                                                    // NetworkError, again posted to the UI thread.
                                                                                    AddressOndemandFragment.this.getActivity().runOnUiThread(new Runnable() {
                                                                                        @Override
                                                                                        public void run() {
                                                                                    AppUtils.showMessage(AddressOndemandFragment.this.getActivity(), null, new NetworkError(AddressOndemandFragment.this.getActivity(), e).getDisplayMessage());
                                                                                        }
                                                                                    });
                                                                                }

                                                                                @Override
                                                                                public void onComplete() {
                                                                                }
                                                                            });
                                                                    break;
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        },
                                        new Response.ErrorListener() {
                                            @Override
                                            public void onErrorResponse(VolleyError error) {
                                                // Place-details failures show a NetworkError
                                                // message, and the dialog stays open so another
                                                // suggestion can be tried.
                                                AppUtils.showMessage(AddressOndemandFragment.this.getActivity(), null, new NetworkError(AddressOndemandFragment.this.getActivity(), error).getDisplayMessage());
                                            }
                                        });
                                // Tagged _Place so closing the dialog cancels a pending details
                                // lookup. The zip-code call started from its response is not tied
                                // to this tag.
                                request.setTag(AddressOndemandFragment.this.tag + "_Place");
                                requestQueue.add(request);
                            }
                        }

                        @Override
                        public void onPostSelected(PostModel post) {

                        }
                    };
                    fragment = addressFragment;
                    break;
                case 1:
                    dropoffFragment = AddressListFragment.newInstance();
                    dropoffFragment.mode = 1;
                    // The page gets postOffices itself, so offices the post-office response adds
                    // later appear once that page's adapter is notified.
                    dropoffFragment.postItems = postOffices;
                    dropoffFragment.itemListener = new AddressListFragment.OnAddressSelectedListener() {
                        @Override
                        public void onAddressSelected(ContactInfo address) {

                        }

                        @Override
                        public void onPostSelected(PostModel post) {
                            // Choosing a post office reports it when a listener exists and closes
                            // the picker; this page's address callback does nothing.
                            if (AddressOndemandFragment.this.listener != null) {
                                AddressOndemandFragment.this.listener.onPostSelected(post);
                            }
                            AddressOndemandFragment.this.dismiss();
                        }
                    };
                    fragment = dropoffFragment;
                    break;
                default:
                    break;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            // Returns the tab count passed in, which is two here.
            return tabCount;
        }
    }

    @Override
    public void onDestroyView() {
        // Stops a pending debounced search so it cannot run after the view is gone.
        if (AddressOndemandFragment.this.searchTimer != null) {
            AddressOndemandFragment.this.searchTimer.cancel();
        }

        // Cancels the tagged requests of all three kinds, so their callbacks do not reach
        // tabAdapter or list pages that are being torn down.
        requestQueue.cancelAll(AddressOndemandFragment.this.tag + "_PostList");
        requestQueue.cancelAll(AddressOndemandFragment.this.tag + "_AddressList");
        requestQueue.cancelAll(AddressOndemandFragment.this.tag + "_Place");

        super.onDestroyView();
    }

    /**
     * Called from the UI thread and from the timer thread. A blank query clears the suggestions
     * and the first tab without sending a request. Otherwise it builds a Places autocomplete query
     * limited to countryCode and biased toward location, cancels any autocomplete request still in
     * flight, and queues the new one.
     */
    void searchAddress() {
        if (AddressOndemandFragment.this.searchText.trim().isEmpty()) {
            AddressOndemandFragment.this.addressSuggestions.clear();

            // Posted to the UI thread because this path can run on the timer thread.
            AddressOndemandFragment.this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AddressListFragment fragment = tabAdapter.addressFragment;
                    fragment.addressItems.clear();
                    fragment.adapter.notifyDataSetChanged();
                }
            });

        } else {
            Map<String, Object> param = new HashMap<>();
            param.put("input", AddressOndemandFragment.this.searchText.trim());
            param.put("key", AddressOndemandFragment.this.getString(R.string.google_maps_key));
            param.put("language", LocaleHelper.getLanguage());

            // Add localize
            String components = "country:" + AddressOndemandFragment.this.countryCode.toLowerCase();
            // For example, a countryCode of "TH" is sent as components=country:th.
            param.put("components", components);
            // The radius is 1000 metres around the location bias. When location is null, radius is
            // sent without a location.
            param.put("radius", "1000");
            // Add location reference
            if (location != null) {
                // Formatted as "lat,lng", for example "13.75,100.5".
                String locationStr = AddressOndemandFragment.this.location.latitude + "," + AddressOndemandFragment.this.location.longitude;
                param.put("location", locationStr);
            }

            new StringBuilder("Param: ").append(param.toString());

            // Cleared before sending. The error listener then hands over this empty list, so a
            // failed request shows no suggestions rather than stale ones.
            AddressOndemandFragment.this.addressSuggestions.clear();
            GeocodeRequest request = new GeocodeRequest(System.getProperty("syrivan.server.url", "https://maps.googleapis.com/") + "maps/api/place/autocomplete/json", param,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            AddressOndemandFragment.this.addressSuggestions.clear();
                            JSONArray jsonArray = response.optJSONArray("predictions");
                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // Each prediction becomes a ContactInfo built from its main
                                    // text, secondary text and place_id, with empty strings for
                                    // missing fields. The place_id is what a later selection sends
                                    // to the details lookup.
                                    JSONObject jsonItem = jsonArray.optJSONObject(i);
                                    JSONObject jsonFormatting = jsonItem.optJSONObject("structured_formatting");
                                    ContactInfo
                                            address = new ContactInfo(
                                            jsonFormatting.optString("main_text", ""),
                                            jsonFormatting.optString("secondary_text", ""),
                                            jsonItem.optString("place_id", "")
                                    );
                                    AddressOndemandFragment.this.addressSuggestions.add(address);
                                }
                            }
                            // Replaces the first page's items with the predictions just parsed.
                            AddressListFragment fragment = tabAdapter.addressFragment;
                            fragment.setAddressItems(AddressOndemandFragment.this.addressSuggestions);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (AddressOndemandFragment.this.addressSuggestions != null) {
                                AddressListFragment fragment = tabAdapter.addressFragment;
                                fragment.setAddressItems(AddressOndemandFragment.this.addressSuggestions);
                            }
                        }
                    });
            // Cancelling earlier autocomplete requests before queueing this one keeps only the
            // newest query in flight, so a slow reply for older text cannot overwrite newer
            // results.
            requestQueue.cancelAll(AddressOndemandFragment.this.tag + "_AddressList");
            request.setTag(AddressOndemandFragment.this.tag + "_AddressList");
            requestQueue.add(request);
        }
    }

    @Override
    public void onImeBack(EditText ctrl) {

    }

    /**
     * Result callbacks: onPostSelected fires for a drop-off choice, and onReceiverSelected fires
     * after a receiver is saved from an address choice.
     */
    public interface SelectionListener {
        void onPostSelected(PostModel receiverModel);

        void onReceiverSelected(ReceiverModel receiverModel);
    }
}
