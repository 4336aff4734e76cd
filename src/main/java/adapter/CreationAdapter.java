/*
 * Backs a grid of saved images: each position maps to one path in the list, and getView reuses the
 * recycled ImageView or inflates creation_item, then has Glide load that path into it. Because the
 * list is held by reference, a caller that refills it must call notifyDataSetChanged for the grid
 * to redraw.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.pelbevia.moonphotoeditor.R;

import java.util.ArrayList;

/**
 * The album grid: one cell a saved image. The list is held by reference, so a caller may refill it.
 */
public class CreationAdapter extends BaseAdapter {

    Context context;
    ArrayList<String> paths;

    public CreationAdapter(Context context, ArrayList<String> paths) {
        this.context = context;
        this.paths = paths;
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order and change when the list is
        // refilled.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The recycled view and the inflated layout are both cast straight to ImageView, so
        // creation_item's root must be an ImageView.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = (ImageView) LayoutInflater.from(context).inflate(R.layout.creation_item, parent, false);
        }
        // Glide loads asynchronously; on a reused view it replaces the earlier request for that
        // view.
        Glide.with(context).load(paths.get(position)).into(imageView);
        return imageView;
    }
}
