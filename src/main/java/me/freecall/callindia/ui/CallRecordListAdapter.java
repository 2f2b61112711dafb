/*
 * Turns the call records stored for one uid into list rows, one per pair of country name and
 * number, each showing the newest call time and a count. reloadData rebuilds mViewDatas from
 * CallRecordDao and reports whether anything changed, and notifyDataChanged refreshes the
 * RecyclerView only in that case. onBindViewHolder writes the number and time text.
 * RecordItemHolder forwards callout and delete taps, with the row position, to
 * OnItemClickListener.
 */
package me.freecall.callindia.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.freecall.callindia.CallIndiaApplication;
import me.freecall.callindia.R;
import me.freecall.callindia.db.CallRecordDao;
import me.freecall.callindia.db.CallRecordItem;
import me.freecall.callindia.util.TimeFormat;

public class CallRecordListAdapter extends RecyclerView.Adapter<CallRecordListAdapter.RecordItemHolder> {

    public interface OnItemClickListener {
        void onItemClick(CallRecordListAdapter adapter, View itemView, int position);
        void onItemDelete(CallRecordListAdapter adapter, View itemView, int position);
    }

    /**
     * One stored call within a row's group.
     */
    public class ItemRawData {
        public long occurTimeStamp;
        public int endState;
        public int callTime;
    }

    /**
     * One row: a number together with all its calls; addRawItem keeps mTimeDesc current as records
     * arrive.
     */
    public class ItemViewData {
        protected String mOppNumber;
        protected String mCountryCode;
        protected String mCountryName;
        protected int mCount;
        protected long mLatestOccurTime;
        protected List<ItemRawData> mRawDatas;
        protected String mTimeDesc;

        public ItemViewData(String oppNumber, String countryCode, String countryName) {
            mRawDatas = new ArrayList<>();
            mOppNumber = oppNumber;
            mCountryCode = countryCode;
            mCountryName = countryName;
            mCount = 0;
            mLatestOccurTime = 0;
        }

        public void addRawItem(CallRecordItem record) {
            // Records for another number are dropped; reloadData only passes matching ones, since
            // its group key includes the number.
            if (!record.oppNumber.equals(mOppNumber)) {
                return;
            }

            ItemRawData data = new ItemRawData();
            // Integer division by 1000 truncates: 65400 becomes 65, and anything under 1000
            // becomes 0, which the first record shows as not connected.
            data.callTime = record.callTime / 1000;
            data.occurTimeStamp = record.occurTimeStamp;
            data.endState = record.endState;

            // On the second record the text loses its duration suffix and keeps only the latest
            // time. Trace: a first record at time T with length 65 gives "T  <length 65>"; the
            // second resets it to "T", or to its own time if it is newer.
            if (mRawDatas.size() == 1) {
                mTimeDesc = TimeFormat.getTimeDateDesc(mLatestOccurTime, mContext);
            }
            // Only a newer timestamp moves the latest time; an older record arriving later leaves
            // the text alone.
            if (mLatestOccurTime < data.occurTimeStamp) {
                mLatestOccurTime = data.occurTimeStamp;

                if (mRawDatas.size() == 0) {
                    if (data.callTime == 0) {
                        mTimeDesc = TimeFormat.getTimeDateDesc(mLatestOccurTime, mContext) + "  "
                                + mContext.getString(R.string.call_not_connected);
                    } else {
                        mTimeDesc = TimeFormat.getTimeDateDesc(mLatestOccurTime, mContext) + "  "
                                + TimeFormat.getTimeLengthDesc(data.callTime, mContext);
                    }
                } else {
                    mTimeDesc = TimeFormat.getTimeDateDesc(mLatestOccurTime, mContext);
                }
            }

            // Added last, so the size checks above see the count from before this record.
            mRawDatas.add(data);
        }

        public String getTimeDesc() {
            return mTimeDesc;
        }

        public String getOppNumber() {
            String oppNumber = mOppNumber;
            // Global mode puts the country code in front, e.g. "+91 98765".
            if (CallIndiaApplication.isCallGlobalCountry()) {
                oppNumber = "+" + mCountryCode + " " + mOppNumber;
            }
            // A group of three calls shows "98765 (3)"; a single call shows the number alone.
            if (mRawDatas.size() == 1) {
                return oppNumber;
            } else {
                return oppNumber + " (" + mRawDatas.size() + ")";
            }
        }
    }

    /**
     * Public so that ItemViewData can load strings and format times.
     */
    public Context mContext;
    protected List<ItemViewData> mViewDatas;
    /**
     * Empty until the first reload with a uid; reloadData compares it to skip rebuilds.
     */
    protected String mUid = "";
    protected OnItemClickListener mOnItemClickListener;

