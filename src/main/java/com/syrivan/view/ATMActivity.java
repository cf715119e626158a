/*
 * Collects a bank account (holder name, account number and a bank chosen from a server list) plus
 * photos of both sides of an ID card, and posts them to the bank-config create endpoint. onCreate
 * loads the bank list first. Once that list is parsed, loadBankConfig fills the form, the image
 * pager and the spinner from any saved config. Tapping a camera area opens a photo dialog, and the
 * chosen or captured picture passes through the permission check, then resizing and re-saving in
 * onActivityResult, then uploadImage, whose returned path replaces the matching imageList entry.
 * onClickAtmUpdate validates the form and, when the session's security layer is 1, requests an OTP
 * and submits only after the code is typed into a dialog. The fields imageList,
 * selectedImageIndex, imageUri, imagePath and bankCode carry state between these asynchronous
 * callbacks.
 */
package com.syrivan.view;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.RequestBody;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.peacesoft.syrivan.R;
import com.syrivan.AppController;
import com.syrivan.Utils.AppUtils;
import com.syrivan.Utils.ButtonFontView;
import com.syrivan.Utils.EdittextFontView;
import com.syrivan.Utils.FontView;
import com.syrivan.Utils.FontViewRobotoCondensed;
import com.syrivan.Utils.LocaleHelper;
import com.syrivan.Utils.UserSession;
import com.syrivan.activity.DeepLinkActivity;
import com.syrivan.adapter.ImagePagerAdapter;
import com.syrivan.config.AppConstants;
import com.syrivan.model.KeyValue;
import com.syrivan.restful.Api;
import com.syrivan.restful.response.UploadImageResponse;
import com.syrivan.utilitis.ErrorMessages;
import com.syrivan.utilitis.LoadingDialog;
import com.syrivan.utilitis.NetworkError;

import rebus.permissionutils.SimpleCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the click listener for the three camera areas and the photo dialog's buttons;
 * onClick dispatches them by view id.
 */
public class ATMActivity extends DeepLinkActivity implements View.OnClickListener {

private String TAG = ATMActivity.class.getSimpleName();
private Unbinder unbinder;
/**
 * The gallery-picker branch of checkPermissionsAndPick deletes this file, if present, before
 * opening the picker.
 */
String photoPath = AppUtils.imageDirectory + "tmp_take_photo.jpg";
private long lastActionTime = 0;
/**
 * A MediaStore row created just before the camera is launched. onActivityResult reads the captured
 * photo back from it for request 200 and ignores the result if it is null.
 */
Uri imageUri;

/**
 * One bank from the list endpoint. code is what loadBankConfig matches and what the spinner
 * listener stores for bank_code; name is the text each spinner row shows.
 */
final class BankItem {
	public BankItem(){}
	String code;
	String name;
}

ImagePagerAdapter pagerAdapter;
/**
 * Exactly three label/URL entries in pager order, and each index matches a camera area and
 * selectedImageIndex. The first two are the ID-card sides sent on submit. Values start empty and
 * hold full image URLs once loaded or uploaded.
 */
ArrayList<KeyValue> imageList;
Spinner bankSpinner;
BankSpinnerAdapter bankAdapter;
/**
 * Backing list of bankAdapter. It is filled in place so that notifyDataSetChanged shows the new
 * rows, and both the spinner listener and the adapter index it by position.
 */
ArrayList<BankItem> bankList;
ImageLoader imageLoader = ImageLoader.getInstance();
DisplayImageOptions displayOptions;
/**
 * The imageList slot the next upload fills. It is set when a camera area is tapped and read only
 * when the upload response arrives, so it must not change in between.
 */
int selectedImageIndex = 0;

ViewPager reviewPager;
EdittextFontView nameField;
EdittextFontView numberField;
Dialog otpDialog;
private TextView tabText1;
private TextView tabText2;
private TextView tabText3;
private RelativeLayout cameraLayout1;
private RelativeLayout cameraLayout2;
private RelativeLayout cameraLayout3;
private Dialog photoDialog;
/**
 * File path resolved in onActivityResult and read by uploadImage, which also uses its last path
 * segment as the multipart filename.
 */
private String imagePath;
private UserSession sessionHelper;
/**
 * Stays null until the spinner reports a selection. uploadBankAccount sends whatever value it
 * holds, or an empty string while it is null.
 */
private String bankCode;
/** Host of the stored ID-card images; follows the server setting. */
private final String imageHost = System.getProperty("syrivan.server.url", "https://cloud.carrier.example/");

@Override
public boolean onOptionsItemSelected(MenuItem item) {
	// The toolbar's up arrow goes through onBackPressed so that the same exit transition runs.
	switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
	}
	return super.onOptionsItemSelected(item);
}

