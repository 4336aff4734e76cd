/*
 * Binds the list of promoted apps to a recycler, showing each name and loading each icon string
 * through Glide. Tapping an item opens its link in any app that can view it. Taps check
 * connectivity first, and a failure to resolve or open the link ends in a short toast rather than
 * a crash.
 */
package com.pelbevia.moonphotoeditor.MainApps;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.pelbevia.moonphotoeditor.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppViewHolder> {

    Context context;
    ArrayList<AppItem> apps;

    public AppListAdapter(Context context, ArrayList<AppItem> apps) {
        this.context = context;
        this.apps = apps;

    }

    public int getItemCount() {
        // Caps the shown items at eight: a list of 12 shows 8, and a list of 5 shows all 5.
        if (this.apps.size() < 8) {
            return this.apps.size();
        }
        return 8;
    }

    public void onBindViewHolder(AppViewHolder viewHolder, int position) {

        viewHolder.appName.setText(this.apps.get(position).getName());
        Glide.with(this.context).load(this.apps.get(position).getIcon()).into(viewHolder.appIcon);
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exit_exgv_new_item, parent, false);
        final AppViewHolder viewHolder = new AppViewHolder(view);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ConnectionUtils.isConnected(context)) {
                    try {
                        // The position is read at tap time, so the link matches the item now in
                        // that slot. If the holder has no position, the list lookup throws and the
                        // catch shows the toast, as it does for a link no installed app can open.
                        Uri uri = Uri.parse(apps.get(viewHolder.getAdapterPosition()).getLink());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(context, "Cannot open this app's link", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, "Start Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
        return viewHolder;
    }

    public static class AppViewHolder extends RecyclerView.ViewHolder {
        public ImageView appIcon;
        public TextView appName;

        public AppViewHolder(View v) {
            super(v);
            appIcon = v.findViewById(R.id.c_appicon);
            appName = v.findViewById(R.id.c_appname);
        }
    }
}
