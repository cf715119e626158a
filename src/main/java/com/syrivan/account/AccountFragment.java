/*
 * Shows the account screen: a header with balance figures, a weekly line chart and weekly totals,
 * a week selector, and a paged list of statements below it. onCreateView wires the views and then
 * starts four loads: the balance through Retrofit and BalanceSubscriber, the chart and the totals
 * through Retrofit observers on the main thread, and page 1 of statements through Volley with
 * OrderVerifyListener. startTime and endTime, both in seconds, hold the week on show. The arrow
 * clicks shift both by a week and reload the chart and totals for the new endTime. onDestroyView
 * disposes the subscriptions and cancels tagged Volley requests so late replies do not reach
 * torn-down views.
 */
package com.syrivan.account;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.peacesoft.syrivan.R;
import com.syrivan.AppController;
import com.syrivan.Utils.AppUtils;
import com.syrivan.Utils.FontView;
import com.syrivan.Utils.FontViewRobotoCondensed;
import com.syrivan.utilitis.LoadingDialog;
import com.syrivan.Utils.LocaleHelper;
import com.syrivan.activity.IntentActivity;
import com.syrivan.adapter.ReconciliationAdapter;
import com.syrivan.base.BaseFragment;
import com.syrivan.config.AppConstants;
import com.syrivan.object.OjDoiSoat;
import com.syrivan.restful.Api;
import com.syrivan.restful.response.BaseResponse;
import com.syrivan.restful.response.StatictisResponse;
import com.syrivan.utilitis.RequestManager;
import com.syrivan.utilitis.SyrivanJsonRequest;
import com.syrivan.view.ViewBangKeActivity;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Listens for clicks on both week arrows and the actionNext button, and for chart selections; the
 * selection callbacks are empty because touch is turned off on the chart.
 */
public final class AccountFragment extends BaseFragment implements View.OnClickListener, OnChartValueSelectedListener {
    FontViewRobotoCondensed crossCheckHeader;
    /**
     * Prefix of every Volley tag used here; onDestroyView cancels by the same prefixed names, so
     * the two must stay in step.
     */
    private String fragmentTag = "tai_khoan_fragment";
    /* Labels for the last seven days, oldest first, today last */
    private FontViewRobotoCondensed dayLabel1,dayLabel2,dayLabel3,dayLabel4,dayLabel5,dayLabel6,dayLabel7;

    private View rootView;
    private ListView listView;
    private LinearLayout calendarLayout; //lich
    private int dayCount = 7;

    private FontViewRobotoCondensed weekRangeText;
    private LineChart lineChart;
    /**
     * Subscription of the balance request, set by BalanceSubscriber.onSubscribe and disposed in
     * onDestroyView.
     */
    Disposable disposable;
    /**
     * Holds the chart and totals subscriptions; onDestroyView clears it.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private LoadingDialog loadingView;

    //region Balance Widgets
    FontViewRobotoCondensed balanceText;
    FontViewRobotoCondensed freezeText;
    FontViewRobotoCondensed provisionalText;
    FontViewRobotoCondensed totalText;
    private LinearLayout arrowLeftLayout; //lich
    private FontView arrowLeftIcon; //lich
    private LinearLayout arrowRightLayout; //lich
    private FontView arrowRightIcon; //lich
    //endregion

    private Calendar calendar;
    private SimpleDateFormat dateFormat;
    /**
     * Bounds of the week on show, in seconds since the epoch; endTime is what the chart and totals
     * requests receive.
     */
    private long startTime,endTime;
    /**
     * One week in seconds: 7 × 24 × 3600 = 604800.
     */
    private Integer weekSeconds = (7*60*60*24);
    /**
     * True once the left arrow has stepped back from the current week; the right arrow only shifts
     * the range while this is set.
     */
    private Boolean showingPreviousWeek = false;
    private ArrayList<Integer> weekdayIndices;
    /**
     * Holds the row last opened from the list, and is also the field OrderVerifyListener builds
     * each parsed row into.
     */
    OjDoiSoat selectedOrder;
    /**
     * Rows live in adapter.items, which OrderVerifyListener appends to.
     */
    ReconciliationAdapter adapter;
    private ArrayList<ArrayList<Integer>> dayIndexGroups;
    LinearLayout balanceGroup;
    private ViewGroup headerView;
    private ViewGroup footerView;

    private FontViewRobotoCondensed generateText;
    private FontViewRobotoCondensed collectText;
    private FontViewRobotoCondensed transportText;