@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_atm);
	unbinder = ButterKnife.bind(this);
	// Each request shows this loading dialog; the callbacks hide it through the static
	// LoadingDialog.dismiss.
	presenter = LoadingDialog.create(this);

	Toolbar toolbar = findViewById(com.garrovo.my2c2psdk.R.id.toolbar);
	toolbar.setTitle("");
	toolbar.setNavigationIcon(R.drawable.ic_back);
	setSupportActionBar(toolbar);
	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	getSupportActionBar();
	AppController.getFacebookLogger().logEvent("ViewBankAccountConfig");
	sessionHelper = new UserSession(this);

	bankList = new ArrayList<ATMActivity.BankItem>();
	imageList = new ArrayList<KeyValue>();
	// Placeholders with empty values guarantee three slots before any set(index) call.
	// uploadBankAccount rejects an empty value in the first two slots.
	imageList.add(new KeyValue(getString(R.string.tv_cmttruoc),""));
	imageList.add(new KeyValue(getString(R.string.tv_cmtsau), ""));
	imageList.add(new KeyValue(getString(R.string.tv_mattruocatm), ""));

	File cacheDir = com.nostra13.universalimageloader.utils.StorageUtils.getOwnCacheDirectory(this, "CarrierApp/imageCache");

	// Display options: no placeholder images, cache in memory and on disk
	DisplayImageOptions.Builder displayBuilder = new DisplayImageOptions.Builder();
	displayBuilder.showImageOnLoading(0);
	displayBuilder.showImageForEmptyUri(0);
	displayBuilder.showImageOnFail(0);
	displayBuilder.cacheInMemory(true);
	displayBuilder.cacheOnDisk(true);
	displayOptions = displayBuilder.build();

	// Image loader configuration: 3 threads, limited memory cache
	com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder configBuilder = new com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(this);
	configBuilder.threadPoolSize(3);
	configBuilder.threadPriority(3);
	com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder cacheBuilder = configBuilder.memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache());
	cacheBuilder.memoryCacheSize(1500000);
	cacheBuilder.denyCacheImageMultipleSizesInMemory();
	com.nostra13.universalimageloader.core.ImageLoaderConfiguration config = cacheBuilder.diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator()).build();
	
	// The singleton loader is configured before any pager adapter that receives it is created.
	imageLoader.init(config);
	
	nameField = findViewById(R.id.editHoten);
	numberField = findViewById(R.id.editMathe);
	tabText1 = findViewById(R.id.tv_fontview1);
	tabText2 = findViewById(R.id.tv_fontview2);
	tabText3 = findViewById(R.id.tv_fontview3);
	tabText1.setText(R.string.fa_circle);
	tabText2.setText(R.string.fa_circle);
	tabText3.setText(R.string.fa_circle);
	cameraLayout1 = findViewById(R.id.rl_camera1);
	cameraLayout2 = findViewById(R.id.rl_camera2);
	cameraLayout3 = findViewById(R.id.rl_camera3);
	reviewPager = findViewById(R.id.reviewpager);
	// Only the indicator dot for the current page is white and the other two are gray. A position
	// outside 0 to 2 leaves the colors unchanged.
	reviewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			if (position == 0) {
				tabText1.setTextColor(Color.WHITE);
				tabText2.setTextColor(Color.GRAY);
				tabText3.setTextColor(Color.GRAY);
			}else if (position == 1) {
				tabText1.setTextColor(Color.GRAY);
				tabText2.setTextColor(Color.WHITE);
				tabText3.setTextColor(Color.GRAY);
			}else if (position == 2) {
				tabText1.setTextColor(Color.GRAY);
				tabText2.setTextColor(Color.GRAY);
				tabText3.setTextColor(Color.WHITE);
			}			
		}
		
		@Override
		public void onPageScrolled(int position, float percentage,int positionOffsetPixels) {}
		
		@Override
		public void onPageScrollStateChanged(int state) {}
	});
	
	cameraLayout1.setOnClickListener(this);
	cameraLayout2.setOnClickListener(this);
	cameraLayout3.setOnClickListener(this);
	bankSpinner = findViewById(R.id.spinner1);
	// The adapter shares bankList, so filling that list later in the response handler is enough
	// once the adapter is notified.
	bankAdapter = new BankSpinnerAdapter(this, bankList);
	bankSpinner.setAdapter(bankAdapter);

	// Limit the dropdown height through the spinner's private popup
	try {
		Field popup = Spinner.class.getDeclaredField("mPopup");
		popup.setAccessible(true);

		// The cast only holds when the spinner's private popup is a ListPopupWindow. Any failure
		// here, including a missing field, is swallowed and the default popup height stays.
		ListPopupWindow popupWindow = (ListPopupWindow) popup.get(bankSpinner);
		popupWindow.setHeight(getResources().getDimensionPixelSize(R.dimen.height_spinner));
	}
	catch (Exception e) {

	}

	bankSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
			// position indexes bankList directly because the adapter is backed by that same list.
			bankCode = bankList.get(position).code;	
		}
		
		@Override
		public void onNothingSelected(AdapterView<?> parent) {}
	});
	
	// The bank list loads first. loadBankConfig is started only from the success handler, because
	// matching the saved bank_code needs bankList already filled.
	String bankListUrl = AppConstants.getServerUrl() + "api/public/v1/bank-config/list-bank";
	presenter.show();
	StringRequest bankListRequest = new StringRequest(com.android.volley.Request.Method.GET, bankListUrl, new Response.Listener() {
		@Override
		public void onResponse(Object result) {
			String respone = (String) result;
			try {
				JSONObject res = new JSONObject(respone);
				JSONArray banks = res.getJSONArray("data");
				// A bank missing code or name throws JSONException and ends the loop. Banks added
				// before it stay in bankList, but the adapter is not notified and the saved config
				// is not loaded.
				for (int i = 0; i < banks.length(); i++) {
					JSONObject bank = banks.getJSONObject(i);
					String code = bank.getString("code");
					String name = bank.getString("name");
					BankItem item = new BankItem();
					item.code = code;
					item.name = name;
					bankList.add(item);
				}
				bankAdapter.notifyDataSetChanged();
				loadBankConfig();
			} catch (JSONException e) {		
			}
			// The loading dialog closes here while loadBankConfig's request may still be running;
			// that request neither shows nor hides it.
			LoadingDialog.dismiss();
		}
	}, new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			LoadingDialog.dismiss();
			com.syrivan.utilitis.AppUtils.showError(ATMActivity.this,ErrorMessages.getErrorMessage(error, ATMActivity.this));			
		}}) {

		@Override
		public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
			HashMap<String, String> headers = new HashMap<>();
			// Every request on this screen sends the session access token and the lowercased UI
			// language as headers.
			headers.put("Authorization", UserSession.getAccessToken());
			headers.put("LANGUAGE",LocaleHelper.getLanguage().toLowerCase());
			return headers;
		}

		@Override
		protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
			Log.d("params", "parameters");
			return new HashMap<String, String>();
		}
	};
	// A 25-second timeout with Volley's default retry count and backoff multiplier; the send-OTP
	// and config requests use the same policy.
	bankListRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(25 * 1000, com.android.volley.DefaultRetryPolicy.DEFAULT_MAX_RETRIES, com.android.volley.DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	AppController.getInstance().addToRequestQueue(bankListRequest);

	// Asks for storage and camera access at startup. A refusal closes the screen through the index
	// 0 branch of the callback, while a grant does nothing further.
	checkPermissionsAndPick(0);
}

