/*
 * Builds the list views again each time the fragment's view is created, but keeps a single
 * CallRecordAdapter, filtered by the current account uid, for the fragment's whole lifetime. The
 * adapter sends taps back here, where they become call requests or CallLogStore deletions.
 * refreshEmptyState filters again after a change and switches between the list and the
 * placeholder.
 */
package me.freecall.callindia.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import net.whatscall.freecall.R;
import app.account.AccountManager;
import calllog.CallLogStore;
import me.freecall.callindia.ui.recyclerview.SwipeItemLayout;

/**
 * Call-history screen: shows records grouped per number, swaps to an empty placeholder when there
 * are none, and forwards call and delete taps to the host through OnCallItemClickListener.
 */
public class CallRecordFragment extends Fragment
        implements CallRecordAdapter.CallRecordListener{

    protected View mRootView;
    protected RecyclerView mCallRecordList;
    protected CallRecordAdapter mCallRecordAdapter;
    protected OnCallItemClickListener mCalloutImpl;
    protected ViewGroup mCallEmptyContainer;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_call_list, container, false);
        // Created only on the first view creation, so the filtered data and listener survive later
        // rebuilds of the view.
        if (mCallRecordAdapter == null) {
            mCallRecordAdapter = new CallRecordAdapter(getActivity());
            mCallRecordAdapter.filter(AccountManager.getInstance().getUid());
            mCallRecordAdapter.setListener(this);
        }
        mCallRecordList = (RecyclerView) mRootView.findViewById(R.id.call_record_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mCallRecordList.setLayoutManager(layoutManager);
        // SwipeItemLayout's touch listener handles swipe gestures on the rows.
        mCallRecordList.addOnItemTouchListener(new SwipeItemLayout.OnSwipeItemTouchListener(getActivity()));
        mCallRecordList.setHasFixedSize(true);
        mCallRecordList.setAdapter(mCallRecordAdapter);
        mCallRecordList.addItemDecoration(new CallRecordItemDecoration());

        mCallEmptyContainer = mRootView.findViewById(R.id.call_empty_container);
        // The empty check runs once here; later changes go through refreshEmptyState.
        if (mCallRecordAdapter.getRecordCount() == 0) {
            mCallEmptyContainer.setVisibility(View.VISIBLE);
            mCallRecordList.setVisibility(View.GONE);
        } else {
            mCallEmptyContainer.setVisibility(View.GONE);
            mCallRecordList.setVisibility(View.VISIBLE);
        }

        return mRootView;
    }

    public void refreshEmptyState() {
        mCallRecordAdapter.filter(AccountManager.getInstance().getUid());
        if (mCallRecordAdapter.getRecordCount() == 0) {
            mCallEmptyContainer.setVisibility(View.VISIBLE);
            mCallRecordList.setVisibility(View.GONE);
        } else {
            // Views are touched only when the list is hidden, so refreshing a list that is already
            // visible leaves its visibility alone.
            if (mCallRecordList.getVisibility() != View.VISIBLE) {
                mCallEmptyContainer.setVisibility(View.GONE);
                mCallRecordList.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setListener(OnCallItemClickListener callback) {
        mCalloutImpl = callback;
    }

    public interface OnCallItemClickListener {
        void onOutgoingNumber(String oppNumber, String countryCode, String countryName);
    }

    @Override
    public void onCalloutClick(CallRecordAdapter adapter, View itemView, int position) {
        String oppNumber = adapter.getNumber(position);
        String countryCode = adapter.getCountryCode(position);
        String countryName = adapter.getRegion(position);

        // Without a listener, or with a null or empty number, the tap is ignored.
        if (mCalloutImpl != null && oppNumber != null && oppNumber.length() > 0) {
            mCalloutImpl.onOutgoingNumber(oppNumber, countryCode, countryName);
        }
    }

    @Override
    public void onDeleteClick(CallRecordAdapter adapter, View itemView, int position) {
        String oppNumber = adapter.getNumber(position);
        String countryCode = adapter.getCountryCode(position);
        // After the delete, refreshEmptyState filters again, and can switch to the placeholder
        // once the last record is gone.
        if (oppNumber.length() > 0) {
            CallLogStore.getInstance().delete(oppNumber, countryCode);
            refreshEmptyState();
        }
    }
}
