/*
 * Lists the courier services offered for an order, showing each one's logo, service name, price
 * after discount and lead time, and marks one row as selected. The constructor builds display
 * options and initialises the shared ImageLoader instance with them before any row is bound.
 * Selection is held in selectedIndex, seeded from the caller's default. A tap first reports the
 * courier and its position to listener, if one is set, then moves selectedIndex and rebinds all
 * rows so the highlight follows the tap. couriers, selectedIndex and listener are public, so
 * callers can set the listener or swap data directly.
 */
package com.syrivan.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.peacesoft.syrivan.R;
import com.syrivan.Utils.AppUtils;
import com.syrivan.config.AppConstants;
import com.syrivan.restful.response.CalculateNoServiceResponse;
import com.syrivan.utilitis.ui.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * Adapter to show list of available couriers
 *
 *
 */

public final class CourierSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Callback fired on a row tap, before the adapter updates its own selection.
     */
    public interface OnCourierSelectListener {
        void onCourierSelected(CalculateNoServiceResponse.CourierSupport courier, int position);
    }

    private Context context;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;

    public List<CalculateNoServiceResponse.CourierSupport> couriers = new ArrayList<CalculateNoServiceResponse.CourierSupport>();
    /**
     * Position of the highlighted row; the constructor replaces the 0 default with
     * defaultSelected.
     */
    public int selectedIndex = 0;

    /**
     * Optional. When null, a tap still moves the selection but notifies no one.
     */
    public OnCourierSelectListener listener = null;

    public CourierSelectAdapter(Context context, List<CalculateNoServiceResponse.CourierSupport> couriers, int defaultSelected) {
        this.context = context;
        this.couriers = couriers;
        this.selectedIndex = defaultSelected;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        DisplayImageOptions.Builder displayOptionBuilder = new DisplayImageOptions.Builder();
        displayOptionBuilder.cacheInMemory(true);
        displayOptionBuilder.cacheOnDisk(true);
        // bitmapConfig returns the same builder, so options and displayOptionBuilder refer to one
        // object and all the settings below accumulate on it.
        DisplayImageOptions.Builder options = displayOptionBuilder.bitmapConfig(Bitmap.Config.RGB_565);
        options.resetViewBeforeLoading(true);
        options.imageScaleType(ImageScaleType.EXACTLY);
        options.displayer(new SimpleBitmapDisplayer());

        // These options are kept for the displayImage calls and also set as the loader's defaults.
        displayOptions = options.build();
        ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(context);
        configBuilder.denyCacheImageMultipleSizesInMemory();
        configBuilder.defaultDisplayImageOptions(displayOptions);


        // Images are queued first in, first out, kept in a weakly referenced memory cache, and
        // stored on disk under names derived from an MD5 of the URI.
        ImageLoaderConfiguration config = configBuilder.diskCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.FIFO).memoryCache(new WeakMemoryCache()).build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CourierViewHolder(inflater.inflate(R.layout.courier_select_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof CourierViewHolder) {
            // Each branch sets the icon and both backgrounds, so a recycled holder never keeps
            // another row's selected look.
            if (position == selectedIndex) {
                ((CourierViewHolder) holder).selectIcon.setVisibility(View.VISIBLE);
                ((CourierViewHolder) holder).container.setBackgroundResource(R.drawable.bg_courier_default);
                ((CourierViewHolder) holder).logoContainer.setBackgroundResource(R.drawable.bg_courier_logo);
            } else {
                ((CourierViewHolder) holder).selectIcon.setVisibility(View.GONE);
                ((CourierViewHolder) holder).container.setBackgroundResource(R.drawable.bg_courier_background_white);
                ((CourierViewHolder) holder).logoContainer.setBackgroundResource(R.drawable.bg_courier_background_white);
            }
            final CalculateNoServiceResponse.CourierSupport courier = couriers.get(position);
            // Maps the service ID to a label. An ID outside 1, 2, 3, 4 and 7 leaves
            // serviceNameText with whatever text the holder already had.
            switch (courier.getServiceId()) {
                case 4:// on day
                    ((CourierViewHolder) holder).serviceNameText.setText(context.getString(R.string.order_create_option_service_on_day));
                    break;
                case 7:// in day
                    ((CourierViewHolder) holder).serviceNameText.setText(context.getString(R.string.order_create_option_service_in_day));
                    break;
                case 2:// fast
                    ((CourierViewHolder) holder).serviceNameText.setText(context.getString(R.string.order_create_option_service_fast));
                    break;
                case 3:// on demand
                    ((CourierViewHolder) holder).serviceNameText.setText(context.getString(R.string.order_create_option_service_ondemand));
                    break;
                case 1:// slow
                    ((CourierViewHolder) holder).serviceNameText.setText(context.getString(R.string.order_create_option_service_slow));
                    break;
                default:
                    break;
            }
            if (!((CourierViewHolder) holder).logoLoaded) {
                // load logo
                new StringBuilder("Logo: ").append(courier.getCourierLogo());

                imageLoader.displayImage(courier.getCourierLogo(), ((CourierViewHolder) holder)
                        .logoImage, displayOptions);
            }
            // set price information
            long discountAmount = courier.getFee().getDiscount().getPvc()
                    + courier.getFee().getDiscount().getPcod();
            // The shown price is the fee's pvc minus the sum of both discount parts. With pvc
            // 30000, discount pvc 5000 and discount pcod 2000, discountAmount is 7000 and feeText
            // shows 23000.
            long total = courier.getFee().getPvc() - discountAmount;
            ((CourierViewHolder) holder).feeText.setText(AppUtils.formatAmount(String.valueOf(total),
                    AppConstants.getCurrencySymbol()));

            // set leadtime
            ((CourierViewHolder) holder).leadTimeText.setText(courier.getLeatimeStr());

            // When any discount applies, discountText shows the undiscounted pvc struck through
            // beside the reduced price. Otherwise it is emptied, so no struck-through amount from
            // a recycled holder remains visible.
            if (discountAmount > 0) {
                ((CourierViewHolder) holder).discountText.setText(AppUtils.formatAmount("" + courier.getFee().getPvc(),
                        AppConstants.getCurrencySymbol()));
                ((CourierViewHolder) holder).discountText.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                ((CourierViewHolder) holder).discountText.setText("");
            }
            ((CourierViewHolder) holder).container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener runs before selectedIndex changes, so it can still read the
                    // previous selection from the adapter.
                    if (listener != null) {
                        listener.onCourierSelected(courier, position);
                    }
                    selectedIndex = position;
                    // Rebinds every row, not just the two whose state changed, so both the old and
                    // the new selection are redrawn.
                    notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return couriers.size();
    }

    /**
     * Caches the row views found in courier_select_item_layout.
     */
    final class CourierViewHolder extends RecyclerView.ViewHolder {
        /**
         * Checked before loading the logo; it starts false for each new holder.
         */
        protected Boolean logoLoaded = false;
        protected RelativeLayout container, logoContainer;
        protected ImageView logoImage;
        protected ImageView selectIcon;
        protected TextView feeText, leadTimeText, serviceNameText,
                discountText;

        public CourierViewHolder(View itemView) {
            super(itemView);
            container = (RelativeLayout) itemView.findViewById(R.id.courierParent);
            logoContainer = (RelativeLayout) itemView.findViewById(R.id.courier_logo);
            logoImage = (ImageView) itemView.findViewById(R.id.courierImageView);
            selectIcon = (ImageView) itemView.findViewById(R.id.courierSelect);
            feeText = (TextView) itemView.findViewById(R.id.courier_pvc);
            leadTimeText = (TextView) itemView.findViewById(R.id.courier_leadtime);
            serviceNameText = (TextView) itemView.findViewById(R.id.courier_service_name);
            discountText = (TextView) itemView.findViewById(R.id.courier_discount);
        }
    }
}
