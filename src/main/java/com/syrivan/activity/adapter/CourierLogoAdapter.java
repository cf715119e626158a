/*
 * Shows courier logos as a selectable list in a RecyclerView, with exactly one row highlighted at
 * a time. The caller supplies the models, along with the image loader and display options used to
 * fetch each logo. Selection lives in selectedPosition. Tapping a row stores its position and
 * rebinds every row, so each bind compares its own position with that field to pick the selected
 * or plain look.
 */
package com.syrivan.activity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.peacesoft.syrivan.R;
import com.syrivan.models.CourierModel;

import java.util.ArrayList;

public final class CourierLogoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<CourierModel> models;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    /**
     * Index of the highlighted row. It starts at 0, so the first courier is selected before any
     * tap, and nothing here adjusts it when models changes size.
     */
    int selectedPosition = 0;

    public CourierLogoAdapter(Context context, ArrayList<CourierModel> models, ImageLoader imageLoader,
                              DisplayImageOptions options) {
        this.models = models;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.imageLoader = imageLoader;
        this.options = options;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LogoViewHolder(inflater
            .inflate(R.layout.courier_select_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof LogoViewHolder) {
            // Both branches set all three views, because a recycled holder may still carry the
            // selected look from an earlier row.
            if (position == selectedPosition) {
                ((LogoViewHolder)holder).selectIcon.setVisibility(View.VISIBLE);
                ((LogoViewHolder)holder).arrowImage.setVisibility(View.VISIBLE);
                ((LogoViewHolder)holder).logoContainer.setBackgroundResource(R.drawable.bg_border_bank_logo_select);
            }
            else {
                ((LogoViewHolder)holder).selectIcon.setVisibility(View.GONE);
                ((LogoViewHolder)holder).arrowImage.setVisibility(View.GONE);
                ((LogoViewHolder)holder).logoContainer.setBackgroundResource(R.drawable.bg_border_bank_logo);
            }

            CourierModel model = models.get(position);
            imageLoader.displayImage(model.getLogo(), ((LogoViewHolder)holder).logoImage, options);
            ((LogoViewHolder)holder).container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the value captured when this row was bound. notifyDataSetChanged
                    // then rebinds all rows, which clears the old highlight and draws the new one.
                    selectedPosition = position;
                    notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    /**
     * Looks up the row views once per inflated item, so binding does not search the layout again.
     */
    final class LogoViewHolder extends  RecyclerView.ViewHolder {
        protected RelativeLayout container,logoContainer;
        protected ImageView logoImage;
        protected ImageView arrowImage;
        protected ImageView selectIcon;


        public LogoViewHolder(View view){
            super(view);
            container = (RelativeLayout) view.findViewById(R.id.courierParent);
            logoContainer = (RelativeLayout) view.findViewById(R.id.courier_item_logo);
            logoImage = (ImageView) view.findViewById(R.id.courierImageView);
            arrowImage = (ImageView) view.findViewById(R.id.courierImageViewArrow);
            selectIcon = (ImageView)view.findViewById(R.id.courier_item_select);

        }
    }
}
