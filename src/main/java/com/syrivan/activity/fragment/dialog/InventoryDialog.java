/*
 * Full-screen dialog listing the inventories the caller puts in the public inventories list, one
 * numbered row per entry with name, phone and address. The adapter is built in onCreate and
 * attached to the RecyclerView in onViewCreated, and it reads the list on every count and bind.
 * Tapping a row passes its position to the listener and dismisses the dialog, while the close icon
 * dismisses without a callback.
 */
package com.syrivan.activity.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.peacesoft.syrivan.R;
import com.syrivan.activity.DeepLinkActivity;
import com.syrivan.base.BaseDialogFragment;
import com.syrivan.models.InventoryModel;
import com.syrivan.utilitis.ui.TextView;

import java.util.ArrayList;

public final class InventoryDialog extends BaseDialogFragment {
    private InventoryAdapter adapter;
    public ArrayList<InventoryModel> inventories = new ArrayList<>();
    /**
     * While it is null, row taps do nothing and the dialog stays open.
     */
    public InventoryDialog.OnInventorySelectedListener listener = null;
    private DeepLinkActivity hostActivity;
    private View rootView;
    private RecyclerView recyclerView;

    public InventoryDialog() {
    }

    /**
     * Takes no arguments; the caller fills inventories and sets listener on the returned instance.
     */
    public static InventoryDialog newInstance() {
        InventoryDialog fragment = new InventoryDialog();
        return fragment;
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(1);
        return dialog;
    }

    /**
     * getDialog is null when the fragment is not shown as a dialog, so the window is only resized
     * and given a new background when a dialog exists.
     */
    public void onStart() {
        super.onStart();
        Dialog dialog = this.getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(-1, -1);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }

    }

    /**
     * The host must be a DeepLinkActivity because its support action bar is used in onCreateView;
     * the adapter is built here so it exists when onViewCreated attaches it.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.hostActivity = (DeepLinkActivity) this.getActivity();
        this.adapter = new InventoryAdapter(this.getActivity());
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.inventory_list_layout, container, false);
        CoordinatorLayout mainContent = (CoordinatorLayout)this.rootView.findViewById(R.id.main_content);
        mainContent.setOnClickListener(null);
        Toolbar toolbar = (Toolbar)this.rootView.findViewById(com.garrovo.my2c2psdk.R.id.toolbar);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(com.garrovo.my2c2psdk.R.drawable.ic_close);
        // Installs the toolbar as the host's action bar so the close icon acts as the navigation
        // button.
        this.hostActivity.setSupportActionBar(toolbar);
        this.hostActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.hostActivity.getSupportActionBar();
        // Closing reports no selection.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                InventoryDialog.this.dismiss();
            }
        });
        return this.rootView;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.recyclerView = (RecyclerView)view.findViewById(R.id.recyclerView);
        this.recyclerView.setVerticalScrollBarEnabled(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        this.recyclerView.setLayoutManager(linearLayoutManager);
        this.recyclerView.setAdapter(this.adapter);
    }

    final class InventoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private LayoutInflater inflater;

        public InventoryAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        /**
         * Every row uses the same layout; the adapter has a single view type.
         */
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new InventoryDialog.InventoryViewHolder(this.inflater.inflate(R.layout.inventory_item_layout, parent, false));
        }

        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof InventoryDialog.InventoryViewHolder) {
                // Rows are numbered from 1: position 0 with name A and phone B reads "1. A - B",
                // with the address on the second line.
                final InventoryModel inventory = InventoryDialog.this.inventories.get(position);
                ((InventoryDialog.InventoryViewHolder)holder).nameTextView.setText(position+1 + ". " + inventory.getName() + " - " + inventory.getPhone());
                ((InventoryDialog.InventoryViewHolder)holder).addressTextView.setText(inventory.getAddress());
                ((InventoryDialog.InventoryViewHolder)holder).itemLayout.setOnClickListener(new View.OnClickListener() {
                    // Reports the position bound to this row as an index into inventories, then
                    // dismisses.
                    public void onClick(View v) {
                        if (InventoryDialog.this.listener != null) {
                            InventoryDialog.this.listener.onInventorySelected(position);
                            InventoryDialog.this.dismiss();
                        }

                    }
                });
            }

        }

        /**
         * Reads inventories directly, so the count follows the list at each layout.
         */
        public int getItemCount() {
            return InventoryDialog.this.inventories.size();
        }
    }

    /**
     * position is the zero-based index into inventories, one less than the number shown in the
     * row.
     */
    public interface OnInventorySelectedListener {
        void onInventorySelected(int position);
    }

    /**
     * Looks up the row layout and its two text views once for each inflated row.
     */
    static final class InventoryViewHolder extends RecyclerView.ViewHolder {
        protected LinearLayout itemLayout;
        protected TextView nameTextView, addressTextView;

        public InventoryViewHolder(View itemView) {
            super(itemView);
            this.itemLayout = (LinearLayout) itemView.findViewById(R.id.inventory_item);
            this.nameTextView = (TextView)itemView.findViewById(R.id.inventory_name_textview);
            this.addressTextView = (TextView)itemView.findViewById(R.id.inventory_address_textview);
        }
    }
}
