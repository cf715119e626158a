/*
 * Backs an AdapterView with one row per post, showing its name and, when it has a positive
 * distance, that distance followed by the km label.
 */
package com.syrivan.activity.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.peacesoft.syrivan.R;
import com.syrivan.models.PostModel;
import com.syrivan.utilitis.ui.TextView;

import java.util.ArrayList;

/**
 *
 * Adapter to show list of posts
 *
 *
 */

public final class PostListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;

    private ArrayList<PostModel> posts;

    public PostListAdapter(Context context, ArrayList<PostModel> posts) {
        this.context = context;
        this.posts = posts;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return this.posts.size();
    }

    @Override
    public Object getItem(int position) {
        return this.posts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row ID is simply the position.
        return position;
    }

    @SuppressLint("StringFormatInvalid")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused; only a missing convertView triggers inflation of
        // post_item_layout.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.post_item_layout, null);
        }

        PostModel model = posts.get(position);
        TextView mPostName = (TextView) convertView.findViewById(R.id.textView);
        mPostName.setText(model.getName());

        TextView mPostKM = (TextView) convertView.findViewById(R.id.textViewKm);
        // A non-empty distance must parse as a number, since Double.valueOf throws
        // NumberFormatException otherwise. The raw string is shown, so "2.5" becomes "2.5"
        // followed by the km text, while "0" or an empty value hides the field.
        if (!TextUtils.isEmpty(model.getDistance()) && Double.valueOf(model.getDistance()) > 0.0) {
            mPostKM.setVisibility(View.VISIBLE);
            mPostKM.setText(model.getDistance() + context.getString(R.string.text_km));
        } else {
            mPostKM.setVisibility(View.GONE);
        }

        return convertView;
    }
}
