/*
 * Turns the flat row positions of a RecyclerView into section and row pairs by adding up section
 * sizes, so subclasses only supply counts, layouts and binding per section. Each row's view type
 * is its layout id, which onCreateViewHolder inflates directly. Clicks go through onRowClick,
 * which locates the row, checks that it is selectable and only then calls the listener.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import holder.BaseViewHolder;
import holder.ItemHolder;

/**
 * A list of sections, each shown as a header row followed by its item rows (and a footer row
 * when a subclass gives it a layout). A row's view type is its layout id.
 */
public abstract class SectionAdapterBase extends RecyclerView.Adapter<ItemHolder> {

    public interface OnItemClickListener {
        /**
         * position is the item's index in its section, or -1 for the section's header.
         */
        void onItemClick(SectionAdapterBase adapter, ItemHolder holder, int section, int position);
    }

    protected Context context;
    /**
     * Null until setOnItemClickListener is called; while null, row clicks are dropped.
     */
    protected OnItemClickListener itemClickListener;

    public SectionAdapterBase(Context context) {
        this.context = context;
    }

    public abstract int getGroupCount();

    public abstract int getChildrenCount(int groupId);

    public abstract int getChildId(int groupId);

    /**
     * The returned id becomes the row's view type and is inflated as a layout, so it must be a
     * real layout resource.
     */
    public abstract int getGroupLayoutRes(int groupId);

    public abstract int getChildLayoutRes(int groupId);

    public abstract boolean isGroupSelectable(int groupId);

    public abstract boolean isChildSelectable(int childId);

    public abstract void bindGroupHeader(BaseViewHolder viewHolder, int groupId);

    /**
     * childId is the row's index within its section, as locate computes it, not a global position.
     */
    public abstract void bindChildView(BaseViewHolder viewHolder, int groupId, int childId);

    public abstract void bindGroupFooter(BaseViewHolder viewHolder, int groupId);

    /**
     * 0 means the section has no footer row.
     */
    public int getGroupFooterLayoutRes(int groupId) {
        return 0;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * A header, the items, and a footer only when a footer layout is given; for example 3 items
     * plus a footer make 5 rows, and without the footer 4.
     */
    protected int getSectionSize(int groupId) {
        return 1 + getChildrenCount(groupId) + (getGroupFooterLayoutRes(groupId) != 0 ? 1 : 0);
    }

    /**
     * The list position of a section's header row.
     */
    public int getSectionPosition(int groupId) {
        // Adds up the sizes of all earlier sections; with sizes 4 and 5, section 2's header is at
        // position 9.
        int position = 0;
        for (int i = 0; i < groupId; i++) {
            position += getSectionSize(i);
        }
        return position;
    }

    /**
     * The section of a list position and the row's index in it (-1 for the header).
     */
    protected int[] locate(int position) {
        int groupId = 0;
        // The caller must pass a position below getItemCount(). For example, position 6 with
        // section sizes 4 and 5 gives 6 minus 4 = 2 in section 1, then 2 - 1 = 1, which is the
        // second item of section 1.
        while (position >= getSectionSize(groupId)) {
            position -= getSectionSize(groupId);
            groupId++;
        }
        return new int[] {groupId, position - 1};
    }

    @Override
    public int getItemCount() {
        // Asking for the position just past the last section gives the total row count.
        return getSectionPosition(getGroupCount());
    }

    @Override
    public int getItemViewType(int position) {
        int[] at = locate(position);
        if (at[1] < 0) {
            return getGroupLayoutRes(at[0]);
        }
        if (at[1] < getChildrenCount(at[0])) {
            return getChildLayoutRes(at[0]);
        }
        // What is left after the header and the items is the footer.
        return getGroupFooterLayoutRes(at[0]);
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself.
        View view = LayoutInflater.from(context).inflate(viewType, parent, false);
        final ItemHolder holder = new ItemHolder(view);
        // One listener per holder; the position is read when the click happens, because the holder
        // gets rebound to other rows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRowClick(holder);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        int[] at = locate(position);
        if (at[1] < 0) {
            bindGroupHeader(holder, at[0]);
        } else if (at[1] < getChildrenCount(at[0])) {
            bindChildView(holder, at[0], at[1]);
        } else {
            bindGroupFooter(holder, at[0]);
        }
    }

    protected void onRowClick(ItemHolder holder) {
        int position = holder.getAdapterPosition();
        // NO_POSITION covers a holder that no longer maps to a row in the adapter.
        if (itemClickListener == null || position == RecyclerView.NO_POSITION) {
            return;
        }
        int[] at = locate(position);
        // Footer rows fail both tests, so they never reach the listener.
        boolean selectable = at[1] < 0 ? isGroupSelectable(at[0])
                : at[1] < getChildrenCount(at[0]) && isChildSelectable(at[1]);
        if (selectable) {
            itemClickListener.onItemClick(this, holder, at[0], at[1]);
        }
    }
}
