/*
 * Shows a full-screen list with a header row and four period rows, lets the user mark one period,
 * and reports its position to a listener on Next. The adapter always shows five positions and
 * keeps the choice in the static selectedFilter, so the last choice is shared by every instance
 * and persists after the screen closes. Row taps write that field and rebind the list, while
 * onClick only reads it. The listener must be set by code in the same package before Next is
 * pressed.
 */
package com.syrivan.activity.fragment.orders;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.peacesoft.syrivan.R;
import com.syrivan.base.BaseFragment;
import com.syrivan.utilitis.ViewTypes;
import com.syrivan.utilitis.ui.TextView;

import java.util.ArrayList;

public final class FilterOrderFragment extends BaseFragment implements View.OnClickListener {

    private String TAG = FilterOrderFragment.class.getSimpleName();
    private View rootView;
    private RecyclerView recyclerView;
    /**
     * The adapter for this fragment's list, created in onCreate.
     */
    private FilterAdapter adapter;
    String selectedIds = "";

    private ArrayList<FilterItem> items = new ArrayList<>();

    /**
     * Position 1 to 4 of the marked period row, starting at the first period row. Because it is
     * static, the static nested adapter can read and write it directly.
     */
    static int selectedFilter = 1;
    /**
     * Package-private; while it is null, Next does nothing, not even close the screen.
     */
    OnFilterSelectedListener listener = null;

    public interface OnFilterSelectedListener {
        void onFilterSelected(int selected);
    }

    public static FilterOrderFragment newInstance() {
        return new FilterOrderFragment();
    }

    /**
     * The close icon set in onCreateView arrives as the home item and closes the screen through
     * back handling.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {

        switch (menuItem.getItemId()) {
            case android.R.id.home:
                hostActivity.onBackPressed();
                return true;

            default:
                break;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built once here, before any view exists, and attached to each new RecyclerView in
        // onViewCreated, so the same adapter outlives view re-creation; the activity is its
        // context for inflating and string lookups.
        adapter = new FilterAdapter(getActivity(), items);
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.filter_order_layout, container, false);

        CoordinatorLayout mainContentView = (CoordinatorLayout) rootView.findViewById(R.id.main_content);
        // Makes the root clickable so taps on empty space stop here rather than reaching views
        // behind.
        mainContentView.setOnClickListener(null);

        Toolbar toolbar = (Toolbar) rootView.findViewById(com.garrovo.my2c2psdk.R.id.toolbar);
        toolbar.setTitle("");

        toolbar.setNavigationIcon(com.garrovo.my2c2psdk.R.drawable.ic_close);
        hostActivity.setSupportActionBar(toolbar);
        hostActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        hostActivity.getSupportActionBar();

        return rootView;

    }

    @Override
    public final void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        RelativeLayout actionNext = (RelativeLayout) rootView.findViewById(R.id.actionNext);
        actionNext.setOnClickListener(this);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setVerticalScrollBarEnabled(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // 1 = vertical orientation
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionNext:
                if (listener != null) {
                    // Joins the ids of items marked selected with commas; for example, ids 3 and 7
                    // give "3,7".
                    String storeIds = "";
                    if (items.size() > 0) {
                        for (int i = 0; i < items.size(); i++) {
                            FilterItem item = items.get(i);
                            if (item.selected) {
                                storeIds += (storeIds.length() == 0) ? item.id : "," + item.id;
                            }
                        }
                    }
                    // Reports the row position 1 to 4, not an id, and then closes the screen.
                    listener.onFilterSelected(selectedFilter);
                    hostActivity.onBackPressed();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The item count is fixed at five whatever the items list holds, and the only fragment state
     * it uses is the static selectedFilter.
     */
    static final class FilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context context;
        private ArrayList<FilterItem> items;
        private LayoutInflater inflater;

