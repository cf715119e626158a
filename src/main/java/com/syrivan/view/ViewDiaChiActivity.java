/*
 * Lets the user search for an address or city and hands the chosen one back to the calling screen
 * as an activity result. Typing in the search field is debounced with a Timer. 300 ms after the
 * last change, the trimmed text is sent as a GET request to one of two endpoints, chosen by
 * whether the selected country is the domestic one, and the JSON reply refills the shared
 * addresses list that the adapter shows. Tapping a row packs that entry's IDs and names, plus the
 * current country fields, into the result bundle and finishes. The country fields start from
 * AppConstants, may be replaced by intent extras, and can be changed again through CountryActivity
 * (request code 2005), which opens only when task is "taovandon".
 */
package com.syrivan.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.turbomanage.httpclient.AsyncCallback;
import com.turbomanage.httpclient.HttpResponse;
import com.turbomanage.httpclient.ParameterMap;
import com.peacesoft.syrivan.R;
import com.syrivan.AppController;
import com.syrivan.Utils.AppUtils;
import com.syrivan.Utils.FontView;
import com.syrivan.Utils.FontViewRobotoCondensed;
import com.syrivan.Utils.LocaleHelper;
import com.syrivan.Utils.UserSession;
import com.syrivan.activity.DeepLinkActivity;
import com.syrivan.adapter.NotificationAdapter;
import com.syrivan.config.AppConstants;
import com.syrivan.custom.FavoriteStorage;
import com.syrivan.object.OjDiaChi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements OnClickListener so the clear button and the country selector share one onClick.
 */
public class ViewDiaChiActivity extends DeepLinkActivity implements  View.OnClickListener{
    private FavoriteStorage customHelper;
    NotificationAdapter addressAdapter;
    private FontView clearButton;
    private FontViewRobotoCondensed countryCodeView;
    public FontViewRobotoCondensed resultTitleView;
    private UserSession authHelper;
    /**
     * Holds the Timer for the most recent keystroke; each new change cancels it, so only the last
     * pending search runs.
     */
    private Timer searchTimer;
    private AutoCompleteTextView searchInput;
    @BindView(R.id.address_search_title) TextView mAddressTitle;
    private ListView addressListView;
    private RelativeLayout countrySelector;
    /**
     * Rebuilt on the timer thread for every search, so one field serves all searches in turn.
     */
    private ParameterMap searchParams;
    private Unbinder unbinder;
    /**
     * Backing list of addressAdapter, and row positions index into it, so it is cleared and
     * refilled in place rather than replaced.
     */
    ArrayList<OjDiaChi> addresses = new ArrayList<>();
    List<String> addressLines = new ArrayList<>();
    ArrayList<OjDiaChi> localAddresses = new ArrayList<>();
    OjDiaChi address;
    /**
     * "taovandon" narrows the search to provinces, leaves the ward ID empty and enables the
     * country selector; the value is empty when no extra is passed.
     */
    String task="";
    /**
     * Set for each domestic result; foreign results reuse whatever the last domestic parse left,
     * or null if there was none.
     */
    String wardId;
    /**
     * These default to the domestic country; extras or the country picker overwrite them, and
     * every result bundle copies them.
     */
    int countryId =AppConstants.DOMESTIC_COUNTRY_ID, phoneCode=AppConstants.DOMESTIC_PHONE_CODE;
    private String countryCode = AppConstants.COUNTRY_CODE;
    String countryName = AppConstants.COUNTRY_NAME;