    public class RecordItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView mTextNumber;
        TextView mTextDate;

        public RecordItemHolder(View itemView) {
            super(itemView);
            mTextNumber = itemView.findViewById(R.id.call_item_number);
            mTextDate = itemView.findViewById(R.id.call_item_time);

            ImageButton imageButton = itemView.findViewById(R.id.btn_callout);
            imageButton.setOnClickListener(this);

            itemView.findViewById(R.id.delete).setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.btn_callout) {
                if (mOnItemClickListener != null) {
                    // getLayoutPosition gives the row as currently laid out, which matches the
                    // mViewDatas indexes the item getters use.
                    mOnItemClickListener.onItemClick(CallRecordListAdapter.this, view, getLayoutPosition());
                }
            } else if (id == R.id.delete) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemDelete(CallRecordListAdapter.this, view, getLayoutPosition());
                }
            }
        }
    }

    public CallRecordListAdapter(Context context) {
        mContext = context;
        mViewDatas = new ArrayList<>();
    }

    /**
     * Returns false when nothing needs redrawing: clearing an already empty list, or the same uid
     * with the same total record count. A rebuild, or clearing rows that were shown, returns true.
     */
    public boolean reloadData(String uid) {
        boolean isReloadData = false;
        int size = mViewDatas.size();
        if (uid == null || uid.length() == 0) {
            mUid = "";
            mViewDatas.clear();
            if (size != 0) {
                isReloadData = true;
            }
        } else {
            List<CallRecordItem> rawDatas = CallRecordDao.getsInstance().get(uid);
            if (rawDatas == null) {
                mUid = uid;
                mViewDatas.clear();
                if (size != 0) {
                    isReloadData = true;
                }
                return isReloadData;
            }

            // Change detection rests on the count alone, so records swapped one for one under the
            // same uid are not grouped again.
            if (mUid.equals(uid) && getRawItemCount() == rawDatas.size()) {
                mUid = uid;
                isReloadData = false;
                return isReloadData;
            }

            mViewDatas.clear();
            mUid = uid;
            // Maps each group key to its index in mViewDatas so that later records join the
            // existing row.
            Map<String, Integer> oppNumMap = new HashMap<>();

            for (CallRecordItem record: rawDatas) {
                // The key joins country name and number, e.g. "Nepal_98765", so the same number
                // under two country names makes two rows; rows keep the order in which their first
                // record comes from the DAO.
                String key = record.countryName + "_" + record.oppNumber;
                if (oppNumMap.containsKey(key)) {
                    mViewDatas.get(oppNumMap.get(key)).addRawItem(record);
                } else {
                    ItemViewData viewData = new ItemViewData(record.oppNumber, record.countryCode, record.countryName);
                    viewData.addRawItem(record);
                    mViewDatas.add(viewData);
                    oppNumMap.put(key, mViewDatas.size() - 1);
                }
            }
            isReloadData = true;
        }

        return isReloadData;
    }

    public void notifyDataChanged(String uid) {
        if (reloadData(uid)) {
            notifyDataSetChanged();
        }
    }

    /**
     * Positions past the end give "" instead of throwing.
     */
    public String getItemOppNumber(int position) {
        if (position < mViewDatas.size()) {
            return mViewDatas.get(position).mOppNumber;
        }
        return "";
    }

    public String getItemCountryCode(int position) {
        if (position < mViewDatas.size()) {
            return mViewDatas.get(position).mCountryCode;
        }
        return "";
    }

    public String getItemCountryName(int position) {
        if (position < mViewDatas.size()) {
            return mViewDatas.get(position).mCountryName;
        }
        return "";
    }

    public int getDataCount() {
        return mViewDatas.size();
    }

    /**
     * Total calls across all rows, which reloadData compares with the size of the DAO list.
     */
    public int getRawItemCount() {
        int rawCount = 0;
        for (ItemViewData data : mViewDatas) {
            rawCount += data.mRawDatas.size();
        }
        return rawCount;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public RecordItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.call_record_list_item, parent, false);
        return new RecordItemHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecordItemHolder holder, int position) {
        ItemViewData itemData = mViewDatas.get(position);
        String oppNumber = itemData.getOppNumber();
        // Strips a leading "0091", so "00919876543210" shows as "9876543210"; the "+code " form
        // from global mode never starts with it, and any count suffix stays.
        if (oppNumber.startsWith("0091")) {
            oppNumber = oppNumber.substring(4);
        }
        holder.mTextNumber.setText(oppNumber);
        holder.mTextDate.setText(itemData.getTimeDesc());
    }

    @Override
    public int getItemCount() {
        return mViewDatas.size();
    }
}
