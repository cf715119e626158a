/*
 * Shows a three-page swipeable introduction and then opens WelcomeActivity, either when the skip
 * button is tapped or when page 2 reports a resting scroll again after it was already reached.
 * onCreate builds three PageItem records and hands them to TutorialPagerAdapter, which inflates
 * one page view per position. A page-change listener recolors three dot indicators and detects
 * that repeated rest on the last page. lastPageReached is the state shared between those scroll
 * callbacks.
 */
package com.syrivan.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peacesoft.syrivan.R;
import com.syrivan.Utils.FontView;
import com.syrivan.Utils.FontViewRobotoCondensed;
import com.syrivan.activity.WelcomeActivity;

import java.util.ArrayList;

public class TutorialActivity extends Activity {
    private TutorialPagerAdapter pagerAdapter;
    private ViewPager pager;
    private ArrayList<PageItem> items = new ArrayList<>();
    private FontViewRobotoCondensed passButton;
    private FontView dot1;
    private FontView dot2;
    private FontView dot3;
    /**
     * Set by the first scroll callback that finds page 2 at rest; a second such callback then
     * opens WelcomeActivity. Any position other than 2 clears it.
     */
    private boolean lastPageReached = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        this.passButton = (FontViewRobotoCondensed) findViewById(R.id.activity_tutorial_btnPass);
        // Skip button: opens WelcomeActivity at once and finishes, so back does not return to the
        // tutorial.
        this.passButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Intent intent = new Intent(TutorialActivity.this.getApplication(), WelcomeActivity.class);
                TutorialActivity.this.startActivity(intent);
                TutorialActivity.this.finish();
            }
        });
        this.dot1 = (FontView) findViewById(R.id.activity_tutorial_viewPager_item_1);
        this.dot2 = (FontView) findViewById(R.id.activity_tutorial_viewPager_item_2);
        this.dot3 = (FontView) findViewById(R.id.activity_tutorial_viewPager_item_3);
        this.dot1.setText(R.string.fa_circle);
        this.dot2.setText(R.string.fa_circle);
        this.dot3.setText(R.string.fa_circle);
        // Dot 1 starts in the first color value and dots 2 and 3 in the second. onPageSelected
        // moves the first color to whichever dot matches the current page.
        this.dot1.setTextColor(-1);
        this.dot2.setTextColor(-7829368);
        this.dot3.setTextColor(-7829368);
        // The list index must equal the page position, because the adapter reads item N for page
        // N.
        TutorialActivity.this.items.add(new TutorialActivity.PageItem(R.drawable.screen1, R.color.color_bg_tutorial_1, TutorialActivity.this.getString(R.string.tutorial_screen_1_top), TutorialActivity.this.getString(R.string.tutorial_screen_1_content)));
        TutorialActivity.this.items.add(new TutorialActivity.PageItem(R.drawable.screen2, R.color.color_bg_tutorial_2, TutorialActivity.this.getString(R.string.tutorial_screen_2_top), TutorialActivity.this.getString(R.string.tutorial_screen_2_content)));
        TutorialActivity.this.items.add(new TutorialActivity.PageItem(R.drawable.screen3, R.color.color_bg_tutorial_3, TutorialActivity.this.getString(R.string.tutorial_screen_3_top), TutorialActivity.this.getString(R.string.tutorial_screen_3_content)));
        this.pager = (ViewPager) findViewById(R.id.activity_tutorial_viewPager);
        this.pagerAdapter = new TutorialActivity.TutorialPagerAdapter(this, TutorialActivity.this.items);
        this.pager.setAdapter(this.pagerAdapter);
        this.pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The three checks run in this order. Example: settling on page 2 gives (2, 0, 0)
                // with the flag false, so only the last check runs and sets it. A later (2, 0, 0),
                // as when the user drags again at the end, finds the flag true, clears it and
                // opens WelcomeActivity. If the last check ran first, a single callback would both
                // set and consume the flag.
                if (position != 2) {
                    TutorialActivity.this.lastPageReached = false;
                }

                if (position == 2 && positionOffsetPixels == 0 && TutorialActivity.this.lastPageReached) {
                    TutorialActivity.this.lastPageReached = false;
                    Intent intent = new Intent(TutorialActivity.this.getApplication(), WelcomeActivity.class);
                    TutorialActivity.this.startActivity(intent);
                    TutorialActivity.this.finish();
                }

                if (position == 2 && positionOffsetPixels == 0 && !TutorialActivity.this.lastPageReached) {
                    TutorialActivity.this.lastPageReached = true;
                }
            }

            @Override
            public final void onPageSelected(int position) {
                // Highlights the dot for the new page; positions outside 0 to 2 leave the colors
                // unchanged.
                if (position == 0) {
                    TutorialActivity.this.dot1.setTextColor(-1);
                    TutorialActivity.this.dot2.setTextColor(-7829368);
                    TutorialActivity.this.dot3.setTextColor(-7829368);
                } else if (position == 1) {
                    TutorialActivity.this.dot1.setTextColor(-7829368);
                    TutorialActivity.this.dot2.setTextColor(-1);
                    TutorialActivity.this.dot3.setTextColor(-7829368);
                } else if (position == 2) {
                    TutorialActivity.this.dot1.setTextColor(-7829368);
                    TutorialActivity.this.dot2.setTextColor(-7829368);
                    TutorialActivity.this.dot3.setTextColor(-1);
                }

            }

            @Override
            public final void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Pager adapter over the page items. The count is fixed at 3 rather than taken from the list,
     * and pages read indexes 0 to 2 of pageItems.
     */
    private final class TutorialPagerAdapter extends PagerAdapter {
        private ArrayList<PageItem> pageItems;
        private int pageCount = 3;
        /**
         * These view fields are overwritten by each instantiateItem call, so they only refer to
         * the most recently built page.
         */
        private View currentView;
        private Activity activity;
        private RelativeLayout backgroundLayout;
        private TextView titleView;
        private TextView contentView;
        private ImageView iconView;

        public TutorialPagerAdapter(Activity activity, ArrayList<PageItem> DataList) {
            this.pageItems = DataList;
            this.activity = activity;
        }

        @Override
        public final int getCount() {
            return this.pageCount;
        }

        @Override
        @TargetApi(23)
        public final Object instantiateItem(View container, int position) {
            LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService("layout_inflater");
            this.currentView = inflater.inflate(R.layout.item_tutorial_all, null);
            this.backgroundLayout = (RelativeLayout) this.currentView.findViewById(R.id.item_tutorial_all_background);
            this.titleView = (TextView) this.currentView.findViewById(R.id.item_tutorial_all_title);
            this.contentView = (TextView) this.currentView.findViewById(R.id.item_tutorial_all_content);
            this.iconView = (ImageView) this.currentView.findViewById(R.id.item_tutorial_all_icon);
            try {
                if (position == 0) {
                    this.backgroundLayout.setBackgroundResource(this.pageItems.get(0).backgroundRes);
                    this.iconView.setBackgroundResource(this.pageItems.get(0).iconRes);
                    this.titleView.setText(this.pageItems.get(0).title);
                    this.contentView.setText(this.pageItems.get(0).content);
                }

                if (position == 1) {
                    this.backgroundLayout.setBackgroundResource(this.pageItems.get(1).backgroundRes);
                    this.iconView.setBackgroundResource(this.pageItems.get(1).iconRes);
                    this.titleView.setText(this.pageItems.get(1).title);
                    this.contentView.setText(this.pageItems.get(1).content);
                }

                if (position == 2) {
                    this.backgroundLayout.setBackgroundResource(this.pageItems.get(2).backgroundRes);
                    this.iconView.setBackgroundResource(this.pageItems.get(2).iconRes);
                    this.titleView.setText(this.pageItems.get(2).title);
                    this.contentView.setText(this.pageItems.get(2).content);
                }
            } catch (Exception error) {
            }

            ((ViewPager) container).addView(this.currentView, 0);
            return this.currentView;
        }

        @Override
        public final void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public final boolean isViewFromObject(View view, Object object) {
            return view == (View) object;
        }

        @Override
        public final Parcelable saveState() {
            return null;
        }
    }

    /**
     * Holds one page's icon drawable, background resource, title and body text.
     */
    private final class PageItem {
        int iconRes;
        int backgroundRes;
        String title;
        String content;

        public PageItem(int iconRes, int backgroundRes, String title, String content) {
            this.iconRes = iconRes;
            this.backgroundRes = backgroundRes;
            this.title = title;
            this.content = content;
        }
    }
}
