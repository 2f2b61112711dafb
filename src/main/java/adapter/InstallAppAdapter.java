/*
 * Lists recommended apps from AppRecommendSwitch, showing each app's title, description and icon,
 * and reports row taps to an InstallClickListener. The list is fetched once in the constructor
 * through getDataCopy and is not refreshed afterwards. Icons are loaded through Glide, bound to
 * the host activity.
 */
package adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import holder.BaseViewHolder;

import net.whatscall.freecall.R;

import tracking.AppRecommendSwitch;

public class InstallAppAdapter extends RecyclerView.Adapter {

    static public interface InstallClickListener {
        void onInstallClick(int position, AppRecommendSwitch.RecommendItem info);
    }

    class InstallViewHolder extends BaseViewHolder implements View.OnClickListener {
        public InstallViewHolder(View view){
            super(view);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view){
            // getAdapterPosition can be NO_POSITION (-1) while the layout is pending; such a tap
            // is ignored.
            if(listener != null){
                int pos = getAdapterPosition();
                if(pos != RecyclerView.NO_POSITION){
                    listener.onInstallClick(pos, apps.get(pos));
                }
            }
        }
    }

    private InstallClickListener listener = null;
    /**
     * May be null if getDataCopy returns null; getItemCount then reports zero rows.
     */
    private List<AppRecommendSwitch.RecommendItem> apps = null;
    /**
     * Used for Glide.with, so icon loads follow this activity's lifecycle.
     */
    private Activity activity;

    public InstallAppAdapter(Activity hostActivity) {
        apps = AppRecommendSwitch.getInstance().getDataCopy();
        activity = hostActivity;
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return apps == null ? 0 : apps.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from onCreateViewHolder, which builds only InstallViewHolder, so this
        // cast matches.
        bindApp((InstallViewHolder) holder, position);
    }

    public void bindApp(InstallViewHolder holder, int position){
        AppRecommendSwitch.RecommendItem app = apps.get(position);
        ((TextView)holder.getView(R.id.install_app_name)).setText(app.mTitle);
        ((TextView)holder.getView(R.id.install_app_desc)).setText(app.mDesc);
        // Glide loads mIcon asynchronously into the icon view; calling into() on a recycled view
        // replaces the request it had for its earlier row.
        Glide.with(activity).load(app.mIcon).into((ImageView)holder.getView(R.id.install_app_icon));
    }

    // Create new views (invoked by the layout manager)
    @Override
    public InstallViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.install_list_item, parent, false);
        return new InstallViewHolder(itemView);
    }

    /**
     * Replaces any previous listener; with null, taps are ignored.
     */
    public void setListener(InstallClickListener installListener){
        listener = installListener;
    }
}