    public static AccountFragment newInstance() {
        return new AccountFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Queue shared through RequestManager; requests added to it are cancelled by tag in
        // onDestroyView.
        requestQueue = RequestManager.getInstance(getActivity()).getRequestQueue();
        AppController.getFacebookLogger().logEvent("ViewAccount");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fm_taikhoan, container, false);

        CoordinatorLayout parentminute = (CoordinatorLayout) rootView.findViewById(R.id.main_content);
        parentminute.setOnClickListener(null);

        emptyLayout = (FrameLayout) rootView.findViewById(R.id.includeEmptyList);
        contentLayout = (FrameLayout) rootView.findViewById(R.id.includeLoading);

        //region Set toolbar
        Toolbar toolbar = (Toolbar) rootView.findViewById(com.garrovo.my2c2psdk.R.id.toolbar);
        toolbar.setTitle(getString(R.string.account_title));
        toolbar.setNavigationIcon(R.drawable.ic_menu);

        // Installs the toolbar as the host activity's action bar so the navigation icon is shown
        // and handled there.
        hostActivity.setSupportActionBar(toolbar);
        hostActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        hostActivity.getSupportActionBar();

        // The drawer belongs to the host activity, so it is looked up there and not in rootView;
        // syncState draws the toggle for the drawer's current open or closed state.
        DrawerLayout mDrawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();
        // Format of the dates in the week range text after an arrow click.
        dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        calendar = Calendar.getInstance();
        loadingView = LoadingDialog.create(getActivity());

        //endregion

        //region Khoi tao du lieu
        calendarLayout = (LinearLayout) rootView.findViewById(R.id.ll_calendar);
        dayIndexGroups = new ArrayList<>();
        weekdayIndices = new ArrayList<>();
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        display.getWidth();
        int height = display.getHeight();

        weekRangeText = (FontViewRobotoCondensed) rootView.findViewById(R.id.tv_tite_calendar);
        listView = (ListView) rootView.findViewById(R.id.lv_ds_tk);
        headerView = (ViewGroup)inflater.inflate(R.layout.header_lsview_tk, listView, false);
        footerView = (ViewGroup)inflater.inflate(R.layout.footder_lsviewtk, listView, false);

        adapter = new ReconciliationAdapter(getActivity());
        // The header holds the chart, balances and totals and becomes the list's first row, so
        // statements start at list position 1.
        listView.addHeaderView(headerView);
        listView.setAdapter(adapter);