        public FilterAdapter(Context context, ArrayList<FilterItem> items) {
            this.context = context;
            this.items = items;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Compares with the same expression that getItemViewType returns for position 0, so
            // only position 0 gets the header layout and every other type gets a filter row; this
            // holds only while HEADER and ITEM differ.
            if (viewType == ViewTypes.HEADER - 1) {
                return new HeaderViewHolder(inflater.inflate(R.layout.header_layout, parent, false));
            } else {
                return new FilterItemViewHolder(inflater.inflate(R.layout.filter_item_layout, parent, false));
            }
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof HeaderViewHolder) {
                if (position == 0) {
                    ((HeaderViewHolder) holder).titleView.setText(context.getString(R.string.order_filter_group_title));
                } else {
                    ((HeaderViewHolder) holder).titleView.setText("Hiển thị các trạng thái");
                }
            } else if (holder instanceof FilterItemViewHolder) {
                int checkboxImage = R.drawable.ic_radio_off;
                // Every bind paints the radio image from selectedFilter, so a recycled row never
                // keeps a stale image.
                if (position == selectedFilter) {
                    checkboxImage = R.drawable.ic_radio_on;
                }

                // Positions 1 to 4 get the strings tv_7ngay, tv_14ngay, tv_30ngay and tv_90ngay in
                // that order, and the position is the value later reported on Next.
                switch (position) {
                    case 1:
                        ((FilterItemViewHolder) holder).checkbox.setImageResource(checkboxImage);
                        ((FilterItemViewHolder) holder).titleView.setText(context.getString(R.string.tv_7ngay));
                        break;
                    case 2:
                        ((FilterItemViewHolder) holder).checkbox.setImageResource(checkboxImage);
                        ((FilterItemViewHolder) holder).titleView.setText(context.getString(R.string.tv_14ngay));
                        break;
                    case 3:
                        ((FilterItemViewHolder) holder).checkbox.setImageResource(checkboxImage);
                        ((FilterItemViewHolder) holder).titleView.setText(context.getString(R.string.tv_30ngay));

                        break;
                    case 4:
                        ((FilterItemViewHolder) holder).checkbox.setImageResource(checkboxImage);
                        ((FilterItemViewHolder) holder).titleView.setText(context.getString(R.string.tv_90ngay));
                        break;
                    default:
                        break;
                }

                ((FilterItemViewHolder) holder).container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The captured position stays valid because every tap rebinds the whole
                        // list; for example, tapping row 3 sets selectedFilter to 3, and the
                        // rebind turns rows 1, 2 and 4 off.
                        selectedFilter = position;
                        FilterAdapter.this.notifyDataSetChanged();
                    }
                });

            }
        }

        @Override
        public final int getItemCount() {
            // One header at position 0 and four period rows at positions 1 to 4.
            return 5;
        }

        @Override
        public final int getItemViewType(int position) {
            if (position == 0) {
                // Both branches subtract one, matching the check in onCreateViewHolder.
                return ViewTypes.HEADER - 1;
            } else {
                return ViewTypes.ITEM - 1;
            }
        }

        final class FilterItemViewHolder extends RecyclerView.ViewHolder {
            protected LinearLayout container;

            protected ImageView checkbox;

            protected TextView titleView;

            public FilterItemViewHolder(View itemView) {
                super(itemView);

                // Looks up the tappable row container, the radio image and the label once per
                // inflated row, so each bind reuses them.
                container = (LinearLayout) itemView.findViewById(R.id.filter_order_item);
                checkbox = (ImageView) itemView.findViewById(R.id.checkboxImageView);
                titleView = (TextView) itemView.findViewById(R.id.title_item);

            }
        }

        final class HeaderViewHolder extends RecyclerView.ViewHolder {
            protected TextView titleView;

            public HeaderViewHolder(View itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.title_header_view);
            }
        }


    }

    /**
     * An id plus a selected flag, from which Next joins the ids of flagged entries; as an inner,
     * non-static class, each instance holds a reference to its fragment.
     */
    final class FilterItem {
        int id;
        boolean selected;
    }


}
