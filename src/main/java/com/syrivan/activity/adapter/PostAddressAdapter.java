/*
 * Backs an AdapterView with one text row per post, showing that post's address.
 */
package com.syrivan.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.peacesoft.syrivan.R;
import com.syrivan.models.PostModel;
import com.syrivan.utilitis.ui.TextView;

import java.util.ArrayList;

public final class PostAddressAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;

    /**
     * Stored as passed, so the count and rows track the caller's list.
     */
    private ArrayList<PostModel> posts;

    public PostAddressAdapter(Context context, ArrayList<PostModel> posts) {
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
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when given one and inflates inventory_item only otherwise; the
        // text view is looked up again on every call.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.inventory_item, null);
        }

        // position must be below posts.size(), which is what getCount reports.
        PostModel model = posts.get(position);
        TextView addrTxt = (TextView) convertView.findViewById(R.id.textView);
        addrTxt.setText(model.getAddress());

        return convertView;
    }
}