@Override
protected void onResume() {
	super.onResume();
	AppController.getInstance().activeDialog = this;
}

@Override
public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	// Results are handed to the same PermissionManager class that issued the request in
	// checkPermissionsAndPick.
	rebus.permissionutils.PermissionManager.handleResult(this, requestCode, permissions, grantResults);
}

/**
 * index selects the action: 0 is the startup check, 2 launches the camera and 3 opens the gallery
 * picker. Any other index asks with an empty permission list and does nothing when granted.
 * Rationale prompts go to showPermissionDialog, and a denial has an effect only for index 0.
 */
private void checkPermissionsAndPick(final int index){
	ArrayList<rebus.permissionutils.PermissionEnum> permissions = new ArrayList<>();
	if (index == 0) {
		permissions.add(rebus.permissionutils.PermissionEnum.WRITE_EXTERNAL_STORAGE);
		permissions.add(rebus.permissionutils.PermissionEnum.CAMERA);
	}
	else if (index == 2){
		permissions.add(rebus.permissionutils.PermissionEnum.WRITE_EXTERNAL_STORAGE);
		permissions.add(rebus.permissionutils.PermissionEnum.CAMERA);
	}
	else if (index == 3){
		permissions.add(rebus.permissionutils.PermissionEnum.WRITE_EXTERNAL_STORAGE);
	}
	rebus.permissionutils.PermissionManager permissionManager = rebus.permissionutils.PermissionManager.Builder();
	permissionManager.key(603);
	rebus.permissionutils.PermissionManager permissionRequest = permissionManager.permissions(permissions);
	permissionRequest.askAgain(true);
	permissionRequest.askAgainCallback(new rebus.permissionutils.AskAgainCallback() {
		@Override
		public void showRequestPermission(rebus.permissionutils.AskAgainCallback.UserResponse rationaleRequest) {
			showPermissionDialog(rationaleRequest);
		}
	});
	permissionRequest.callback(new SimpleCallback() {
		@Override
		public void result(boolean granted) {
			if (granted) {
				switch (index) {
					case 3:{
						// Clears any leftover file at photoPath before the picker opens.
						File fileImage = new File(photoPath);
						if(fileImage.exists()) {
							fileImage.delete();
						}
						Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
						photoPickerIntent.setType("image/*");
						// 100 and 200 are the request codes that onActivityResult switches on, for
						// the picker and the camera respectively.
						startActivityForResult(photoPickerIntent, 100);
						break;
					}
					case 2: {
						ContentValues values = new ContentValues();
						values.put(MediaStore.Images.Media.TITLE, "temp.jpg");
						// The camera app writes the photo into this new MediaStore row. imageUri
						// must still hold it when onActivityResult runs.
						imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
						startActivityForResult(intent, 200);
						break;
					}
					default:
						break;
				}
			} else {
				if (index == 0) {
					onBackPressed();
				}
			}
		}
	}).ask(this);
}


