/*
 * Lets the user pick a country from a list loaded once from the server and filtered live by the
 * search text, then returns the choice to the calling activity as a result. onCreate wires the
 * search field, clear button and list, shows a loading dialog and queues a tagged request. Its
 * response fills allCountries, the full set, and filteredCountries, the list the adapter is built
 * on, then reapplies whatever text is already typed. Each text change rebuilds filteredCountries
 * from allCountries, and a tap looks up the tapped position in filteredCountries. onDestroy
 * cancels the pending request by its tag.
 */
package com.syrivan.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.peacesoft.syrivan.R;
import com.syrivan.Utils.AutoCompleteTexViewFontView;
import com.syrivan.Utils.DividerItemDecoration;
import com.syrivan.Utils.FontView;
import com.syrivan.Utils.FontViewRobotoCondensed;
import com.syrivan.Utils.UserSession;
import com.syrivan.adapter.CountryAdapter;
import com.syrivan.object.OptionItem;
import com.syrivan.utilitis.AppUtils;
import com.syrivan.utilitis.ErrorMessages;
import com.syrivan.utilitis.LoadingDialog;
import com.syrivan.utilitis.RequestManager;
import com.syrivan.utilitis.SyrivanJsonRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

public class CountryActivity extends FragmentActivity implements TextWatcher, View.OnClickListener, CountryAdapter.OnCountryClickListener {
	/*
		Attributes
	 */
	private String requestTag = CountryActivity.class.getSimpleName();
	private RequestQueue requestQueue;
	private RecyclerView recyclerView;
	private AutoCompleteTexViewFontView searchInput;
	private FontView clearButton;

	/**
	 * Given to the adapter and only ever cleared and refilled in place, never reassigned, with
	 * notifyDataSetChanged after each change.
	 */
	ArrayList<OptionItem> filteredCountries = new ArrayList<>();
	/**
	 * Full server list; only the success listener writes it, and filtering only reads it.
	 */
	ArrayList<OptionItem> allCountries = new ArrayList<>();
	private UserSession session;
	private LoadingDialog progressHelper;
	CountryAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_country);

		session = new UserSession(this);
		requestQueue = RequestManager.getInstance(getApplicationContext()).getRequestQueue();
		progressHelper = LoadingDialog.create(this);

		FontViewRobotoCondensed tv_view_title = (FontViewRobotoCondensed) findViewById(R.id.tv_view_title);
		tv_view_title.setText(getString(R.string.country_activity_title));

		ImageView img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(CountryActivity.this);

		searchInput = (AutoCompleteTexViewFontView) findViewById(R.id.keywordSearchTextview);
		searchInput.addTextChangedListener(this);
		clearButton = (FontView) findViewById(R.id.remover_all);
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty query matches every country, because every string contains the empty
				// string, so the whole list comes back.
				searchInput.setText("");
				filterCountries("");
			}
		});
		adapter = new CountryAdapter(this, filteredCountries);
		adapter.listener = this;

		recyclerView = (RecyclerView)findViewById(R.id.countryRecyclerView);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);
		recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext()));


		HashMap<String, Object> params = new HashMap<>();
		// The dialog is shown before the request is queued and dismissed in both the success and
		// the error listener.
		progressHelper.show();
		SyrivanJsonRequest postRequest = new SyrivanJsonRequest("api/v1/mobile/country", params,
				new Response.Listener() {
					@Override
					public void onResponse(Object o) {
						JSONObject response = (JSONObject) o;
						progressHelper.dismiss();
						allCountries.clear();
						filteredCountries.clear();

						// Missing fields fall back to 0 or ""; onCountryClick reads the five
						// values back through getKey, getValue, getTitle, getDescription and
						// getPosition.
						JSONArray dataArray = response.optJSONArray("data");
						for (int i = 0; i < dataArray.length(); i++) {
							JSONObject json = dataArray.optJSONObject(i);
							OptionItem country = new OptionItem(json.optInt("id", 0), json.optInt("phone_code", 0), json.optString("country_code", ""), json.optString("country_name", ""), json.optInt("required_zipcode", 0));
							allCountries.add(country);
							filteredCountries.add(country);
						}
						// Reapplies any text typed while the request was in flight, so the list
						// matches the search box when the data arrives.
						filterCountries(searchInput.getText().toString().trim());
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				progressHelper.dismiss();
				AppUtils.showError(CountryActivity.this, ErrorMessages.getErrorMessage(error, CountryActivity.this));
			}
		});
		postRequest.setTag(requestTag);
		requestQueue.add(postRequest);

		// Asks for the soft keyboard on the search field 200 ms later rather than at once, through
		// a Handler post.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
			}
		}, 200);
	}



	@Override
	protected void onDestroy() {
		requestQueue.cancelAll(requestTag);
		super.onDestroy();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Tests the untrimmed text, so a field holding only spaces shows the clear button, yet
		// trimming turns the query into "" and every country is listed.
		if(searchInput.getText().toString().length() <= 0){
			clearButton.setVisibility(View.INVISIBLE);
			filterCountries("");
		}else {
			clearButton.setVisibility(View.VISIBLE);
			filterCountries(s.toString().trim());
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}
	/**
	 * Keeps a country when the query occurs, ignoring case, anywhere in its description or its
	 * title; for example "an" keeps one whose description is "Japan". If nothing has loaded yet,
	 * the filtered list is simply emptied.
	 */
	private void filterCountries(String query) {
		if (allCountries.size() > 0) {
			filteredCountries.clear();
			for (OptionItem country : allCountries) {
				if (country.getDescription().toLowerCase().contains(query.toLowerCase()) ||
						country.getTitle().toLowerCase().contains(query.toLowerCase())) {
					filteredCountries.add(country);
				}
			}
			adapter.notifyDataSetChanged();
		} else {
			filteredCountries.clear();
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onCountryClick(int position) {
		// position indexes the currently filtered list, not allCountries, so it must agree with
		// what the adapter last drew.
		OptionItem country = filteredCountries.get(position);
		Intent intent = new Intent();
		intent.putExtra("country_id", country.getKey());
		intent.putExtra("phone_code", country.getValue());
		intent.putExtra("country_code", country.getTitle());
		intent.putExtra("country_name", country.getDescription());
		intent.putExtra("required_zipcode", country.getPosition());
		// Sends the chosen country's values back to the caller with RESULT_OK and closes this
		// screen.
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.img_back:
				finish();
				break;
			default:
				break;
		}
	}
}
