/*
 * Shows a paged list of notifications with pull-to-refresh, left-swipe removal with a six-second
 * undo window, and phone-call links. loadPage posts one request per page, and
 * NotificationsResponseListener fills pendingItems and then builds or feeds the adapter.
 * SwipeToDeleteCallback, the undo button and the countdown timer share removedItem, undoPosition
 * and undoQueueId. The hide request for a swiped item goes out when the timer ends, or earlier if
 * another swipe arrives first. The view is inflated once and reused across onCreateView calls, and
 * requests carrying the fragment's tag are cancelled in onDestroyView.
 */
package com.syrivan.account;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.peacesoft.syrivan.R;
import com.syrivan.AppController;
import com.syrivan.Utils.EdittextFontView;
import com.syrivan.Utils.FontView;
import com.syrivan.Utils.FontViewRobotoCondensed;
import com.syrivan.Utils.UserSession;
import com.syrivan.adapter.HelpCenterAdapter;
import com.syrivan.base.BaseFragment;
import com.syrivan.model.CounterRecord;
import com.syrivan.utilitis.AppUtils;
import com.syrivan.utilitis.ErrorMessages;
import com.syrivan.utilitis.RequestManager;
import com.syrivan.utilitis.SyrivanJsonRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import rebus.permissionutils.AskAgainCallback;
import rebus.permissionutils.PermissionEnum;
import rebus.permissionutils.PermissionManager;
import rebus.permissionutils.SimpleCallback;

public final class CenterHelpFragment extends BaseFragment implements View.OnClickListener, HelpCenterAdapter.OnPhoneClickListener {

	/**
	 * Points at this instance; the response listener hands it to the adapter as the phone-click
	 * listener.
	 */
	CenterHelpFragment selfRef;
	private String tag = "CenterHelpFm";

	public static CenterHelpFragment newInstance() {
		return new CenterHelpFragment();
	}

	// define variables
	public Dialog dialog;
	private View rootView;
	private EdittextFontView searchEdit;
	private FontView btnRemoveSearch;

	///HELP CENTER
	RecyclerView recyclerView;
	HelpCenterAdapter adapter;
	UserSession session;
	SwipeRefreshLayout swipeRefresh;
	CountDownTimer undoTimer;
	/**
	 * Items the adapter shows: pages are appended here, swiped items are removed, and undone items
	 * are reinserted at their old index.
	 */
	ArrayList<CounterRecord> notifications = new ArrayList<>();
	/**
	 * Staging buffer that the response listener fills for each page before its contents move into
	 * notifications.
	 */
	ArrayList<CounterRecord> pendingItems = new ArrayList<>();
	/**
	 * Page last requested; load-more increments it and refresh resets it to 1.
	 */
	int currentPage = 1;
	/**
	 * Copied from the reply's total_page field; load-more stops once currentPage reaches it.
	 */
	int totalPages = 1;
	int totalItems = 1;
	RelativeLayout layoutUndo;
	private FontViewRobotoCondensed btnUndo;
	/**
	 * Set by pull-to-refresh so that the next response discards the old adapter and builds a new
	 * one; the response listener clears it.
	 */
	boolean refreshRequested;
	private Toolbar toolbar;
	private ArrayList<Object> searchItems = new ArrayList<>();
	private boolean searching = false;
	private boolean searchLoaded = false;
	/**
	 * Blocks a second load-more while a page is in flight; it is set after loadPage is called and
	 * cleared when a page response arrives.
	 */
	boolean loadingMore = false;