/**
 * code is the OTP typed in the dialog, or empty when the session needs no OTP step. The first two
 * images must be non-null and non-empty; the third is checked only for null, which its initial
 * empty value passes. This request keeps Volley's default retry policy.
 */
private void uploadBankAccount(final String code){

	if (imageList.get(0).value == null || imageList.get(0).value.isEmpty() || imageList.get(1).value == null || imageList.get(1).value.isEmpty() || imageList.get(2).value == null){
		AppUtils.showYesDialog(this, getString(R.string.atm_activity_update_image),
				getString(R.string.thongbao), R.color.blue);
		return;
	}

	String uploadUrl = AppConstants.getServerUrl() + "api/public/v1/bank-config/create";
	presenter.show();
	StringRequest updateRequest = new StringRequest(com.android.volley.Request.Method.POST, uploadUrl, new Response.Listener() {
		@Override
		public void onResponse(Object result) {
			String respone = (String) result;
			AppController.getFacebookLogger().logEvent("UpdatedBankAccount");
			try {
				JSONObject res = new JSONObject(respone);
				String err = res.getString("error");
				// error is compared as a string here. Both branches show the server's message in
				// the same dialog.
				if (err.equals("true")) {
					AppUtils.showYesDialog(ATMActivity.this, res.getString("message"),
							getString(R.string.thongbao), R.color.blue);
				}
				else {	
					String message = res.getString("message");
					AppUtils.showYesDialog(ATMActivity.this, message,
							getString(R.string.thongbao), R.color.blue);
				}
			} catch (JSONException e) {e.fillInStackTrace();
			}
			LoadingDialog.dismiss();
		}
	}, new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			LoadingDialog.dismiss();
			com.syrivan.utilitis.AppUtils.showError(ATMActivity.this,ErrorMessages.getErrorMessage(error, getApplicationContext()));				
		}}) {
		@Override
		public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
			HashMap<String, String> headers = new HashMap<>();
			headers.put("Authorization", UserSession.getAccessToken());
			headers.put("LANGUAGE",LocaleHelper.getLanguage().toLowerCase());
			return headers;
		}

		@Override
		protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
			Log.d("params", "parameters");
			Map<String, String> params = new HashMap<String, String>(); 
			params.put("account_name", nameField.getText().toString());
			params.put("account_number", numberField.getText().toString());
			params.put("bank_code", bankCode != null ? bankCode : "");
			// replace removes every occurrence of imageHost, turning a stored full URL back into a
			// server-relative path. For example, with a host of h/ and a value of h/x.jpg, the
			// field sends x.jpg.
			params.put("cmnd_before_image", imageList.get(0).value.replace(imageHost,""));
			params.put("cmnd_after_image", imageList.get(1).value.replace(imageHost,""));
			// Empty when the OTP step did not run.
			params.put("code", code);
			return params;
		}
	};

	AppController.getInstance().addToRequestQueue(updateRequest);
}

