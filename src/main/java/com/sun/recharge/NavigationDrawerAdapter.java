/*
 * Binds the navigation drawer rows from a list of NavDrawerItem. Each row shows the item's title
 * and a fixed icon chosen by its position. The row whose position equals
 * FragmentDrawer.selectedItem is highlighted with a visible marker, primary-colored text and a
 * tinted background. The row count is the size of the list.
 */
package com.sun.recharge;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

public class NavigationDrawerAdapter extends RecyclerView.Adapter<NavigationDrawerAdapter.MyViewHolder> {

    /**
     * Starts as an empty list, and the constructor replaces it with the list passed in.
     */
    List<NavDrawerItem> data = Collections.emptyList();
    private LayoutInflater inflater;
    private Context mContext;

    public NavigationDrawerAdapter(Context context, List<NavDrawerItem> data) {
        this.mContext = context;
        inflater = LayoutInflater.from(context);
        this.data = data;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.nav_drawer_row, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        NavDrawerItem current = data.get(position);
        holder.title.setText(current.getTitle());
        holder.title.setTypeface(Utils.font, Typeface.BOLD);

        // Both branches set the marker visibility, text color and background, so a recycled holder
        // never keeps the previous row's highlight.
        if (FragmentDrawer.selectedItem == position) {
            holder.view.setVisibility(View.VISIBLE);

            holder.title.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
            holder.linearLayout.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimary22));
        } else {
            holder.view.setVisibility(View.INVISIBLE);

            holder.title.setTextColor(mContext.getResources().getColor(R.color.colorBlack));
            holder.linearLayout.setBackgroundColor(mContext.getResources().getColor(R.color.colorWhite));
        }

        // Selecting the title lets the marquee scroll text that is too long for one line.
        holder.title.setSelected(true);
        holder.title.setSingleLine(true);
        holder.title.setEllipsize(TextUtils.TruncateAt.MARQUEE);

        // Icons follow the position order that MainActivity.displayView dispatches on, 0 to 15. A
        // position outside that range keeps whatever icon the recycled holder showed before.
        switch (position) {
            case 0:
                holder.imgView.setImageResource(R.drawable.img_earn_more);
                break;
            case 1:
                holder.imgView.setImageResource(R.drawable.img_recharge);
                break;
            case 2:
                holder.imgView.setImageResource(R.drawable.img_bank_transfer);
                break;
            case 3:
                holder.imgView.setImageResource(R.drawable.img_video);
                break;
            case 4:
                holder.imgView.setImageResource(R.drawable.img_paykwik);
                break;
            case 5:
                holder.imgView.setImageResource(R.drawable.img_ads);
                break;
            case 6:
                holder.imgView.setImageResource(R.drawable.img_wallet);
                break;
            case 7:
                holder.imgView.setImageResource(R.drawable.img_network);
                break;
            case 8:
                holder.imgView.setImageResource(R.drawable.img_chat);
                break;
            case 9:
                holder.imgView.setImageResource(R.drawable.img_team);
                break;
            case 10:
                holder.imgView.setImageResource(R.drawable.img_faq);
                break;
            case 11:
                holder.imgView.setImageResource(R.drawable.img_notification);
                break;
            case 12:
                holder.imgView.setImageResource(R.drawable.img_share);
                break;
            case 13:
                holder.imgView.setImageResource(R.drawable.img_rate_us);
                break;
            case 14:
                holder.imgView.setImageResource(R.drawable.img_about_us);
                break;
            case 15:
                holder.imgView.setImageResource(R.drawable.img_logout);
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Looks up the row's views once at creation, so binding does not search the layout again.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private ImageView imgView;
        private View view;
        private LinearLayout linearLayout;

        public MyViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            imgView = (ImageView) itemView.findViewById(R.id.imgView);
            view = itemView.findViewById(R.id.view);
            linearLayout = (LinearLayout) itemView.findViewById(R.id.linearLayout);
        }
    }
}