        headerView.setClickable(false);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int possition, long id) {
                // Position 0 is the header row. With a header present, adapterView.getAdapter()
                // returns the header-wrapping adapter, so getItem at the raw position already
                // accounts for the header.
                if (possition != 0) {
                    selectedOrder = (OjDoiSoat) adapterView.getAdapter().getItem(possition);
                    if (selectedOrder != null) {
                        Intent intent = new Intent(getActivity(), ViewBangKeActivity.class);
                        intent.putExtra("OjDoiSoat", selectedOrder);
                        startActivity(intent);
                    }
                }
            }
        });

        arrowLeftIcon = (FontView) rootView.findViewById(R.id.img_arrow_left);
        arrowRightIcon = (FontView) rootView.findViewById(R.id.img_arrow_right);

        //Set ban dau mau cho mui ten
        arrowLeftIcon.setTextColor(getResources().getColor(R.color.dark_gray));
        arrowRightIcon.setTextColor(getResources().getColor(R.color.tv_tab));

        new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                (height / 3));
        new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        calendarLayout.setPadding(5,5,5,5);

        // Get all label views
        dayLabel1 = (FontViewRobotoCondensed) rootView.findViewById(R.id.account_tab_1);
        dayLabel2 = (FontViewRobotoCondensed) rootView.findViewById(R.id.account_tab_2);
        dayLabel3 = (FontViewRobotoCondensed) rootView.findViewById(R.id.account_tab_3);
        dayLabel4 = (FontViewRobotoCondensed) rootView.findViewById(R.id.account_tab_4);
        dayLabel5 = (FontViewRobotoCondensed) rootView.findViewById(R.id.account_tab_5);
        dayLabel6 = (FontViewRobotoCondensed) rootView.findViewById(R.id.account_tab_6);
        dayLabel7 = (FontViewRobotoCondensed) rootView.findViewById(R.id.account_tab_7);

        //region Set text for labels
        // 1 = Monday ... 7 = Sunday
        int todayValue = 0;

        Calendar calendar2 = Calendar.getInstance();
        int currentDate = calendar2.get(Calendar.DAY_OF_WEEK);

        switch(currentDate) {
            case Calendar.MONDAY: //2
                todayValue = 1;
                break;

            case Calendar.TUESDAY: //3
                todayValue = 2;
                break;

            case Calendar.WEDNESDAY: //4
                todayValue = 3;
                break;

            case Calendar.THURSDAY: //5
                todayValue = 4;
                break;

            case Calendar.FRIDAY: //6
                todayValue = 5;
                break;

            case Calendar.SATURDAY: //7
                todayValue = 6;
                break;

            case Calendar.SUNDAY: //1
                todayValue = 7;
                break;
        }

        setupDayLabels(todayValue);

        //region Biểu đồ
        lineChart = (LineChart) headerView.findViewById(R.id.lineCharts);
        lineChart.setOnChartValueSelectedListener(this);
        // Axes, grid, borders, description and legend are all hidden, which leaves only the line,
        // and touch is turned off below, so the chart is display only.
        lineChart.setDrawGridBackground(false);

        lineChart.getDescription().setEnabled(false);

        lineChart.setDrawBorders(false);

        lineChart.getAxisLeft().setEnabled(false);
        lineChart.getAxisRight().setDrawGridLines(false);
        lineChart.getAxisRight().setDrawAxisLine(false);
        lineChart.getAxisRight().setDrawLabels(false);

        lineChart.getXAxis().setDrawGridLines(false);
        lineChart.getXAxis().setDrawAxisLine(false);
        lineChart.getXAxis().setDrawLabels(false);

        // Shown until executeStatisticApi sets data, and kept if that request fails or returns an
        // error flag.
        lineChart.setNoDataText(getString(R.string.message_chart_empty));
        lineChart.setTouchEnabled(false);
        lineChart.setDragEnabled(false);
        lineChart.setScaleEnabled(false);

        lineChart.setPinchZoom(true);

        Legend l = lineChart.getLegend();
        l.setEnabled(false);
        l.setOrientation(Legend.LegendOrientation.VERTICAL);
        l.setDrawInside(false);

        // Hidden further down until BalanceUpdateTask fills the four balances.
        balanceGroup = (LinearLayout) headerView.findViewById(R.id.account_balance_group);
        crossCheckHeader = (FontViewRobotoCondensed) headerView.findViewById(R.id.header_crosscheck_list);

        balanceText = (FontViewRobotoCondensed) headerView.findViewById(R.id.tv_tk_money1);
        freezeText = (FontViewRobotoCondensed) headerView.findViewById(R.id.tv_tk_money2);
        provisionalText = (FontViewRobotoCondensed) headerView.findViewById(R.id.tv_tk_money3);
        totalText = (FontViewRobotoCondensed) headerView.findViewById(R.id.tv_tk_money4);

        generateText = (FontViewRobotoCondensed) headerView.findViewById(R.id.tv_tk_vandon);
        collectText = (FontViewRobotoCondensed) headerView.findViewById(R.id.tv_tk_thuho);
        transportText = (FontViewRobotoCondensed) headerView.findViewById(R.id.tv_tk_vanchuyen);
        //endregion

        //region day
        arrowLeftLayout = (LinearLayout) rootView.findViewById(R.id.ll_arrow_left);
        arrowRightLayout = (LinearLayout) rootView.findViewById(R.id.ll_arrow_right);

        // Both arrows go to onClick, which tells them apart by view id.
        arrowLeftLayout.setOnClickListener(this);
        arrowRightLayout.setOnClickListener(this);
        //endregion

        //region Call Api
        //Lay ngay den ngay
        endTime = (calendar.getTimeInMillis() / 1000);
        startTime = (endTime - weekSeconds);

        // Each statistic request gets the range end as a string of epoch seconds.
        String time = String.valueOf(endTime);

        // Stays hidden until a successful balance reply fills it, so empty figures never show.
        balanceGroup.setVisibility(View.GONE);

        // Each statistic call below shows prefs again; the reply and error paths of every load
        // call prefs.dismiss.
        prefs.show();

        Api apiServices = AppController.getRetrofit().create(Api.class);
        // Results are observed on a new thread, not the main one, so BalanceSubscriber posts each
        // result to the UI thread itself before it touches views.
        apiServices.requestBalance(AppController.getInstance().getSessionToken(), LocaleHelper.getLanguage())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.newThread())
                .subscribe(new BalanceSubscriber(this));

        //Tra cuu danh sach
        requestOrderVerify();
        // The next page of at most 20 items is requested when the list is scrolled to its end.
        listView.setOnScrollListener(new android.widget.AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(android.widget.AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(android.widget.AbsListView view, int first, int visible, int total) {
                // Asks for the next page when the last row, counting the header, is on screen, no
                // request is pending and pages remain. verifyLoading is set by requestOrderVerify
                // and cleared in OrderVerifyListener, so scroll events during a request do not
                // queue duplicates. With total_page 3, at most two more requests follow, for pages
                // 2 and 3.
                if (!verifyLoading && verifyPage < verifyPages && first + visible >= total) {
                    verifyPage++;
                    requestOrderVerify();
                }
            }
        });
        //endregion

        //Goi api lay bieu do
        executeStatisticApi(time);

        //Goi API lay Dữ liệu thống kê
        executeStatistic(time);

        return rootView;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RelativeLayout topay = (RelativeLayout) view.findViewById(R.id.actionNext);

        // Routes the actionNext button to onClick, which opens the bank screen.
        topay.setOnClickListener(this);
    }

    @Override
    public void onDestroyView() {
        // Disposes the balance subscription kept by BalanceSubscriber so its callbacks do not run
        // against the destroyed view; the null check covers a view torn down before the
        // subscription started.
        if (disposable !=null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        // clear disposes every added subscription but leaves the container usable, so a recreated
        // view can add new ones.
        disposables.clear();

        // Volley does not deliver cancelled requests to their listeners, so OrderVerifyListener
        // and its error listener will not touch views after this point.
        requestQueue.cancelAll(fragmentTag + "_StatisticGraph");
        requestQueue.cancelAll(fragmentTag + "_Statictis");
        requestQueue.cancelAll(fragmentTag + "_OrderVerify");
        requestQueue.cancelAll(fragmentTag + "_Merchant");
        requestQueue.cancelAll(fragmentTag + "_CreateTransaction");
        super.onDestroyView();
    }

    //region Method
    /** Page verifyPage of the statements; OrderVerifyListener appends it and reads total_page. */
    int verifyPage = 1, verifyPages = 1;
    /**
     * True from requestOrderVerify until OrderVerifyListener handles the reply; the scroll
     * listener sends nothing while it is set.
     */
    boolean verifyLoading;

    /**
     * Requests page verifyPage of statements at 20 rows per page, tagged so onDestroyView can
     * cancel it. Results go to OrderVerifyListener and failures to OrderVerifyErrorListener.
     */
    void requestOrderVerify() {
        verifyLoading = true;
        Map<String, Object> params = new HashMap<>();
        params.put("page", verifyPage);
        params.put("limit", 20);
        params.put("time_start", 30);

        Request ruequest = new SyrivanJsonRequest("api/public/v1/order-verify", params, new OrderVerifyListener(this), new OrderVerifyErrorListener(this));

        ruequest.setTag(fragmentTag + "_OrderVerify");
        requestQueue.add(ruequest);
    }

    /**
     * Fills the labels right to left. Today goes in position 7 and earlier days of the same week
     * fill leftward down to Monday, then the remaining positions take Sunday, Saturday and so on
     * backwards. For Wednesday (3), positions 7, 6 and 5 get Wed, Tue and Mon, then positions 4,
     * 3, 2 and 1 get Sun, Sat, Fri and Thu, so the row reads Thu to Wed. For Sunday (7) the first
     * loop fills all seven.
     */
    private void setupDayLabels(int todayValue) {
        //nguoc thu dau tien tinh toan
        // Today takes the last label, the days before it fill the labels to its left
        int day = 7;
        int current = todayValue;
        int position = 7;
        while (current > 0) {
            setDayLabel(current, position);
            current--;
            position--;
        }
        if (todayValue != 7) {
            for (; day > todayValue; day--) {
                setDayLabel(day, position);
                position--;
            }
        }
    }

    /**
     * Maps 1 for Monday through 7 for Sunday to string resources; any other value gives an empty
     * string.
     */
    private String getDayName(int todayValue) {
        String dayName = "";

        switch(todayValue) {
            case 1:
                dayName = getActivity().getString(R.string.tv_t2);
                break;

            case 2:
                dayName = getActivity().getString(R.string.tv_t3);
                break;

            case 3:
                dayName = getActivity().getString(R.string.tv_t4);
                break;

            case 4:
                dayName = getActivity().getString(R.string.tv_t5);
                break;

            case 5:
                dayName  = getActivity().getString(R.string.tv_t6);
                break;

            case 6:
                dayName  = getActivity().getString(R.string.tv_t7);
                break;

            case 7:
                dayName  = getActivity().getString(R.string.tv_cn);
                break;
        }

        return dayName;
    }

    /**
     * lableId is the day number passed to getDayName and value is the label position from 1 to 7,
     * left to right; other positions are ignored.
     */
    private void setDayLabel(int lableId, int value) {
        switch (value) {
            case 1:
                dayLabel1.setText(getDayName(lableId));
                break;

            case 2:
                dayLabel2.setText(getDayName(lableId));
                break;

            case 3:
                dayLabel3.setText(getDayName(lableId));
                break;

            case 4:
                dayLabel4.setText(getDayName(lableId));
                break;

            case 5:
                dayLabel5.setText(getDayName(lableId));
                break;

            case 6:
                dayLabel6.setText(getDayName(lableId));
                break;

            case 7:
                dayLabel7.setText(getDayName(lableId));
                break;
        }
    }

    /**
     * Loads the totals for the week ending at timeend. Results arrive on the main thread, so the
     * text views are set directly. A reply flagged as an error, or a failure, only dismisses
     * prefs.
     */
    private void executeStatistic(String timeend) {
        prefs.show();

        Api apiServices = AppController.getRetrofit().create(Api.class);
        apiServices.requestStatistic(AppController.getInstance().getSessionToken(), timeend)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<StatictisResponse>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Added to disposables so onDestroyView cancels it together with the chart
                        // request.
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(BaseResponse<StatictisResponse> baseBalObject) {
                        prefs.dismiss();

                        if (!baseBalObject.getError()) {
                            StatictisResponse response = baseBalObject.getData();

                            // The transport and collected amounts carry the currency symbol;
                            // generate is formatted with an empty suffix.
                            transportText.setText(AppUtils.formatLongWithDots(response.getTotalPvc() + "", AppConstants.getCurrencySymbol()));
                            generateText.setText(AppUtils.formatLongWithDots(response.getGenerate() + "", ""));
                            collectText.setText(AppUtils.formatLongWithDots(response.getMoneyCollect() + "", AppConstants.getCurrencySymbol()));
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        prefs.dismiss();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Loads the chart series for the week ending at timeend and redraws the chart with one filled
     * line.
     */
    private void executeStatisticApi(String timeend) {

        prefs.show();

        Api apiServices = AppController.getRetrofit().create(Api.class);
        apiServices.requestStatisticPath(AppController.getInstance().getSessionToken(), timeend)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<List<Integer>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(BaseResponse<List<Integer>> baseBalObject) {

                        prefs.dismiss();
                        if (!baseBalObject.getError()) {

                            ArrayList<Entry> values = new ArrayList<>();

                            // Each integer becomes a point with x equal to its index, so [5, 0,
                            // 12] plots at x 0, 1 and 2. An empty list gives a data set with no
                            // points.
                            for (int i = 0; i < baseBalObject.getData().size(); i++) {
                                values.add(new Entry(i, baseBalObject.getData().get(i)));
                            }

                            ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();

                            // create a dataset
                            LineDataSet statisticDataSet = new LineDataSet(values, "");
                            statisticDataSet.setLineWidth(2f);

                            statisticDataSet.setCircleRadius(5f);
                            statisticDataSet.setDrawCircleHole(false);
                            // Value labels on the points use AmountFormatter.
                            statisticDataSet.setValueFormatter(new AmountFormatter());


                            int color = Color.rgb(255, 208, 140);
                            statisticDataSet.setColor(color);
                            statisticDataSet.setCircleColor(color);

                            statisticDataSet.setDrawFilled(true);

                            if (Utils.getSDKInt() >= 18) {
                                // fill drawable only supported on api level 18 and above
                                Drawable drawableFade = ContextCompat.getDrawable(getActivity(), R.drawable.fade_default);
                                statisticDataSet.setFillDrawable(drawableFade);
                            } else {
                                statisticDataSet.setFillColor(Color.BLACK);
                            }

                            dataSets.add(statisticDataSet); // add the data sets

                            // create a data object with the data sets
                            LineData data = new LineData(dataSets);

                            // invalidate makes the chart redraw with the new data.
                            lineChart.setData(data);
                            lineChart.invalidate();
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        prefs.dismiss();

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
    //endregion

    //get Format data lineChart
    public final class AmountFormatter implements IValueFormatter {
        private DecimalFormat decimalFormat;

        public AmountFormatter() {
            this.decimalFormat = new DecimalFormat("###,###,##0");
        }

        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            return decimalFormat.format(value);
        }
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {
    }

    @Override
    public void onNothingSelected() {
    }

    //region Event click
    @Override
    public final void onClick(View view) {
        switch(view.getId()) {
            case R.id.ll_arrow_left:

                // Steps one week back. shiftWeekBack(1) moves startTime and shiftWeekBack(0) moves
                // endTime, each by 604800 s, and the label shows their new dates. For example, an
                // endTime of 2000000 and a startTime of 1395200 become 1395200 and 790400, and
                // both loads then receive "1395200".
                showingPreviousWeek = true;
                String time = shiftWeekBack(1) + " - " + shiftWeekBack(0);
                weekRangeText.setText(time);

                //api
                String time2 = String.valueOf(endTime);

                executeStatisticApi(time2);

                executeStatistic(time2);

                // Both arrows turn dark gray once the view is off the current week.
                arrowLeftIcon.setTextColor(getResources().getColor(R.color.dark_gray));
                arrowRightIcon.setTextColor(getResources().getColor(R.color.dark_gray));

                break;

            case R.id.ll_arrow_right:
                Calendar.getInstance().getTime().getTime();

                // Without an earlier step back the range is already the current week, so only the
                // label and the arrow color are reset.
                if (showingPreviousWeek) {
                    // Java evaluates this concatenation left to right, so shiftWeekForward(1) runs
                    // last and leaves calendar at the new endTime, which the week check below
                    // reads.
                    String time3 = shiftWeekForward(0) + " - " + shiftWeekForward(1);
                    weekRangeText.setText(time3);

                    //api
                    String time4 = String.valueOf(endTime);
                    executeStatisticApi(time4);
                    executeStatistic(time4);

                    arrowRightIcon.setTextColor(getResources().getColor(R.color.dark_gray));

                    // When the new endTime falls in the current week number, the view is back on
                    // this week: the flag is cleared and the label reads tv_tuannay.
                    if ((calendar.get(Calendar.WEEK_OF_YEAR)) == (Calendar.getInstance().get(Calendar.WEEK_OF_YEAR))) {
                        showingPreviousWeek = false;
                        arrowRightIcon.setTextColor(getResources().getColor(R.color.tv_tab));
                        weekRangeText.setText(getString(R.string.tv_tuannay));
                    }
                } else {
                    showingPreviousWeek = false;
                    arrowRightIcon.setTextColor(getResources().getColor(R.color.tv_tab));

                    weekRangeText.setText(getActivity().getString(R.string.tv_tuannay));
                }

                break;

            case R.id.actionNext:

                // Started from the activity, so the result for request code 2010 goes to the
                // activity's onActivityResult and not to this fragment's.
                Intent intentBank = new Intent(getActivity(), IntentActivity.class);
                intentBank.putExtra("type", "Bank");

                getActivity().startActivityForResult(intentBank, 2010);
                break;
        }
    }
    //endregion

    private String shiftWeekBack(int type) {
        String endDateString = "";
        if (type == 0) {
            endTime = endTime - weekSeconds;
            Long endTimeMlli = (endTime * 1000);

            calendar.setTimeInMillis(endTimeMlli);
            endDateString = dateFormat.format(calendar.getTime());
        }
        else {
            startTime=startTime - weekSeconds;
            Long startTimeMlli = (startTime * 1000);

            calendar.setTimeInMillis(startTimeMlli);
            endDateString = dateFormat.format(calendar.getTime());
        }

        return endDateString;
    }

    /**
     * Mirror of shiftWeekBack that moves a bound one week later, but here value 1 moves endTime
     * and any other value moves startTime.
     */
    private String shiftWeekForward(int value) {
        String endDateString = "";

        if (value == 1) {
            endTime = (endTime + weekSeconds);
            Long endTimeMlli = (endTime * 1000);

            calendar.setTimeInMillis(endTimeMlli);
            endDateString = dateFormat.format(calendar.getTime());
        }
        else {
            startTime=startTime + weekSeconds;
            Long startTimeMlli = (startTime * 1000);

            calendar.setTimeInMillis(startTimeMlli);
            endDateString = dateFormat.format(calendar.getTime());
        }

        return endDateString;
    }
}