private void showPhotoDialog() {
	// Each call creates a new dialog and replaces photoDialog. Its three buttons go to this
	// activity's onClick, which starts the gallery flow, starts the camera flow, or closes the
	// dialog.
	photoDialog = new Dialog(this, R.style.DialogSlideAnim);
	photoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	photoDialog.setContentView(R.layout.dialog_choose_photo);
	ButtonFontView pickPhotoButton = (ButtonFontView) photoDialog.findViewById(R.id.btn_choose_image);
	ButtonFontView takePhotoButton = (ButtonFontView) photoDialog.findViewById(R.id.btn_capture_image);
	ButtonFontView cancelButton = (ButtonFontView) photoDialog.findViewById(R.id.btn_thoat);
	photoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
	photoDialog.getWindow().setGravity(Gravity.BOTTOM);
	takePhotoButton.setOnClickListener(this);
	pickPhotoButton.setOnClickListener(this);
	cancelButton.setOnClickListener(this);
	photoDialog.show();
}

private void loadBankConfig() {
	// Fetches the saved config. When error is false it fills the name and number fields, the first
	// two image slots and the spinner; otherwise it shows the server's error text.
	String requestUrl = AppConstants.getServerUrl() + "api/public/v1/bank-config/show";
	StringRequest userInfoRequest = new StringRequest(com.android.volley.Request.Method.GET, requestUrl, new Response.Listener() {
		@Override
		public void onResponse(Object result) {
			String respone = (String) result;
			try {
				JSONObject res = new JSONObject(respone);
				boolean err = res.getBoolean("error");
				if (err == false) {
					JSONObject data = res.getJSONObject("data");
					String name = data.getString("account_name");
					String number = data.getString("account_number");
					data.getString("atm_image");
					String front = data.getString("cmnd_before_image");
					String back = data.getString("cmnd_after_image");
					String bankCode = data.getString("bank_code");
					nameField.setText(name);
					numberField.setText(number);
					
					// Stored paths are relative to imageHost. Prefixing here and stripping in
					// uploadBankAccount completes the round trip: x.jpg becomes h/x.jpg and is
					// sent back as x.jpg.
					imageList.set(0, new KeyValue(getString(R.string.tv_cmttruoc), imageHost + front));
					imageList.set(1, new KeyValue(getString(R.string.tv_cmtsau), imageHost + back));
					// A new adapter is set rather than notifying the old one. The pager first gets
					// an adapter here or after an upload.
					pagerAdapter = new ImagePagerAdapter(ATMActivity.this, imageList, imageLoader, displayOptions);
					reviewPager.setAdapter(pagerAdapter);
					
					// The first case-insensitive code match wins. The local bankCode shadows the
					// field, so the field changes only when setSelection triggers the spinner
					// listener. With no match, the selection and the field keep their previous
					// values.
					int count = bankList.size();
					for (int i = 0; i < count; i++) {
						if (bankCode.equalsIgnoreCase(bankList.get(i).code)) {
							bankSpinner.setSelection(i);
							break;
						}
					}
				}
				else {	
					// Failure text comes from error_message here, while the other endpoints on
					// this screen read message.
					String message = res.getString("error_message");
					AppUtils.showYesDialog(ATMActivity.this, message,
							getString(R.string.thongbao), R.color.yellow);
				}
			} catch (JSONException e) {e.fillInStackTrace();
			}
		}
	}, new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			com.syrivan.utilitis.AppUtils.showError(ATMActivity.this,ErrorMessages.getErrorMessage(error, ATMActivity.this));
		}}) {

		@Override
		public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
			HashMap<String, String> headers = new HashMap<>();
			headers.put("Authorization", UserSession.getAccessToken());
			headers.put("LANGUAGE",LocaleHelper.getLanguage().toLowerCase());
			return headers;
		}

		@Override
		protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
			Log.d("params", "parameters");
			return new HashMap<String, String>();
		}
	};
	userInfoRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(25 * 1000, com.android.volley.DefaultRetryPolicy.DEFAULT_MAX_RETRIES, com.android.volley.DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	AppController.getInstance().addToRequestQueue(userInfoRequest);
}

/**
 * Sends the OTP again, using the same type=4 and queue tag as the first send in onClickAtmUpdate.
 * On success it only shows a toast and leaves the OTP dialog open.
 */
