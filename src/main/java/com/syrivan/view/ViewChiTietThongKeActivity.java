/*
 * Shows one OjBangKe record, passed as the parcelable "ojBangKe": its title plus eight amounts
 * parsed from the JSON string in its detail field. Each amount goes through
 * AppUtils.formatLongWithDots. The collected money is shown without a currency symbol, and the
 * other seven use AppConstants.getCurrencySymbol().
 */
package com.syrivan.view;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.peacesoft.syrivan.R;
import com.syrivan.AppController;
import com.syrivan.Utils.AppUtils;
import com.syrivan.activity.DeepLinkActivity;
import com.syrivan.config.AppConstants;
import com.syrivan.object.OjBangKe;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewChiTietThongKeActivity extends DeepLinkActivity {
	private OjBangKe bangKe;
	
	private TextView tvTitle, tvCollect, tvPvc, tvCod, tvPbh, tvPvk, tvPch, tvDiscount, tvFee;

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
		setContentView(R.layout.activity_viewchitietthongke);
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle("");
		toolbar.setNavigationIcon(R.drawable.ic_back);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar();
		
		// The record is read once. Every view below depends on it, so callers must supply it under
		// exactly this key.
		bangKe = getIntent().getParcelableExtra("ojBangKe");
		
		tvTitle    = (TextView) findViewById(R.id.tv_title_v);
		tvCollect  = (TextView) findViewById(R.id.tv_thongke1);
		tvPvc      = (TextView) findViewById(R.id.tv_thongke2);
		tvCod      = (TextView) findViewById(R.id.tv_thongke3);
		tvPbh      = (TextView) findViewById(R.id.tv_thongke4);
		tvPvk      = (TextView) findViewById(R.id.tv_thongke5);
		tvPch      = (TextView) findViewById(R.id.tv_thongke6);
		tvDiscount = (TextView) findViewById(R.id.tv_thongke7);
		tvFee      = (TextView) findViewById(R.id.tv_thongke8);
		
		tvTitle.setText(bangKe.title);
		
		String detail =  bangKe.detail;
		
		// A parse failure or missing key throws JSONException at that point. The views set before
		// it stay filled, and the rest keep their layout text. For example, a missing "sc_pbh"
		// leaves collect, pvc and cod set and the last five unchanged.
		try {
			JSONObject json = new JSONObject(detail);
			
			// The collected money gets an empty suffix, so it is formatted with dots but no
			// currency symbol.
			tvCollect.setText(AppUtils.formatLongWithDots(json.getString("money_collect"), ""));
			
			tvPvc.setText(AppUtils.formatLongWithDots(json.getString("sc_pvc"), AppConstants.getCurrencySymbol()));
			tvCod.setText(AppUtils.formatLongWithDots(json.getString("sc_cod"), AppConstants.getCurrencySymbol()));
			tvPbh.setText(AppUtils.formatLongWithDots(json.getString("sc_pbh"), AppConstants.getCurrencySymbol()));
			tvPvk.setText(AppUtils.formatLongWithDots(json.getString("sc_pvk"), AppConstants.getCurrencySymbol()));
			tvPch.setText(AppUtils.formatLongWithDots(json.getString("sc_pch"), AppConstants.getCurrencySymbol()));
			
			tvDiscount.setText(AppUtils.formatLongWithDots(json.getString("total_discount"), AppConstants.getCurrencySymbol()));
			tvFee.setText(AppUtils.formatLongWithDots(json.getString("total_fee"), AppConstants.getCurrencySymbol()));
		} catch (JSONException e) {}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// activeDialog is set on every resume, so it points to this screen whenever it is in the
		// foreground again.
		AppController.getInstance().activeDialog = this;
	}
}
