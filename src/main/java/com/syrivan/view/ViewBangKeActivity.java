/*
 * Shows one OjDoiSoat record, which the launching intent passes as a parcelable, in eight text
 * views that are filled once in onCreate. Most amounts go through AppUtils.formatLongWithDots with
 * the app currency symbol. The difference, note and payment rows depend on the record's status
 * string, "1" or "2". Tapping the detail row opens BangKeActivity with the record's id and
 * creation time.
 */
package com.syrivan.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peacesoft.syrivan.R;
import com.syrivan.AppController;
import com.syrivan.Utils.AppUtils;
import com.syrivan.activity.DeepLinkActivity;
import com.syrivan.config.AppConstants;
import com.syrivan.object.OjDoiSoat;

public class ViewBangKeActivity extends DeepLinkActivity {
	private OjDoiSoat doiSoat;

	private TextView tvAmount, tvFee, tvCod, tvCharge, tvDiff, tvTotal,
			tvNote, tvPayment;

	private LinearLayout layoutDetail;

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
		setContentView(R.layout.activity_viewbangke);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle("");
		toolbar.setNavigationIcon(R.drawable.ic_back);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar();

		// The record is read once under the key "OjDoiSoat". Every field read below dereferences
		// it, so callers must put a parcelable under exactly this key.
		doiSoat = getIntent().getParcelableExtra("OjDoiSoat");

		tvAmount = findViewById(R.id.tv_bangi1);
		tvFee = findViewById(R.id.tv_bangi2);
		tvCod = findViewById(R.id.tv_bangi3);
		tvCharge = findViewById(R.id.tv_bangi4);
		tvDiff = findViewById(R.id.tv_bangi5);
		tvTotal = findViewById(R.id.tv_bangi6);
		tvNote = findViewById(R.id.tv_bangi7);
		tvPayment = findViewById(R.id.tv_bangi8);

		// The first row shows the record id unchanged, not a formatted amount.
		tvAmount.setText(doiSoat.id);

		tvFee.setText(AppUtils.formatLongWithDots(doiSoat.fee,
				AppConstants.getCurrencySymbol()));

		tvCod.setText(AppUtils.formatLongWithDots(doiSoat.cod,
				AppConstants.getCurrencySymbol()));

		tvCharge.setText(AppUtils.formatLongWithDots(doiSoat.charge,
				AppConstants.getCurrencySymbol()));

		// If any of the three strings is empty, the difference is zero. Otherwise both totals must
		// parse as longs, or Long.valueOf throws NumberFormatException.
		if (doiSoat.totalCharge.equalsIgnoreCase("") || doiSoat.totalReceive.equalsIgnoreCase("")
				|| doiSoat.status.equalsIgnoreCase("")) {
			tvDiff.setText("0" + AppConstants.getCurrencySymbol());
		} else {
			long charge = Long.valueOf(doiSoat.totalCharge);
			long receive = Long.valueOf(doiSoat.totalReceive);

			// only a negative difference is shown, and never for status "2"
			if (charge - receive < 0 && !doiSoat.status.equalsIgnoreCase("2")) {
				tvDiff.setText(AppUtils.formatLongWithDots(
						String.valueOf(charge - receive),
						AppConstants.getCurrencySymbol()));
			} else {
				tvDiff.setText("0" + AppConstants.getCurrencySymbol());
			}
		}

		tvTotal.setText(AppUtils.formatLongWithDots(doiSoat.total,
				AppConstants.getCurrencySymbol()));

		// For any status other than "1" or "2", the note and payment views keep the text from the
		// layout.
		final String NOTE = doiSoat.status;

		if (NOTE.equalsIgnoreCase("1")) {
			tvNote.setText(doiSoat.note);
		} else if (NOTE.equalsIgnoreCase("2")) {
			tvNote.setText(getString(R.string.view_bangke_activity_note_number));
		}

		String pm = doiSoat.paymentMethod;

		// With status "1", payment method "1" shows text_nganluong, and every other value,
		// including empty, shows text_bank.
		if (NOTE.equalsIgnoreCase("1")) {
			if (pm.equals("1")) {
				tvPayment.setText(getString(R.string.text_nganluong));
			} else {
				tvPayment.setText(getString(R.string.text_bank));
			}
		} else if (NOTE.equalsIgnoreCase("2")) {
			tvPayment.setText("");
		}

		layoutDetail = findViewById(R.id.rl_xemchitietvandon);
		layoutDetail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ViewBangKeActivity.this,
						BangKeActivity.class);
				// The keys "id" and "time_creat" must match what BangKeActivity reads.
				intent.putExtra("id", doiSoat.id);
				intent.putExtra("time_creat", doiSoat.timeCreate);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The activity is set again on every resume, so after BangKeActivity closes, activeDialog
		// points back at this screen.
		AppController.getInstance().activeDialog = this;
	}
}
