/*
 * ListView adapter that shows one row per AppShareItem with its icon and title, hiding the divider
 * under the last row.
 */
package me.freecall.callindia.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.whatscall.freecall.R;
import me.freecall.callindia.invite.AppShareItem;

public class InviteListAdapter extends BaseAdapter {
    protected List<AppShareItem> mAppList;

    public InviteListAdapter(Context context, List<AppShareItem> appList) {
        mAppList = appList;
    }

    @Override
    public int getCount() {
        return mAppList.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions past the end return null instead of throwing.
        if (position < mAppList.size()) {
            return mAppList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are stable only while the list is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; a new row is inflated without a parent.
        if (convertView == null)
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.share_app_list_item, null);

        AppShareItem appShareItem = (AppShareItem) getItem(position);
        ((ImageView) convertView.findViewById(R.id.icon_image_view)).setImageDrawable(appShareItem.getAppIcon());
        ((TextView) convertView.findViewById(R.id.app_name_text_view)).setText(appShareItem.getAppTitle());

        // Hides the divider only on the final row, e.g. with 3 items position 2 is GONE and
        // positions 0 and 1 are VISIBLE.
        convertView.findViewById(R.id.divider_view).setVisibility(position == mAppList.size() - 1 ? View.GONE : View.VISIBLE);

        return convertView;
    }
}
