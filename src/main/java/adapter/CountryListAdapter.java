/*
 * Shows the countries of the shared CountryList as a sectioned list: one group per section, whose
 * header shows that section's title, and one child row per country in it. Each child row looks its
 * country up by name, then shows the name, the dialing code and the flag. The row is highlighted
 * when the country matches the name passed to setSelectedCountry. Only child rows are selectable,
 * and group footers are left empty.
 */
package adapter;

import android.content.Context;
import android.graphics.Bitmap;

import app.account.CountryList;

import holder.BaseViewHolder;

import net.whatscall.freecall.R;

public class CountryListAdapter extends SectionAdapterBase {

    /**
     * Shared instance from CountryList.getInstance; group ids index its sections and child ids
     * index the countries inside a section.
     */
    protected CountryList countryData;
    /**
     * Null until setSelectedCountry runs; info.name.equals(null) is false, so then every row gets
     * the normal colours.
     */
    protected String selectedCountryName;


    public CountryListAdapter(Context context){
        super(context);
        countryData = CountryList.getInstance();
    }

    @Override
    public int getChildrenCount(int groupId) {
        return countryData.getSectionCountries(groupId).size();
    }

    @Override
    public int getChildId(int groupId) {
        return 0;
    }

    @Override
    public int getGroupCount() {
        return countryData.getSections().size();
    }

    @Override
    public int getGroupLayoutRes(int groupId) {
        return R.layout.country_list_group_header;
    }

    @Override
    public void bindGroupFooter(BaseViewHolder viewHolder, int groupId) {

    }

    @Override
    public boolean isGroupSelectable(int groupId){
        return false;
    }

    @Override
    public boolean isChildSelectable(int childId){
        return true;
    }

    @Override
    public int getChildLayoutRes(int groupId) {
        return R.layout.country_list_group_children_item;
    }

    @Override
    public void bindChildView(BaseViewHolder viewHolder, int groupId, int childId) {
        // The name found at (group, child) is resolved to its CountryInfo by a second lookup, and
        // the row shows that record's fields.
        String cname = countryData.getCountryAt(groupId, childId);
        CountryList.CountryInfo info = countryData.getCountryByName(cname);
        viewHolder.setText(R.id.country_name, info.name);
        // Example: a code of 44 is shown as "(+44)".
        viewHolder.setText(R.id.country_code, "(+" + info.code + ")");
        Bitmap image = info.getFlag();
        // Without a flag the image is cleared, so a recycled row never keeps another country's
        // flag.
        if(image != null){
            viewHolder.setImageBitmap(R.id.country_flag, image);
        } else {
            viewHolder.setImageBitmap(R.id.country_flag, null);
        }

        // Both branches set the name and code colours, so a recycled row that was highlighted goes
        // back to the normal colours.
        if(info.name.equals(selectedCountryName)){
            int textColor = context.getResources().getColor(R.color.purple_color);
            viewHolder.setTextColor(R.id.country_name, textColor);
            viewHolder.setTextColor(R.id.country_code, textColor);
        } else {
            viewHolder.setTextColor(R.id.country_name, context.getResources().getColor(R.color.text_gray_black));
            viewHolder.setTextColor(R.id.country_code, context.getResources().getColor(R.color.text_gray_gray));
        }
    }

    @Override
    public void bindGroupHeader(BaseViewHolder viewHolder, int groupId){
        viewHolder.setText(R.id.country_group_header_text, countryData.getSection(groupId).getTitle());
    }

    /**
     * Only stores the name; rows already on screen keep their colours until they are bound again.
     */
    public void setSelectedCountry(String cname){
        selectedCountryName = cname;
    }
}
