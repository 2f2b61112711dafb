package holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView holder whose adapter finds the item's views by id.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public View getView(int id) {
        return itemView.findViewById(id);
    }
}
