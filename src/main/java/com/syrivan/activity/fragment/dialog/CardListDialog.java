package com.syrivan.activity.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.peacesoft.syrivan.R;
import com.syrivan.base.BaseDialogFragment;
import com.syrivan.restful.response.CardItemResponse;
import com.syrivan.utilitis.ui.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom action sheet listing the user's saved cards, the one at selectedIndex marked. Tapping a
 * card reports its index in cards and closes the sheet; the done button closes it without a pick.
 */
public final class CardListDialog extends BaseDialogFragment {

    public interface CardSelectListener {
        void onCardSelected(int index);
    }

    /**
     * Filled by the caller before showing; the index given to listener points into this list.
     */
    public List<CardItemResponse> cards = new ArrayList<>();
    /**
     * The card shown as chosen; an index outside cards marks none.
     */
    public int selectedIndex = 0;
    /**
     * May be set after show(), since it is only read on a tap. While it is null a tap just closes
     * the sheet.
     */
    public CardSelectListener listener = null;

    private CardAdapter adapter;

    public static CardListDialog newInstance() {
        CardListDialog fragment = new CardListDialog();
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.MaterialDialogSheet);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Full width, content height, pinned to the bottom: the same sheet as BottomSheetHelper.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setGravity(Gravity.BOTTOM);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new CardAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.bottom_popup_layout, container, false);

        TextView titleView = (TextView) rootView.findViewById(R.id.actionsheet_title_textview);
        titleView.setText(getString(R.string.card_list_title));

        ImageView doneButton = (ImageView) rootView.findViewById(R.id.btnDone);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setVerticalScrollBarEnabled(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        return rootView;
    }

    void onCardClicked(int index) {
        selectedIndex = index;
        if (listener != null) {
            listener.onCardSelected(index);
        }
        dismiss();
    }

    static final class CardViewHolder extends RecyclerView.ViewHolder {
        protected ImageView radioImage;
        protected TextView numberText;

        public CardViewHolder(View itemView) {
            super(itemView);
            this.radioImage = (ImageView) itemView.findViewById(R.id.card_radio_imageview);
            this.numberText = (TextView) itemView.findViewById(R.id.card_number_textview);
        }
    }

    final class CardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private LayoutInflater inflater;

        public CardAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CardViewHolder(inflater.inflate(R.layout.card_list_item_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final int index = position;
            CardItemResponse card = cards.get(position);
            CardViewHolder cardHolder = (CardViewHolder) holder;
            // The card flagged active is the account's default card, labelled as in the top-up
            // screen.
            String title = card.getCardNumber() == null ? "" : card.getCardNumber();
            if (card.getActive() != null && card.getActive() == 1) {
                title = title + " (" + getString(R.string.guilde_account_card_default) + ")";
            }
            cardHolder.numberText.setText(title);
            cardHolder.radioImage.setImageResource(position == selectedIndex ? R.drawable.ic_radio_on : R.drawable.ic_radio_off);
            cardHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCardClicked(index);
                }
            });
        }

        @Override
        public int getItemCount() {
            return cards == null ? 0 : cards.size();
        }
    }
}