	//fun onCreate
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		selfRef = this;
		// Queue used by loadPage; onDestroyView cancels its requests by the fragment's tag.
		requestQueue = RequestManager.getInstance(this.getActivity()).getRequestQueue();
		AppController.getFacebookLogger().logEvent("ViewNotification");
	}

	//fun onCreateView
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A view can have only one parent, so a reused rootView is detached from its previous
		// container before it is returned again.
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();

			if (parent != null) {
				parent.removeView(rootView);
			}
		}

		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fm_center_help, container, false);
			session = new UserSession(this.getActivity());
			searchEdit = (EdittextFontView) rootView.findViewById(R.id.fm_center_help_editSearch);
			btnRemoveSearch = (FontView) rootView.findViewById(R.id.fm_center_help_btnRemoveKeySearch);
			// On the keyboard's search action this only hides the soft keyboard and consumes the
			// event; any other action returns false and falls through.
			TextView.OnEditorActionListener actionListener = new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					if (actionId == EditorInfo.IME_ACTION_SEARCH) {
						InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						return true;
					}
					return false;
				}
			};
			searchEdit.setOnEditorActionListener(actionListener);
			//Help Center
			recyclerView = (RecyclerView) rootView.findViewById(R.id.fm_center_help_lstNotify);
			// Both arguments use the same dimension, so each item gets half of it above and below
			// and all of it on each side.
			recyclerView.addItemDecoration(new ItemSpacingDecoration(getResources().getDimensionPixelSize(R.dimen.ITEM_SPACING), getResources().getDimensionPixelSize(R.dimen.ITEM_SPACING)));

			LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
			layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
			recyclerView.setLayoutManager(layoutManager);

			//fun btn btnRemoveSearch
			btnRemoveSearch.setOnClickListener(this);

			// prefs stays shown until the first page's response or error handler dismisses it.
			prefs.show();
			loadPage(1);

			layoutUndo = (RelativeLayout) rootView.findViewById(R.id.fm_center_help_layoutUndo);
			btnUndo = (FontViewRobotoCondensed) rootView.findViewById(R.id.fm_center_help_btnUndo);
			layoutUndo.setVisibility(View.GONE);
			layoutUndo.setOnClickListener(this);
			btnUndo.setOnClickListener(this);
			// Calls onFinish six seconds after start; the one-second ticks do nothing.
			undoTimer = new CountDownTimer(6000, 1000) {
				@Override
				public void onTick(long l) {

				}

				@Override
				public void onFinish() {
					// undoQueueId is -1 when nothing is pending, for example after the undo button
					// was pressed, and then the timer sends no hide request.
					if (undoQueueId != -1) {
						layoutUndo.setVisibility(View.GONE);
						String url = System.getProperty("syrivan.server.url", "https://services.delivery.example/") + "api/public/v1/notification/hide/" + String.valueOf(undoQueueId);
						NotifyHideRequest rs = new NotifyHideRequest(CenterHelpFragment.this, url, new NotifyHideListener(CenterHelpFragment.this), new NotifyHideErrorListener(CenterHelpFragment.this));
						rs.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
						AppController.getInstance().addToRequestQueue(rs, "api/v1/mobile/register-new");
						// Reset so that a later swipe or undo press does not act again on the item
						// already sent.
						undoQueueId = -1;
						undoPosition = -1;
					}
				}
			};
			swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.fragment_center_help_swipeRefreshLayout);
			swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				                                  @Override
				                                  public void onRefresh() {
					                                  // Clears both lists and the undo position and
					                                  // restarts from page 1; refreshRequested tells the
					                                  // response listener to replace the adapter.
					                                  // undoQueueId is not cleared, so a swiped item still
					                                  // waiting for the timer can still be hidden.
					                                  refreshRequested = true;
					                                  notifications.clear();
					                                  pendingItems.clear();
					                                  currentPage = 1;
					                                  undoPosition = -1;
					                                  removedItem = null;
					                                  loadPage(currentPage);
				                                  }
			                                  }

			);
			recyclerView.setOnTouchListener(new View.OnTouchListener() {
				                                @Override
				                                public boolean onTouch(View view, MotionEvent motionEvent) {
					                                if (swipeRefresh.isRefreshing()) {
						                                // Swallow touch events while refreshing
						                                return true;
					                                }
					                                return false;
				                                }
			                                }

			);
		} else if (adapter == null) {
			// The first page request was cancelled with the previous view, so it is sent again.
			prefs.show();
			loadPage(1);
		}
		// Setting even a null listener marks this layout clickable, so taps on empty areas are
		// consumed by it.
		CoordinatorLayout coodirnatornLayout = (CoordinatorLayout) rootView.findViewById(R.id.main_content);
		coodirnatornLayout.setOnClickListener(null);
		emptyLayout = (FrameLayout) rootView.findViewById(R.id.includeEmptyList);
		contentLayout = (FrameLayout) rootView.findViewById(R.id.includeLoading);

		// The toolbar is looked up on every onCreateView and installed as the host activity's
		// action bar with a menu icon.
		toolbar = (Toolbar) rootView.findViewById(com.garrovo.my2c2psdk.R.id.toolbar);
		toolbar.setTitle( getString( R.string.notification_title ) );
		toolbar.setNavigationIcon(R.drawable.ic_menu);

		hostActivity.setSupportActionBar(toolbar);
		hostActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		hostActivity.getSupportActionBar();
		// The drawer belongs to the activity's layout, not to rootView; the toggle links it to
		// this toolbar, and syncState draws the icon for the drawer's current open or closed
		// state.
		final android.support.v4.widget.DrawerLayout drawer = (android.support.v4.widget.DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
		android.support.v7.app.ActionBarDrawerToggle toggle = new android.support.v7.app.ActionBarDrawerToggle(getActivity(), drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		drawer.setDrawerListener(toggle);
		toggle.syncState();

		return rootView;
	}

	//fun destroyview
	@Override
	 public void onDestroyView() {
		// Cancels page requests carrying tag so their callbacks do not run against a destroyed
		// view; a cancelled first page is why onCreateView reloads when adapter is still null.
		requestQueue.cancelAll(tag);
		prefs.dismiss();
		super.onDestroyView();
	}

	//fun btn on click
	@Override
	public void onClick(View v) {
		// Clears the search text, or on undo puts the swiped item back.
		switch (v.getId()) {
			case R.id.fm_center_help_btnRemoveKeySearch://fun xoá search
				searchEdit.setText("");
				break;
			case R.id.fm_center_help_btnUndo://Bấm nút hoàn tác thì chạy
				// A swipe sets both values together. Restoring the item at undoPosition and
				// clearing undoQueueId makes the timer's later onFinish send nothing.
				if (undoPosition != -1 && removedItem != null) {
					notifications.add(undoPosition, removedItem);
					adapter.notifyDataSetChanged();
					undoQueueId = -1;
					undoPosition = -1;
					layoutUndo.setVisibility(View.GONE);
				}

		}
	}


	//fun loadpage
	void loadPage(int page) {
		// Requests one page of ten items; for example, loadPage(3) sends limit "10" and page "3".
		// A successful reply goes to NotificationsResponseListener.
		Map<String, Object> params = new HashMap<>();
		params.put("limit", "10");

		params.put("page", String.valueOf(page));
		SyrivanJsonRequest req = new SyrivanJsonRequest("api/public/v1/notification/notify", params, new NotificationsResponseListener(this), new Response.ErrorListener() { //lỗi
			@Override
			public void onErrorResponse(VolleyError error) {
				// On failure, stops the refresh spinner, dismisses prefs and shows a message built
				// from the Volley error.
				swipeRefresh.setRefreshing(false);
				prefs.dismiss();
				String message = ErrorMessages.getErrorMessage(error, getActivity());
				AppUtils.showError(getActivity(),message);
			}
		});
		// The tag lets onDestroyView cancel this request.
		req.setTag(tag);
		requestQueue.add(req);
	}

	/**
	 * Undo state shared with SwipeToDeleteCallback and the timer: the swiped item, its former
	 * index, and the id used in the hide URL, with -1 meaning nothing is pending.
	 */
	CounterRecord removedItem = null;
	int undoPosition = -1;
	int undoQueueId = -1;

	/**
	 * The vertical spacing is split so that two neighbouring items add up to one full gap. With 16
	 * px each item gets 8 above and 8 below, giving 16 between items, plus 16 on the left and
	 * right.
	 */
	final class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

		int spacingVertical;
		int spacingHorizontal;

		public ItemSpacingDecoration(int vertical, int horizontal) {
			spacingVertical = vertical;
			spacingHorizontal = horizontal;
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			outRect.bottom = spacingVertical / 2;
			outRect.top = spacingVertical / 2;
			outRect.right = spacingHorizontal;
			outRect.left = spacingHorizontal;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Forwards the result so that the PermissionManager request started in onPhoneClick
		// receives its callback.
		PermissionManager.handleResult(this, requestCode, permissions, grantResults);
	}

	@Override
	public void onPhoneClick(final String phone) {
		PermissionManager permissionRequest = PermissionManager.Builder().permission(PermissionEnum.CALL_PHONE);

		permissionRequest.askAgain(true);
		permissionRequest.askAgainCallback(new AskAgainCallback() {
			@Override
			public void showRequestPermission(AskAgainCallback.UserResponse pr) {
				hostActivity.showConfirmDialog(getActivity(), hostActivity.getString(R.string.persission_action_call), pr);
			}
		});

		permissionRequest.callback(new SimpleCallback() {
			@SuppressLint({"MissingPermission"})
			@Override
			public void result(final boolean success) {
				if (success) {
					Intent intent = new Intent(Intent.ACTION_CALL);
					// Uri.parse("tel:") prints back as tel:, so a phone value of 12345 gives
					// tel:12345.
					intent.setData(Uri.parse(Uri.parse("tel:") + phone));
					getActivity().startActivity(intent);
				}
			}
		}).ask(this);
	}
}