    /**
     * Routes the toolbar's up arrow to onBackPressed, so it gets the same slide transition as the
     * back key; other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewdiachi);
        // Binds mAddressTitle through ViewDiaChiActivity_ViewBinding; this must happen before the
        // title text is set below.
        unbinder = ButterKnife.bind(this);
// set toolbar
        Toolbar toolbar = (Toolbar) findViewById(com.garrovo.my2c2psdk.R.id.toolbar);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.ic_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar();

        customHelper = new  FavoriteStorage();
        FavoriteStorage.clearLegacyPreferences(this);
        authHelper = new UserSession(this);
        Bundle extras = getIntent().getExtras();

        searchInput = (AutoCompleteTextView) findViewById(R.id.autoComplete);
        countryCodeView = (FontViewRobotoCondensed) findViewById(R.id.autoCompleteCountry);
        resultTitleView = (FontViewRobotoCondensed) findViewById(R.id.fontViewRobotoCondensed);
        countrySelector = (RelativeLayout) findViewById(R.id.selectCountryCodeRL);
        countrySelector.setOnClickListener(this);


        // Without extras, task stays empty and the country fields keep their AppConstants
        // defaults, so the hint and title keep their layout values.
        if (extras != null) {
            task = extras.getString("task", "");

            // Missing extras become 0 and empty strings here, not the defaults. For example, with
            // no CountryId, countryId becomes 0 and showNoInternet() is true unless 0 is the
            // domestic ID.
            countryId =  extras.getInt("CountryId", 0);
            countryName = extras.getString("CountryName", "");
            countryCode = extras.getString("CountryCode", "");
            phoneCode = extras.getInt("CountryPhoneCode", 0);
            countryCodeView.setText(countryCode);


            // A foreign country asks for a province or country name; otherwise the prompt depends
            // on task.
            if(showNoInternet()){
                searchInput.setHint(getString(R.string.view_diachi_activity_input_province_country));
                mAddressTitle.setText(getString(R.string.view_diachi_activity_input_province_country));


            }else if(task.equals("taovandon"))
            {
                searchInput.setHint(getString(R.string.view_diachi_activity_input_province));
                mAddressTitle.setText(getString(R.string.view_diachi_activity_input_province));
            }else{
                mAddressTitle.setText(getString(R.string.view_diachi_activity_input_ward_province));
                searchInput.setHint(getString(R.string.view_diachi_activity_input_ward_province));
            }


        }


        // Repeated outside the extras block so the default code also shows when no extras arrive.
        countryCodeView.setText(countryCode);

        clearButton = (FontView) findViewById(R.id.remover_all);
        clearButton.setVisibility(View.INVISIBLE);
        // Clearing the text fires the watcher, which resets the list to the nearby state.
        clearButton.setOnClickListener(this);

        addressListView = (ListView) findViewById(R.id.activity_viewdiachi_lstDataLocal);
        addressAdapter = new NotificationAdapter(getApplicationContext(),  addresses);
        addressListView.setAdapter(addressAdapter);
        addressListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes addresses directly, so the adapter must show that list in
                // the same order.
                OjDiaChi location = addresses.get(position);
                if (location != null) {
                    Bundle bundle = new Bundle();
                    // Result keys the caller reads: city and district names, city ID, ward ID (the
                    // entry's id) and district ID, plus the current country fields rather than the
                    // ones stored in the entry.
                    bundle.putString("param_result", location.cityName);
                    bundle.putString("param_result1", location.districtName);
                    bundle.putString("iDCity",location.cityId );
                    bundle.putString("iDWard",location.id);
                    bundle.putString("iDistrict_id",location.districtId);
                    bundle.putInt("phone_code",phoneCode);
                    bundle.putInt("country_id", countryId);
                    bundle.putString("country_code", countryCode);
                    bundle.putString("country_name", countryName);

                    Intent mIntent = new Intent();
                    mIntent.putExtras(bundle);
                    setResult(Activity.RESULT_OK, mIntent);
                    finish();
                }
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {

                Log.w("onTextChanged", s.toString());
                // debounce: search 300 ms after the last change
                if (searchTimer != null)
                    searchTimer.cancel();
                // Creates a fresh Timer per keystroke after cancelling the previous one. Typing
                // "Hanoi" quickly leaves only the timer from the final "i", which fires 300 ms
                // later.
                final Timer timer = new Timer();
                searchTimer = timer;
                // The task runs on the Timer's own thread, so view updates are posted through
                // runOnUiThread.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Log.w("run TextChanged", s.toString());
                        String text = "" + s.toString();
                        Log.w("TextChanged", "text: " + text);


                        // Whitespace-only input counts as empty and takes the reset branch at the
                        // end.
                        if (text.trim().length() > 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    resultTitleView.setText(getString(R.string.text_result));
                                }
                            });
                                    // The client and parameters are built on the timer thread;
                                    // client.get is asynchronous, so the timer is cancelled as
                                    // soon as the request has been started.
                                    final String query = text.trim();
                                    String domain ="";
                                    if(showNoInternet())
                                    {
                                        domain =AppConstants.getServerUrl();
                                    }else {
                                        domain = System.getProperty("syrivan.server.url", "http://address-search.example/");
                                    }
                                    com.turbomanage.httpclient.android.AndroidHttpClient client= new com.turbomanage.httpclient.android.AndroidHttpClient(domain);
                                    // Up to 5 retries and a 30 000 ms (1000 * 30) connection
                                    // timeout.
                                    client.setMaxRetries(5);
                                    client.setConnectionTimeout(1000 * 30);
                                    String url ="";

                                    if(showNoInternet())
                                    {

                                        // Foreign lookup: cities of the selected country by its
                                        // ID, at most 20.
                                        url ="api/v1/mobile/city-global/"+countryId;

                                        searchParams = new ParameterMap()
                                                .add("q", query)
                                                .add("size", "20");
                                    }else{
                                        // Domestic lookup; outside "taovandon" the extra full=true
                                        // is sent, and parsing then also reads ward_id.
                                        url ="app/search/address";

                                        if(task.equals("taovandon"))
                                        {
                                            searchParams = new ParameterMap()
                                                    .add("q", query)
                                                    .add("size", "20");

                                        }else{


                                            searchParams = new ParameterMap()
                                                    .add("q", query)
                                                    .add("size", "20")
                                            .add("full", "true");
                                        }

                                    }

                                    // This system property turns off HTTP keep-alive for the whole
                                    // process, not just this client.
                                    System.setProperty("http.keepAlive", "false");
                                    // Each search sends the session access token and the lowercase
                                    // language code.
                                    client.addHeader("Authorization", UserSession.getAccessToken());
                                    client.addHeader("LANGUAGE", LocaleHelper.getLanguage().toLowerCase());
                                    client.get(url, searchParams, new AsyncCallback() {
                                        @Override
                                        public void onComplete(HttpResponse response) {
                                            Log.w("onComplete", "onComplete");
                                            // No response or no body empties the list.
                                            if (response == null || response.getBodyAsString() == null) {
                                                addresses.clear();
                                                addressAdapter.notifyDataSetChanged();
                                                return;
                                            }
                                            try {
                                                JSONObject responseObject = new JSONObject(response.getBodyAsString());
                                                // Expects an object with error and data keys. If
                                                // data is missing or not an array, the exception
                                                // comes before the clears below, so the previous
                                                // results stay listed.
                                                JSONArray jsonLocations = responseObject.getJSONArray("data");

                                                // New results replace earlier ones rather than
                                                // extending them.
                                                localAddresses.clear();
                                                addresses.clear();
                                                addressLines.clear();
                                                // error is compared as the string "true"; in that
                                                // case the list stays empty.
                                                if (responseObject.getString("error").equals("true")) {
                                                    localAddresses.clear();
                                                    addressLines.clear();
                                                    addressAdapter.notifyDataSetChanged();
                                                } else {
                                                    for (int i = 0; i < jsonLocations.length(); i++) {
                                                        JSONObject object = jsonLocations.getJSONObject(i);
                                                        if(countryId ==AppConstants.DOMESTIC_COUNTRY_ID)
                                                        {

                                                            // Domestic hits carry their fields in a nested
                                                            // _source object, read as a string and parsed again.
                                                            // A missing field throws, and the catch then shows
                                                            // only the entries parsed before it.
                                                            String source = object.getString("_source");
                                                            JSONObject jsonSource = new JSONObject(source);
                                                            final String city_id = jsonSource.getString("city_id");
                                                            final String city_name = jsonSource.getString("city_name");
                                                            final String district_name = jsonSource.getString("district_name");
                                                            final String _id = jsonSource.getString("_id");
                                                            final String district_id = jsonSource.getString("district_id");
                                                            final String full_address = jsonSource.getString("full_address");
                                                            // Province-only searches send no full flag, so no
                                                            // ward_id is read and the ward is stored empty.
                                                            if(task.equals("taovandon"))
                                                            {
                                                                wardId="";
                                                            }else{

                                                                wardId = jsonSource.getString("ward_id");
                                                            }


                                                            addressLines.add(full_address);
                                                            // Domestic entries always get the domestic country
                                                            // ID and phone code, whatever the fields hold.
                                                            address = new OjDiaChi( city_id,city_name,district_id,district_name,
                                                                    _id,full_address,wardId,AppConstants.DOMESTIC_COUNTRY_ID, AppConstants.DOMESTIC_PHONE_CODE
                                                                  );
                                                            addresses.add(address);
                                                        }else {

                                                            // Foreign hits are flat: the name comes from
                                                            // city_name, id becomes the city ID, and district
                                                            // and entry IDs are "0". For example, id 12 and
                                                            // city_name " Paris " with countryName "X" give city
                                                            // "12"/"Paris" and the line "Paris, X".
                                                            String infoAddress = object.optString("city_name", "").trim();
                                                            infoAddress += ", " + countryName;
                                                            addressLines.add(infoAddress);
                                                            Integer orderU =  object.optInt("id", 0);
                                                            address = new OjDiaChi( orderU.toString(),
                                                                    object.optString("city_name", "").trim(), "0","",
                                                                    "0",infoAddress, wardId,countryId, phoneCode);
                                                            addresses.add(address);
                                                        }

                                                    }
                                                    addressAdapter.notifyDataSetChanged();
                                                }
                                            } catch (JSONException e) {
                                                e.fillInStackTrace();
                                                addressAdapter.notifyDataSetChanged();
                                            }
                                        }

                                        @Override
                                        public void onError(Exception error) {
                                            // Errors are only logged; the list keeps its last
                                            // contents.
                                            super.onError(error);
                                            Log.w("onComplete", "onError");
                                        }
                                    });
                        } else {

                            // Empty input clears the results and switches the heading to the
                            // nearby title.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    addresses.clear();
                                    resultTitleView.setText(getString(R.string.text_nearby));
                                    addressAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                        // Releases this Timer's thread once the task has run; otherwise a Timer
                        // keeps its thread alive.
                        timer.cancel();
                    }
                 },300);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this screen as the app's activeDialog each time it comes to the front.
        AppController.getInstance().activeDialog = this;

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the ButterKnife binding, so mAddressTitle is nulled after destruction.
        unbinder.unbind();
    }

    /**
     * True exactly when the selected country is not the domestic one; this decides the hints, the
     * endpoint and the parameters.
     */
    private Boolean showNoInternet() {
        if(countryId!=AppConstants.DOMESTIC_COUNTRY_ID)
        {
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Reply from CountryActivity.
            case 2005: {

                // On cancel the country stays unchanged, but the keyboard is still requested
                // below.
                if (resultCode == Activity.RESULT_OK ) {
                    Bundle bundle = data.getExtras();
                    // Missing keys fall back to 0 and empty strings. The new country applies from
                    // the next search; current results are not refreshed.
                    countryId = bundle.getInt("country_id", 0);
                    phoneCode = bundle.getInt("phone_code", 0);
                    countryCode = bundle.getString("country_code", "");
                    countryName = bundle.getString("country_name", "");
                    countryCodeView.setText(countryCode);
                    searchInput.getText().toString().trim().length();
                }

                // Requests the soft keyboard on the search field 200 ms after returning.
                new Handler().postDelayed(new Runnable() {

                    public void run() {
                        InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
                        inputMethodManager.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
                    }

                }, 200L);
                break;
            }

        }
    }

    @Override
    public void onBackPressed() {
        // Finishes without setting a result, so the caller gets RESULT_CANCELED; then the slide
        // animation plays.
        super.onBackPressed();
        AppUtils.slideInFromRight(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.remover_all:
                // Emptying the text triggers the watcher's reset path after the 300 ms delay.
                searchInput.setText("");
                break;
            case R.id.selectCountryCodeRL:
                // The country choice is offered only when task is "taovandon"; for other tasks the
                // tap does nothing.
                if(task.equals("taovandon"))
                {
                AppUtils.setKeyboardAdjustResize(this);
                Intent mIntent = new Intent(this, CountryActivity.class);
                startActivityForResult(mIntent, 2005);}
                break;
            default:
                break;
        }

    }
}
