/*
 * Pages through a list of key/value pairs in a ViewPager, one page per pair. Each page inflates
 * item_pager, shows the key as its title and passes the value to the Universal Image Loader, which
 * loads it into the page image with the supplied display options. instantiateItem builds and
 * attaches a page, destroyItem detaches that same view object, and isViewFromObject matches the
 * two by identity. The page count follows the list size, and saveState returns null, so the pager
 * keeps no adapter state across restores.
 */
package com.syrivan.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.peacesoft.syrivan.R;
import com.syrivan.model.KeyValue;

import java.util.ArrayList;

public final class ImagePagerAdapter extends PagerAdapter {
    private Activity activity;
    private ArrayList<KeyValue> items;
    /**
     * Each instantiateItem call overwrites the page view, title and image fields, so they refer
     * only to the most recently built page.
     */
    private ImageView pageImage;
    private TextView titleText;
    private View pageView;

    /**
     * The constructor replaces this with the loader passed in, so the singleton only holds until
     * that assignment.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions displayOptions;
    /**
     * Not used for the page count; getCount returns the number of items.
     */
    private int pageCount = 2;

    public ImagePagerAdapter(Activity activity,
            ArrayList<KeyValue> items, ImageLoader imageLoader,
            DisplayImageOptions displayOptions) {
        this.items = items;
        this.activity = activity;
        this.imageLoader = imageLoader;
        this.displayOptions = displayOptions;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public Object instantiateItem(View collection, final int position) {
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        pageView = inflater.inflate(R.layout.item_pager, null);

        titleText = (TextView) pageView.findViewById(R.id.item_pager_title_image);
        pageImage = (ImageView) pageView.findViewById(R.id.img_item_pager);

        // One-based page number, used by the branches for lists of one to three items. For
        // example, position 1 in a two-item list gives i = 2 and binds items.get(1), the same item
        // the general branch would pick.
        int i = position + 1;

        // With an empty list the method returns before any page is added to the pager.
        if (items.size() <= 0) { // no items
            return true;
        }

        // Any exception thrown while binding is swallowed, and the page is still attached with
        // whatever was set before the failure.
        try {
            // Each page binds the item at its position.
            if (items.size() == 1) {
                if (i == 1) {
                    titleText.setText(items.get(0).key);
                    imageLoader.displayImage(items.get(0).value, pageImage,
                            displayOptions);
                }
            } else if (items.size() == 2) {
                if (i == 1) {
                    titleText.setText(items.get(0).key);
                    imageLoader.displayImage(items.get(0).value, pageImage,
                            displayOptions);
                }
                if (i == 2) {
                    titleText.setText(items.get(1).key);
                    imageLoader.displayImage(items.get(1).value, pageImage,
                            displayOptions);
                }

            } else if (items.size() == 3) {
                if (i == 1) {
                    titleText.setText(items.get(0).key);
                    imageLoader.displayImage(items.get(0).value, pageImage,
                            displayOptions);
                }
                if (i == 2) {
                    titleText.setText(items.get(1).key);
                    imageLoader.displayImage(items.get(1).value, pageImage,
                            displayOptions);
                }
                if (i == 3) {
                    titleText.setText(items.get(2).key);
                    imageLoader.displayImage(items.get(2).value, pageImage,
                            displayOptions);
                }
            } else {
                titleText.setText(items.get(position).key);
                imageLoader.displayImage(items.get(position).value, pageImage,
                        displayOptions);
            }
        } catch (Exception ex) {

        }

        ((ViewPager) collection).addView(pageView, 0);
        // The page was added at child index 0. This same view is the object later handed to
        // destroyItem and isViewFromObject.
        return pageView;
    }

    @Override
    public void destroyItem(View collection, int position, Object view) {
        ((ViewPager) collection).removeView((View) view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((View) object);
    }

    @Override
    public Parcelable saveState() {
        return null;
    }
}