private void resendOtp() {
	presenter.show();
	String infoUrl = AppConstants.getServerUrl() + "api/public/v1/user-info/re-send-otp?type=4";
	StringRequest infoRequest = new StringRequest(com.android.volley.Request.Method.GET, infoUrl, new Response.Listener() {
		@Override
		public void onResponse(Object result) {
			String respone = (String) result;
			try {
				JSONObject res = new JSONObject(respone);
				String err = res.getString("error");
				if (err.equals("true"))
				{	
					String message = res.getString("message");
					AppUtils.showYesDialog(ATMActivity.this, message,
							getString(R.string.thongbao), R.color.yellow);
				}
				else {		
					Toast.makeText(getApplicationContext(), getString(R.string.atm_activity_send_otp), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {e.fillInStackTrace();
			}
			LoadingDialog.dismiss();
		}
	}, new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			LoadingDialog.dismiss();
			com.syrivan.utilitis.AppUtils.showError(ATMActivity.this,ErrorMessages.getErrorMessage(error, ATMActivity.this));	
		}}) {

		@Override
		public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
			HashMap<String, String> headers = new HashMap<>();
			headers.put("Authorization", UserSession.getAccessToken());
			headers.put("LANGUAGE",LocaleHelper.getLanguage().toLowerCase());
			return headers;
		}

		@Override
		protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
			Log.d("params", "parameters");
			return new HashMap<String, String>();
		}
	};
	infoRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(25 * 1000, com.android.volley.DefaultRetryPolicy.DEFAULT_MAX_RETRIES, com.android.volley.DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	AppController.getInstance().addToRequestQueue(infoRequest,"api/public/v1/user/edit");
}

/**
 * The dialog is not cancelable, so only the close and confirm buttons dismiss it. Confirm passes
 * the entered code to uploadBankAccount.
 */
private void showOtpDialog() {
	otpDialog = new Dialog(this);
	otpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	otpDialog.setContentView(R.layout.dialog_otp);
	otpDialog.setCancelable(false);
	otpDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
	otpDialog.getWindow().setGravity(Gravity.CENTER);

	FontViewRobotoCondensed phone = (FontViewRobotoCondensed) otpDialog.findViewById(R.id.dialog_otp_txtNumberPhone);
	final EdittextFontView otpCode = (EdittextFontView)otpDialog.findViewById(R.id.dialog_otp_editNumberOtp);
	FontView reloadOtp = (FontView)otpDialog.findViewById(R.id.dialog_otp_btnReloadOtp);
	FontViewRobotoCondensed confirm = (FontViewRobotoCondensed) otpDialog.findViewById(R.id.dialog_otp_btnConfirmOtp);
	FontViewRobotoCondensed cancel = (FontViewRobotoCondensed) otpDialog.findViewById(R.id.dialog_otp_btnClose);

	phone.setText(getResources().getString(R.string.security_dialog_content)
			+ " " + UserSession.getPhoneLogin(), TextView.BufferType.SPANNABLE);

	// Grays only the prompt: the span covers 0 up to the prompt's length. With a 20-character
	// prompt, characters 0 to 19 turn gray, and the space and phone number after them keep the
	// default color.
	Spannable spannable = (Spannable) phone.getText();
	((Spannable) spannable).setSpan(
			new ForegroundColorSpan(getResources().getColor(R.color.colorGrayText)), 0 , getResources().getString(R.string.security_dialog_content).length(),
			Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

	reloadOtp.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			resendOtp();
		}
	});

	cancel.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			otpDialog.dismiss();
		}
	});

	confirm.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// An empty code keeps the dialog open and shows a toast instead.
			if (otpDialog != null && otpCode.getText().toString().length() > 0) {
				uploadBankAccount(otpCode.getText().toString());
				otpDialog.dismiss();
			}else Toast.makeText(getApplicationContext(), getString(R.string.atm_activity_input_otp_code), Toast.LENGTH_SHORT).show();
		}
	});
	otpDialog.show();
}

@Override
protected void onDestroy() {
	super.onDestroy();
	unbinder.unbind();
}

