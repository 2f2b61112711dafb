/*
 * Shows a list of country names in a RecyclerView, one row per name, with each row's name, dialing
 * code and flag looked up through the CountryInfoManager singleton. The row whose dialing code
 * equals the stored selected value is coloured purple, and the others use gray text. Each row
 * holder sends its clicks to the adapter's single OnItemClickListener with the row's layout
 * position.
 */
package me.freecall.callindia.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import me.freecall.callindia.R;
import me.freecall.callindia.core.CountryInfoManager;

public class CountryListAdapter extends RecyclerView.Adapter<CountryListAdapter.CountryItemHolder> {
    /**
     * Country names in display order; each entry is used as the lookup key for
     * CountryInfoManager.getCountryItemByCName.
     */
    protected List<String> mCountryList;

    protected Context mContext;
    protected OnItemClickListener mOnItemClickListener;

    protected CountryInfoManager mCountryManager;
    protected String mSelectedCountryName;

    public CountryListAdapter(Context context, List<String> countryList) {
        mContext = context;
        mCountryList = countryList;
    }

    /**
     * The stored value is compared with each item's countryCode during binding, so it must be a
     * dialing code such as "91", not a country name. Call notifyDataSetChanged afterwards so rows
     * that are already bound get recoloured.
     */
    public void setSelectedCountryName(String countryCode) {
        mSelectedCountryName = countryCode;
    }

    @Override
    public CountryListAdapter.CountryItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.country_list_group_children_item, parent, false);
        return new CountryItemHolder(view);
    }

    @Override
    public void onBindViewHolder(CountryListAdapter.CountryItemHolder holder, int position) {
        String name = mCountryList.get(position);
        // The lookup result is used without a null check, so every name in the list must be known
        // to CountryInfoManager.
        CountryInfoManager.CountryItem item = CountryInfoManager.getInstance().getCountryItemByCName(name);
        holder.mTvCountryName.setText(item.countryName);
        // Wraps the code for display, e.g. "91" becomes "(+91)".
        holder.mTvCountryCode.setText("(+" + item.countryCode + ")");
        holder.mImgCountryFlag.setImageBitmap(item.getFlagBitmap());
        // Both colour branches set every text colour, because recycled holders keep colours from
        // the row they showed before.
        if (item.countryCode.equals(mSelectedCountryName)) {
            int color = mContext.getResources().getColor(R.color.purple_color);
            holder.mTvCountryName.setTextColor(color);
            holder.mTvCountryCode.setTextColor(color);
        } else {
            holder.mTvCountryName.setTextColor(mContext.getResources().getColor(R.color.text_gray_black));
            holder.mTvCountryCode.setTextColor(mContext.getResources().getColor(R.color.text_gray_gray));
        }
    }

    @Override
    public int getItemCount() {
        // Row count follows the list passed in; changes to that list need an adapter notify call.
        return mCountryList.size();
    }

    public interface OnItemClickListener {
        public void onItemClick(CountryListAdapter adapter, View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public class CountryItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView mTvCountryName;
        public TextView mTvCountryCode;
        public ImageView mImgCountryFlag;

        public CountryItemHolder(View itemView) {
            super(itemView);
            mTvCountryName = itemView.findViewById(R.id.country_name);
            mTvCountryCode = itemView.findViewById(R.id.country_code);
            mImgCountryFlag = itemView.findViewById(R.id.country_flag);
            // The whole row receives clicks, but onClick only forwards them when the clicked
            // view's id is country_item_container.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.country_item_container) {
                // The listener is called directly, so setOnItemClickListener must be called before
                // rows can be tapped.
                mOnItemClickListener.onItemClick(CountryListAdapter.this, v, getLayoutPosition());
            }
        }
    }
}
