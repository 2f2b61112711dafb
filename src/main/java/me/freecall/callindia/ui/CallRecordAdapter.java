/*
 * Shows call history that matches a query as a list with one row per distinct country and number,
 * each row giving the number, its call count and the time of the latest call. filter runs search
 * against the shared CallLogStore, which rebuilds the groups list, and the RecyclerView is asked
 * to redraw only when search reports a change. Rows are filled through bindItem. Taps on a row's
 * buttons go to the registered CallRecordListener with the row position, which callers can resolve
 * through getNumber, getCountryCode and getRegion.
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import calllog.CallLogEntry;
import calllog.CallLogStore;
import app.device.TimeUtil;

import me.freecall.callindia.CallIndiaApplication;

import net.whatscall.freecall.R;

public class CallRecordAdapter extends RecyclerView.Adapter {


    public Context context;
    /**
     * Last query applied, or empty after a clear; search compares it to the new query to decide
     * whether a rebuild can be skipped.
     */
    protected String query ="";
    /**
     * Holds CallGroup items in display order, so a row position indexes this list directly.
     */
    protected List groups;
    protected CallRecordListener listener;

    public CallRecordAdapter(Context context){

        this.context = context;
        groups = new ArrayList();
    }

    public void bindItem(CallRecordViewHolder holder, int position){


        CallGroup g = (CallGroup)groups.get(position);
        // The display text may already carry a "+code " prefix or a " (n)" count suffix, so the
        // check below only changes text that begins with those digits, e.g. "00919876543210 (3)"
        // becomes "9876543210 (3)".
        String num = g.getDisplayNumber();
        // Strip the international prefix for India
        if (num.startsWith("0091")) {
            num = num.substring(4);
        }

        holder.numberView.setText(num);
        holder.timeView.setText(g.getDisplayTime());
    }

    @Override
    public CallRecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.call_record_list_item, parent, false);
        CallRecordViewHolder holder = new CallRecordViewHolder(view);
        return holder;
    }


    /**
     * Rebuilds groups for the query and returns whether the list may have changed, so the caller
     * knows whether to redraw. A null or empty query, or a query the store has no entries for,
     * clears the list. That case reports a change only if groups were there before. An unchanged
     * query whose store result has as many entries as the groups already hold keeps the list and
     * returns false.
     */
    public boolean search(String query){
        boolean result = false;
        int size = groups.size();
        if (query != null && query.length() != 0) {
            List entries = CallLogStore.getInstance().get(query);
            if (entries == null) {
                this.query = query;
                groups.clear();
                // size was taken before clearing, so clearing a list that was already empty
                // returns false.
                result = size != 0;

            } else if (this.query.equals(query) && getTotalCallCount() == entries.size()) {
                this.query = query;
            } else {
                groups.clear();
                this.query = query;

                // Groups entries by region and number, keeping first-seen order
                Map<String, Integer> groupMap = new HashMap<>();

                Iterator i = entries.iterator();
                while (i.hasNext()) {

                    CallLogEntry entry = (CallLogEntry) i.next();
                    // The key joins country name and number, so one number under two countries
                    // gives two rows, e.g. "India_98765" and "Nepal_98765".
                    String key = entry.countryName + "_" + entry.oppNumber;
                    if (groupMap.containsKey(key)) {
                        ((CallGroup) groups.get(groupMap.get(key))).addCall(entry);
                    } else {
                        CallGroup group = new CallGroup(entry.oppNumber, entry.countryCode, entry.countryName);
                        group.addCall(entry);
                        groups.add(group);
                        // Records the index of the new group, which is its row position because
                        // groups only grows during this loop.
                        groupMap.put(key, groups.size() - 1);
                    }

                }

                // A rebuild always reports a change, even when the new groups match the old ones.
                result = true;
            }

        } else {
            this.query = "";
            groups.clear();
            result = size != 0;
        }

        return result;

    }

    public void setListener(CallRecordListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount(){
        return groups.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {



        bindItem((CallRecordViewHolder) holder, position);

    }

    public int getRecordCount(){
        return groups.size();
    }

    public String getCountryCode(int position){

        // A position at or past the end gives an empty string instead of an index error.
        if(position >= groups.size()) return "";
        return ((CallGroup)groups.get(position)).countryCode;
    }
    public String getRegion(int position){
        if(position >= groups.size()) return "";
        return ((CallGroup)groups.get(position)).region;
    }

    public String getNumber(int position){
        if(position >= groups.size()) return "";
        return ((CallGroup)groups.get(position)).number;
    }



    public int getTotalCallCount() {
        int count = 0;

        // Sums the records of all groups; the loop body is empty because the update clause does
        // the adding.
        for (Iterator<CallGroup> i = groups.iterator(); i.hasNext(); count += i.next().records.size()) ;

        return count;
    }


    public void filter(String str) {
        if (this.search(str)) {
            this.notifyDataSetChanged();
        }

    }

    /**
     * Gathers the calls of one number in one region and caches the time text shown for that row.
     */
    public class CallGroup {
        protected String number;
        protected String countryCode;
        protected String region;
        protected List records = new ArrayList();
        protected int callCount;

        protected long lastDate;

        protected String displayTime;

        public CallGroup(String number, String countryCode, String region) {
            this.number = number;
            this.countryCode = countryCode;
            this.region = region;
            callCount = 0;
            lastDate = 0;
        }

        /**
         * An entry with a different number is dropped without being recorded.
         */
        public void addCall(CallLogEntry entry) {
            if (entry.oppNumber.equals(number)) {
                CallRecord rec = new CallRecord();
                // Integer division truncates, e.g. 2500 becomes 2, and a result of 0 selects the
                // not-connected text below.
                rec.duration = entry.callTime / 1000;
                rec.date = entry.occurTimeStamp;
                rec.type = entry.type;

                // On the second call the text drops the first call's length and keeps only its
                // date, because a row with several calls shows just the latest date.
                if (records.size() == 1) {
                    displayTime = TimeUtil.getTimeDateDesc(lastDate, context);

                }
                // Only a newer call moves lastDate and the text; an older call is still counted
                // but leaves both unchanged.
                if (lastDate < rec.date) {
                    lastDate = rec.date;
                    if (records.size() == 0) {
                        // Only the first call gets extra detail: its date followed by either the
                        // not-connected string or its length.
                        if (rec.duration == 0) {
                            displayTime = TimeUtil.getTimeDateDesc(lastDate, context) + "  " + context.getString(R.string.call_not_connected);
                        } else {
                            displayTime = TimeUtil.getTimeDateDesc(lastDate, context) +
                                    "  " + TimeUtil.getTimeLengthDesc(rec.duration, context);
                        }
                    } else {
                        displayTime = TimeUtil.getTimeDateDesc(lastDate, context);
                    }
                }

                this.records.add(rec);
            }
        }

        public String getDisplayNumber() {
            String str = number;

            // The global variant prefixes the country code, e.g. "+91 98765".
            if (CallIndiaApplication.isGlobalVariant()) {
                str = "+" + countryCode + " " + number;
            }

            // A single call shows the bare number; any other count is appended, e.g. "98765 (3)".
            if (records.size() == 1) {
                return str;
            } else {
                return str + " (" + records.size() + ")";
            }
        }

        public String getDisplayTime() {
            return displayTime;
        }
    }


/**
 * Per-call data copied from a log entry: the duration after division by 1000, the occurrence
 * timestamp and the type.
 */
public class CallRecord{
    public int duration;
    public long date;
    public int type;
}


    /**
     * Holds the two text views of a row and sends taps on its call and delete buttons to onClick.
     */
    public class CallRecordViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView numberView;
        TextView timeView;

        public CallRecordViewHolder(View view){

            super(view);
            numberView = (TextView)view.findViewById(R.id.call_item_number);
            timeView   = (TextView)view.findViewById(R.id.call_item_time);

            ImageButton btnCallout = (ImageButton)view.findViewById(R.id.btn_callout);

            btnCallout.setOnClickListener(this);

            View btnDelete = view.findViewById(R.id.delete);
            btnDelete.setOnClickListener(this);


        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if(id == R.id.btn_callout){
                if (listener != null) {
                    // getAdapterPosition gives the row's current index in groups, so the listener
                    // can read its data through getNumber and the related getters.
                    listener.onCalloutClick(CallRecordAdapter.this, v, getAdapterPosition());
                }
            }else if(id == R.id.delete){
                if(listener != null){
                    listener.onDeleteClick(CallRecordAdapter.this, v, getAdapterPosition());
                }
            }

        }
    }

    /**
     * Callbacks for row button taps; the adapter is passed so a handler can read row data by
     * position.
     */
    public interface CallRecordListener {
        void onDeleteClick(CallRecordAdapter adapter, View view, int position);

        void onCalloutClick(CallRecordAdapter adapter, View view, int position);
    }
}