@OnClick(R.id.payment_atm_action)
public void onClickAtmUpdate() {
	// Checks the name first, then the number, and each shows its own dialog when empty. With
	// security layer 1, an OTP is requested and submission waits for showOtpDialog; any other
	// layer submits at once with an empty code.
	if (nameField.getText().toString().length() > 0) {
		if (numberField.getText().toString().length() > 0) {
			int layersSecurity = UserSession.getLayersSecurity();
			if (layersSecurity == 1) {
				presenter.show();
				String infoUrl = AppConstants.getServerUrl() + "api/public/v1/user-info/send-otp?type=4";
				StringRequest infoRequest = new StringRequest(com.android.volley.Request.Method.GET, infoUrl, new Response.Listener() {
					@Override
					public void onResponse(Object result) {
						String respone = (String) result;
						try {
							JSONObject res = new JSONObject(respone);
							String err = res.getString("error");
							if (err.equals("true")) {
								String message = res.getString("message");
								AppUtils.showYesDialog(ATMActivity.this, message,
										getString(R.string.thongbao), R.color.yellow);
							} else {
								// The OTP dialog opens only when the server reports that the send
								// succeeded.
								showOtpDialog();
							}
						} catch (JSONException e) {
							e.fillInStackTrace();
						}
						LoadingDialog.dismiss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						LoadingDialog.dismiss();
						com.syrivan.utilitis.AppUtils.showError(ATMActivity.this, ErrorMessages.getErrorMessage(error, ATMActivity.this));
					}}) {

					@Override
					public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
						HashMap<String, String> headers = new HashMap<>();
						headers.put("Authorization", UserSession.getAccessToken());
						headers.put("LANGUAGE", LocaleHelper.getLanguage().toLowerCase());
						return headers;
					}

					@Override
					protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
						Log.d("params", "parameters");
						return new HashMap<String, String>();
					}
				};
				infoRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(25 * 1000, com.android.volley.DefaultRetryPolicy.DEFAULT_MAX_RETRIES, com.android.volley.DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
				// Queued under the same tag that resendOtp uses.
				AppController.getInstance().addToRequestQueue(infoRequest, "api/public/v1/user/edit");
			} else {
				uploadBankAccount("");
			}
		}
		else {
			AppUtils.showYesDialog(this, getString(R.string.atm_activity_input_bank_number),
					getString(R.string.thongbao), R.color.yellow);
		}
	}
	else {
		AppUtils.showYesDialog(this,getString(R.string.atm_activity_input_bank_fullname),
				getString(R.string.thongbao), R.color.yellow);
	}
}

@Override
public void onClick(View view) {
	// The camera areas record which slot to fill and then open the photo dialog. The dialog's
	// buttons start the gallery flow (3) or the camera flow (2) through the permission check.
	switch (view.getId()) {
		case R.id.btn_choose_image: {
			checkPermissionsAndPick(3);
			break;
		}
		case R.id.btn_capture_image: {
			checkPermissionsAndPick(2);
			break;
		}
		case R.id.btn_thoat: {
			photoDialog.dismiss();
			break;
		}

		case R.id.rl_camera1: {
			selectedImageIndex = 0;
			showPhotoDialog();
			break;	
		}	
		case R.id.rl_camera2: {
			selectedImageIndex = 1;
			showPhotoDialog();
			break;	
		}
		case R.id.rl_camera3: {
			selectedImageIndex = 2;
			showPhotoDialog();
			break;	
		}
		default:
			break;
	}

}

@Override
public void onBackPressed() {
	super.onBackPressed();
	// Applies the slide transition after the screen finishes.
	AppUtils.slideInFromRight(this);
}

/**
 * Uploads the file at imagePath as a multipart part named file, using the last path segment as the
 * filename, so /a/b/c.jpg is sent as c.jpg. Results arrive on a new background thread, so all UI
 * work is posted back with runOnUiThread.
 */
private void uploadImage() {
	presenter.show();
	
	File imageFile = new File(imagePath);
	RequestBody reqfile = RequestBody.create(okhttp3.MediaType.parse("image/*"), imageFile);
	String[] dataSplit = imagePath.split("/");
	okhttp3.MultipartBody.Part body = okhttp3.MultipartBody.Part.createFormData("file", dataSplit[dataSplit.length - 1], reqfile);
	Api service = AppController.getRetrofit().create(Api.class);
	service.uploadFile(UserSession.getAccessToken(),body)
	.subscribeOn(io.reactivex.schedulers.Schedulers.io())
	.observeOn(io.reactivex.schedulers.Schedulers.newThread())
	.subscribe(new io.reactivex.observers.DisposableObserver() {
		@Override
		public void onNext(Object result) {
			final UploadImageResponse response = (UploadImageResponse) result;
			runOnUiThread(new Runnable() {	
				@Override
				public void run() {
					LoadingDialog.dismiss();
					// Accepts only a non-error response with non-empty data, which is the uploaded
					// path. The last character of imageHost is dropped before prepending, so with
					// host h/ and data /x.jpg the slot holds h/x.jpg.
					if (response.getError() == false &&  response.getData().isEmpty() == false) {
						if (selectedImageIndex == 0) {
							imageList.set(0, new KeyValue(getString(R.string.tv_cmttruoc), imageHost.substring(0, imageHost.length() - 1) + response.getData()));
						}
						else if (selectedImageIndex == 1) {
							imageList.set(1, new KeyValue(getString(R.string.tv_cmtsau), imageHost.substring(0, imageHost.length() - 1) + response.getData()));
						}
						// When selectedImageIndex is 2, no slot changes, but the pager is still
						// rebuilt.
						pagerAdapter = new ImagePagerAdapter(ATMActivity.this, imageList, imageLoader, displayOptions);
						reviewPager.setAdapter(pagerAdapter);
					}
					else {
						AppUtils.showYesDialog(ATMActivity.this, response.getErrorMessage(), getString(R.string.thongbao), R.color.blue);
					}
				}
			});
	    }
		
		@Override
		public void onError(Throwable e) {			
			// The error is built on the background thread, and only the dialog is shown on the UI
			// thread.
			final NetworkError error = new NetworkError(ATMActivity.this, e);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					LoadingDialog.dismiss();
					AppUtils.showYesDialog(ATMActivity.this, error.getMessage(),
							getString(R.string.thongbao), R.color.blue);
				}});
		}

		@Override
		public void onComplete() {
		}});
}

