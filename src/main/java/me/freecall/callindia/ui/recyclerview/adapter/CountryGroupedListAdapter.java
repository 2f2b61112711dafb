/*
 * Supplies a grouped RecyclerView with countries from the shared CountryInfoManager: each group
 * shows a header with its group header text, then one row per country, and no footer. Group and
 * row counts and contents are read from the manager on every call rather than cached here, so the
 * list follows whatever the manager currently holds. The row whose country name equals the
 * selected name is drawn in purple; setSelectedCountryName only stores the name, so rows change
 * colour when they are next bound.
 */
package me.freecall.callindia.ui.recyclerview.adapter;

import android.content.Context;
import android.graphics.Bitmap;

import me.freecall.callindia.R;
import me.freecall.callindia.core.CountryInfoManager;
import me.freecall.callindia.ui.recyclerview.holder.BaseViewHolder;

public class CountryGroupedListAdapter extends GroupedRecyclerViewAdapter {
    protected CountryInfoManager mCountryManager;
    /**
     * Compared with equals against each row's country name; while it is null, no row is
     * highlighted.
     */
    protected String mSelectedCountryName;
    public CountryGroupedListAdapter(Context context) {
        super(context);
        mCountryManager = CountryInfoManager.getInstance();
    }
    public void setSelectedCountryName(String name) {
        mSelectedCountryName = name;
    }
    @Override
    public int getGroupCount() {
        return mCountryManager.getCountryGroupList().size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mCountryManager.getCountryListInGroup(groupPosition).size();
    }

    @Override
    public boolean hasHeader(int groupPosition) {
        return true;
    }

    @Override
    public boolean hasFooter(int groupPosition) {
        return false;
    }

    @Override
    public int getHeaderLayout(int groupPosition) {
        return R.layout.country_list_group_header;
    }

    @Override
    public int getFooterLayout(int groupPosition) {
        // Paired with hasFooter, which returns false for every group.
        return 0;
    }

    @Override
    public int getChildLayout(int groupPosition) {
        return R.layout.country_list_group_children_item;
    }

    @Override
    public void onBindHeaderViewHolder(BaseViewHolder holder, int groupPosition) {
        holder.setText(R.id.country_group_header_text,
                mCountryManager.getCountryGroup(groupPosition).getGroupHeader());
    }

    @Override
    public void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition) {
    }

    @Override
    public void onBindChildViewHolder(BaseViewHolder holder, int groupPosition, int childPosition) {
        // The row is found in two steps, position to name and then name to item, so every name in
        // a group must resolve to an item in the manager.
        String cName = mCountryManager.getCountryNameInGroup(groupPosition, childPosition);
        CountryInfoManager.CountryItem item = mCountryManager.getCountryItemByCName(cName);
        holder.setText(R.id.country_name, item.countryName);
        holder.setText(R.id.country_code, "(+" + item.countryCode + ")");
        Bitmap flagBitmap = item.getFlagBitmap();
        // No flag clears the image, so a recycled row does not show the previous country's flag.
        if (flagBitmap != null) {
            holder.setImageBitmap(R.id.country_flag, flagBitmap);
        } else {
            holder.setImageBitmap(R.id.country_flag, null);
        }
        if (item.countryName.equals(mSelectedCountryName)) {
            int purple = mContext.getResources().getColor(R.color.purple_color);
            holder.setTextColor(R.id.country_name, purple);
            holder.setTextColor(R.id.country_code, purple);
        } else {
            holder.setTextColor(R.id.country_name, mContext.getResources().getColor(R.color.text_gray_black));
            holder.setTextColor(R.id.country_code, mContext.getResources().getColor(R.color.text_gray_gray));
        }
    }
}
