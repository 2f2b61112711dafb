package holder;

import android.view.View;

/**
 * A row of a sectioned list (adapter.SectionAdapterBase): a section's header or one of its items.
 */
public class ItemHolder extends BaseViewHolder {

    /**
     * This class adds no state; all view lookup comes from BaseViewHolder.
     */
    public ItemHolder(View itemView) {
        super(itemView);
    }
}