@SuppressWarnings("deprecation")
@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	// A result without an intent is ignored for the picker, before the picked URI is read. The
	// capture reads imageUri and needs no intent, but is ignored when imageUri was lost (screen
	// recreated while the camera was open).
	if (resultCode != RESULT_OK || (data == null && requestCode != 200) || (requestCode == 200 && imageUri == null)) {
		return;
	}
	// Both branches decode the image, shrink it with AppUtils.resizeBitmap, save it as a new
	// gallery image and read that image's file path. The upload therefore sends the resized copy
	// rather than the original.
	Bitmap bitmap;
	switch (requestCode) {
		case 200: 
			String[] projection = {MediaStore.Images.Media.DATA};

			Uri uri = null;
			try {
				bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
				bitmap = AppUtils.resizeBitmap(bitmap);
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
				// insertImage returns the new entry's content URI as a string; querying it for the
				// DATA column gives the file path that uploadImage reads.
				String path = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "Title", null);
				uri = Uri.parse(path);
			} catch (IOException e) {
				// A read failure here shows the update-image dialog. An out-of-memory error skips
				// the upload without any message.
				AppUtils.showYesDialog(this, getString(R.string.atm_activity_update_image),
						getString(R.string.thongbao), R.color.blue);
			}
			catch (OutOfMemoryError error)
			{
				error.fillInStackTrace();
				uri = null;
			}
			if (uri != null) {
				Cursor cursor = managedQuery(uri, projection, null, null, null);
				int column_index_data = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				imagePath = cursor.getString(column_index_data);
				uploadImage();
			}
			// The photo dialog closes whether or not the upload started.
			photoDialog.dismiss();
			break;
		case 100:
			Uri selectedImage = data.getData();
			Uri resizedUri;

			try {
				bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImage);
				bitmap = AppUtils.resizeBitmap(bitmap);
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
				String path = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "Title", null);
				resizedUri = Uri.parse(path);
			} catch (IOException e) {
				// Unlike the camera branch, a read failure here shows nothing and only skips the
				// upload.
				resizedUri = null;
			}
			catch (OutOfMemoryError error)
			{
				error.fillInStackTrace();
				resizedUri = null;
			}

			if (resizedUri != null) {
				String[] filePathColumn = {MediaStore.Images.Media.DATA};
				Cursor cursor = getContentResolver().query(resizedUri,filePathColumn, null, null, null);
				cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				imagePath = cursor.getString(columnIndex);
				cursor.close();
				uploadImage();
			}
			if (photoDialog != null) {
				photoDialog.dismiss();
			}
			break;
		default:
			break;
	}
}


/**
 * Spinner adapter over bankList. Rows are inflated fresh for both the closed view and the
 * dropdown, without reusing convertView.
 */
public final class BankSpinnerAdapter extends ArrayAdapter<BankItem> {

	public BankSpinnerAdapter(Context context, List<BankItem> srcList) {
		super(context, R.layout.item_custom_spinner,srcList);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return createItemView(position, parent);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return createItemView(position, parent);
	}

	private View createItemView(int position, ViewGroup parent){
		final LayoutInflater inflater = getLayoutInflater();
		final View view = inflater.inflate(R.layout.item_custom_spinner, parent, false);
		FontViewRobotoCondensed textView = view.findViewById(R.id.nameBank);
		// Reads bankList directly, which gives the same item as getItem(position) because the
		// adapter was built on that same list.
		textView.setText(bankList.get(position).name);
		return view;
	}
}
}
