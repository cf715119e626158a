/*
 * Shows one status group of orders as a paged list with pull-to-refresh. From it the user can
 * open, edit or call about an order, or link a shop account from the empty state. loadOrders is
 * the single path for fetching. At page 1 it cancels the previous list request and clears the
 * list, and each reply then appends rows, reports group counts to countListener and advances the
 * page field while more rows remain. Refresh, filtering, cancellation and the adapter's load-more
 * callback all call it with the stored status, filter type and keyword.
 */
package com.syrivan.activity.fragment.orders;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.peacesoft.syrivan.R;
import com.syrivan.AppController;
import com.syrivan.Utils.LocaleHelper;
import com.syrivan.Utils.UserSession;
import com.syrivan.activity.BrowserActivity;
import com.syrivan.activity.CreateOrderActivity;
import com.syrivan.adapter.OrderItemAdapter;
import com.syrivan.base.BaseFragment;
import com.syrivan.restful.Api;
import com.syrivan.restful.requests.ZaloShopRequest;
import com.syrivan.restful.response.BaseResponse;
import com.syrivan.restful.response.OrderItemResponse;
import com.syrivan.restful.response.ZaloShopResponse;
import com.syrivan.activity.fragment.dialog.ZaloShopSettingFragment;
import com.syrivan.utilitis.AppUtils;
import com.syrivan.utilitis.IntercomEvents;
import com.syrivan.utilitis.LoadingDialog;
import com.syrivan.utilitis.NetworkError;
import com.syrivan.utilitis.ui.TextView;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public final class OrderGroupFragment extends BaseFragment
		implements OrderDetailFragment.CancelCallback, OrderItemAdapter.OrderActionListener, OrderItemAdapter.LoadMoreListener {

	/**
	 * Tag under which this fragment's queued requests are cancelled in onDestroyView.
	 */
	private String tag = getClass().getSimpleName();

    private View rootView;
	private RecyclerView recyclerView;
	private SwipeRefreshLayout swipeRefresh;
    /**
     * This is the same list instance the adapter was built with. It is only ever cleared and
     * appended in place, never reassigned, so the adapter always reads the current rows.
     */
    private List<OrderItemResponse> orders = new ArrayList<>();
    private ArrayList<OrderItemResponse> pendingOrders = new ArrayList<>();
	private OrderItemAdapter orderAdapter;

	/**
	 * Next page to request, starting at 1. loadOrders treats 1 as a fresh load, and each
	 * successful reply with rows still remaining moves it forward.
	 */
	private int page = 1;
	private int totalPages = 1;
	private int totalItems = 1;
	/**
	 * Rows per request. Together with totalItems it decides when paging stops.
	 */
	private int pageSize = 20;
	/**
	 * Sent as the type parameter, and kept so that refresh and load-more reuse the last filter.
	 */
	int filterType = 14;
	String searchKeyword = "";
	private String groupStatus = "";

	LoadingDialog loadingDialog;
	/**
	 * Holds the latest subscription of either request made here, and onDestroyView disposes only
	 * this one.
	 */
	Disposable disposable;

	/**
	 * Subscription of the latest order list request, disposed when loading restarts at page 1.
	 */
	private Disposable ordersDisposable;

	UserSession session;

	public static OrderGroupFragment newInstance(String groupStatus) {
		Bundle args = new Bundle();
		args.putString("GROUP_STATUS", groupStatus);
		OrderGroupFragment fragment = new OrderGroupFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        session = AppController.getInstance().sessionStore;

		loadingDialog = LoadingDialog.create(getActivity());

		// The adapter gets this fragment as both its action listener and its load-more listener.
		// totalItems is passed at its starting value of 1.
		orderAdapter = new OrderItemAdapter(getActivity(), orders, this, totalItems);
		orderAdapter.actionListener = this;
		orderAdapter.loadMoreListener = this;
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


		rootView = inflater.inflate(R.layout.group_order_layout, container, false);

		contentLayout = (FrameLayout) rootView.findViewById(R.id.includeLoading);
		emptyLayout = (FrameLayout) rootView.findViewById(R.id.includeEmptyList);

		recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);

		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(orderAdapter);

		swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
		swipeRefresh.setColorSchemeColors(getActivity().getResources().getColor(R.color.colorDefault));

		// The status comes from the arguments written by newInstance and is reused by every load.
		groupStatus = getArguments().getString("GROUP_STATUS");

		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh restarts at page 1 with the stored filter and keyword.
				orders.clear();
				page = 1;
				loadOrders("", groupStatus, filterType, searchKeyword, page);
			}
		});

		TextView guideCreateOrderTextView = (TextView) emptyLayout.findViewById(R.id.guideCreateOrderTextView);

		guideCreateOrderTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), BrowserActivity.class);
				intent.putExtra("Title", getString(R.string.zalo_shop_menu));
				intent.putExtra("Link", com.syrivan.config.AppConstants.getServerUrl() + getString(R.string.zalo_callback_url));
				// onActivityResult matches request code 2009 to finish linking the shop.
				startActivityForResult(intent, 2009);
			}
		});

        return rootView;
    }

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// First fetch, using the stored status, filter, keyword and page.
		loadOrders("", groupStatus, filterType, searchKeyword, page);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from the linking page goes on. uId and accessToken default to
		// empty strings when they are missing.
		if (requestCode == 2009 && resultCode == Activity.RESULT_OK) {
			String uId = data.getExtras().getString("uId", "");
			String accessToken = data.getExtras().getString("accessToken", "");

			// The loading dialog is dismissed in both onNext and onError, so it closes whatever
			// the outcome.
			loadingDialog.show();

			ZaloShopRequest zaloShopRequest = new ZaloShopRequest.Builder()
					.accessToken(accessToken)
					.uid(uId)
					.build();

			Api apiObservable = AppController.getRetrofit().create(Api.class);


			apiObservable.requestConnectZaloShop(AppController.getInstance().getSessionToken(), LocaleHelper.getLanguage().toLowerCase(), zaloShopRequest)
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Observer<BaseResponse>() {
						@Override
						public void onSubscribe(Disposable d) {
							disposable = d;
						}

						@Override
						public void onNext(BaseResponse response) {
							loadingDialog.dismiss();

							if (response.getError()) {
								AppUtils.showMessage(getActivity(), null, response.getMessage());
							} else {
								String userId = session.getUserId();
								String username = session.getEmailLogin();
								IntercomEvents.logZaloIntegration(userId, username);

								// On success, the reply's data is read as the linked shop's
								// details, and its store id is passed to a settings dialog that
								// cannot be cancelled.
								ZaloShopResponse data = (ZaloShopResponse) response.getData();
								ZaloShopSettingFragment newFragment = ZaloShopSettingFragment.newInstance();
								newFragment.setCancelable(false);
								newFragment.storeId = data.getStoreId();
								newFragment.show(getActivity().getSupportFragmentManager(), "ZaloShopSettingFragment");

							}
						}

						@Override
						public void onError(Throwable e) {
							loadingDialog.dismiss();
							NetworkError networkError = new NetworkError(getActivity(), e);
							AppUtils.showMessage(getActivity(), null, networkError.getDisplayMessage());
						}

						@Override
						public void onComplete() {

						}

					});
		}
	}

	/**
	 * Requests the page passed in, but the reset check and the later advance both read the page
	 * field; every caller here passes that field, so the two match. With pageSize 20 and
	 * totalItems 45, page 1 sees 45 > 20 and moves to 2. Page 2 sees 45 > 40 and moves to 3. Page
	 * 3 sees 45 > 60 as false and sets hasMore to false.
	 */
	private void loadOrders(String access, String status, int type, String keyword, int page) {

		// A fresh load disposes any request still running, so a late reply from an old filter
		// cannot append to the new list.
		if (this.page == 1) {
			if (ordersDisposable != null && !ordersDisposable.isDisposed()) {
				ordersDisposable.dispose();
			}
			orders.clear();
			orderAdapter.notifyDataSetChanged();
		}

		Api apiObservable = AppController.getRetrofit().create(Api.class);

		apiObservable.requestOrderList(UserSession.getAccessToken(), LocaleHelper.getLanguage().toLowerCase(),
				String.valueOf(type), pageSize, page, status, access, keyword)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<BaseResponse>() {

					@Override
					public void onSubscribe(Disposable d) {
						disposable = d;
						ordersDisposable = d;
					}

					@Override
					public void onNext(BaseResponse response) {
                        // An error reply only stops the refresh spinner and shows the message,
                        // leaving the page and the list unchanged.
                        if (response.getError()) {
							swipeRefresh.setRefreshing(false);
							AppUtils.showError(getActivity(), response.getErrorMessage());
                        } else {
							swipeRefresh.setRefreshing(false);

							hideAllStates();

							// Totals are taken from every successful reply, so the stop check
							// below follows the server's latest count.
							totalPages = response.getTotalPage();
                            totalItems = response.getTotal();

                            new StringBuilder("mTotalPage: ").append(totalPages).append(", mTotalItemAll: ").append(totalItems);

							if (countListener != null) {
								countListener.onCountGroupChanged(response.getCountGroup());
							}

							// Rows are appended in server order. An empty reply for the first
							// requested page shows the empty state instead.
							if (((List)response.getData()).size() > 0) {
								pendingOrders.clear();

								for (OrderItemResponse item : (List<OrderItemResponse>) response.getData()) {
									orders.add(item);
								}
							} else {
								if (page == 1) {
									showEmpty();
								}
							}

							// More items remain on the server: advance to the next page and let the adapter load more
							if (totalItems > pageSize * OrderGroupFragment.this.page) {
								OrderGroupFragment.this.page++;
								orderAdapter.hasMore = true;
							} else {
								orderAdapter.hasMore = false;
							}

                            orderAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
						// A network failure stops the spinner and shows a readable message. The
						// page is not advanced, so the next load-more asks for the same page
						// again.
						NetworkError networkError = new NetworkError(getActivity(), e);
						swipeRefresh.setRefreshing(false);
						AppUtils.showError(getActivity(), networkError.getDisplayMessage());
                    }

					@Override
					public void onComplete() {

					}
				});


	}

	public void showOrderActions(int position) {
		// Positions at or beyond the list size are ignored.
		if (orders.size() >= position + 1) {
			OrderItemResponse item = orders.get(position);

			int launchMode = 0;

			OrderDetailFragment orderDetailFragment = new OrderDetailFragment();
			// This fragment registers as the cancel callback, so the list reloads after the order
			// is cancelled in the detail screen.
			orderDetailFragment.cancelCallback = this;
			orderDetailFragment.launchMode = launchMode;
			orderDetailFragment.orderCode = item.getTrackingCode();
			orderDetailFragment.orderId = String.valueOf(item.getId());
			hostActivity.showFragment(orderDetailFragment, true);
		}
	}

	@Override
	public void onEdit(String orderCode) {
        Intent intent = new Intent(getActivity(), CreateOrderActivity.class);
        intent.putExtra("order_code", orderCode);
        // The request is started from the activity, so the 2001 result goes to the activity, not
        // this fragment.
        getActivity().startActivityForResult(intent, 2001);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
										   int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Forwarding the result lets the permission library run the callback registered in
		// onCallPhone.
		rebus.permissionutils.PermissionManager.handleResult(this, requestCode, permissions, grantResults);
	}

	@Override
	public void onCallPhone(final String phone) {
		rebus.permissionutils.PermissionManager permissionRequest = rebus.permissionutils.PermissionManager.Builder().permission(rebus.permissionutils.PermissionEnum.CALL_PHONE);
		// If the permission was refused before, a confirm dialog explains the call before the user
		// is asked again.
		permissionRequest.askAgain(true);
		permissionRequest.askAgainCallback(new rebus.permissionutils.AskAgainCallback() {
			@Override
			public void showRequestPermission(final rebus.permissionutils.AskAgainCallback.UserResponse listener) {
				hostActivity.showConfirmDialog(getActivity(), hostActivity.getString(R.string.persission_action_call), listener);
			}
		});
		permissionRequest.callback(new rebus.permissionutils.SimpleCallback() {
			@Override
			@SuppressLint("MissingPermission")
			public void result(boolean allPermissionsGranted) {
				// The call is placed only if the permission is fully granted, dialing "tel:" plus
				// the phone number; otherwise nothing happens.
				if(allPermissionsGranted) {
					Intent callIntent = new Intent(Intent.ACTION_CALL);
					callIntent.setData(Uri.parse("tel:" + phone));
					hostActivity.startActivity(callIntent);
				}
			}
		}).ask(this);

    }

	@Override
	public void onListEmpty() {
		// Called by the adapter when it has no rows left. It resets paging and shows the empty
		// layout once the view exists.
		orders.clear();
		pendingOrders.clear();

		page = 1;
		totalItems = 0;

		if (emptyLayout != null) {
			showEmpty();
		}
	}

	@Override
	public void onLoadMore() {

		// Requests the page that the last successful reply advanced to.
		loadOrders("", groupStatus, filterType, searchKeyword, page);

	}

	/**
	 * Stores the new filter for later refreshes. Passing page 1 makes loadOrders cancel the old
	 * request and clear the list before fetching.
	 */
	public void filterOrders(int type, String keyword, int page) {
		this.filterType = type;
		this.searchKeyword = keyword;
		this.page = page;

		if (contentLayout != null) {
			showContent();
		}

		loadOrders("", groupStatus, type, keyword, page);
	}

	OnCountGroupListener countListener = null;
	public interface OnCountGroupListener{
		void onCountGroupChanged(BaseResponse.CountGroup countGroup);
	}

    @Override
    public void onCancelled() {
        // Restarts the list from page 1 with the current filter and keyword.
        page = 1;
		if (contentLayout != null) {
			showContent();
		}
        loadOrders("", groupStatus, filterType, searchKeyword, page);
    }

	@Override
	public void onDestroyView() {
		// Disposes the latest subscription and cancels the requests queued under tag before the
		// view is destroyed.
		if (disposable != null && !disposable.isDisposed()) {
			disposable.dispose();
		}
		requestQueue.cancelAll(tag);

		super.onDestroyView();
	}
}
