/*
 * Shows the user's invite count and earned credit, along with a list of apps through which an
 * invitation can be shared. onCreate draws the counts from AccountManager's current values, builds
 * the list from AppShareLoader, registers as a listener and asks for fresh invite info. A
 * successful type 11 reply is posted to the main thread and redraws the counts. Tapping a list
 * entry shares through that app when it is installed, and otherwise shows a toast.
 */
package me.freecall.callindia.ui;

import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.account.AccountManager;
import app.account.ResultCallback;

import me.freecall.callindia.invite.AppShareItem;
import me.freecall.callindia.invite.AppShareLoader;
import me.freecall.callindia.invite.WhatsAppShare;

import net.whatscall.freecall.R;

/**
 * invite activity
 */
public class InviteActivity extends AppCompatActivity implements ResultCallback {

    protected ListView listView;

    protected InviteListAdapter inviteAdapter;

    protected AppShareLoader inviteModel;

    protected Handler handler;

    /**
     * Set on the first tap of a WhatsAppShare entry, whether or not the app is installed, and
     * never cleared.
     */
    protected boolean hasInvited = false;

    /* (non-Javadoc)
     * @see app.account.ResultCallback#canHandle(int, int)
     */
    @Override
    public boolean canHandle(int type, int callerTag) {
        // Only tag 0 replies pass here; onResult then keeps only type 11 successes.
        return (callerTag == 0);
    }

    /* (non-Javadoc)
     * @see app.account.ResultCallback#onResult(int, int, android.os.Bundle)
     */
    @Override
    public void onResult(int type, int result, Bundle extra) {
        // A failed reply leaves the counts as they were drawn.
        if (type == 11
                && result == 0) {
            // refresh counts
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // update views
                    refreshCounts();
                }
            });
        }
    }

    protected void setupList() {
        listView = (ListView) findViewById(R.id.invite_list);

        // create invite model
        inviteModel = new AppShareLoader();
        // load runs before the share list is read and handed to the adapter.
        inviteModel.load(this);

        // init list view
        inviteAdapter = new InviteListAdapter(this, inviteModel.getShareAppList());
        listView.setAdapter(inviteAdapter);

        // set click listener
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                AppShareItem item = (AppShareItem) inviteAdapter.getItem(pos);
                // A null item from the adapter is ignored.
                if (item == null) {
                    return;
                }

                if (item.isAppInstalled()) {
                    // do invite
                    item.share(InviteActivity.this);
                } else {
                    Toast.makeText(InviteActivity.this, "You don't install " + item.getAppName(),
                            Toast.LENGTH_LONG).show();
                }

                // mark hasInvited when invite contact
                if (!hasInvited && item instanceof WhatsAppShare) {
                    hasInvited = true;
                }
            }
        });
    }

    /**
     * refresh textviews
     */
    protected void refreshCounts() {
        // refresh count
        AccountManager am = AccountManager.getInstance();

        // Each string resource is a format pattern that is filled with a value and then parsed as
        // HTML, so the resources may carry markup.
        String infoStr = String.format(getString(R.string.invite_count),
                am.getInviteCount());
        TextView inviteCountTextView = (TextView) findViewById(R.id.invite_count);
        inviteCountTextView.setText(Html.fromHtml(infoStr));

        // credit
        infoStr = String.format(getString(R.string.invite_credit),
                am.getInviteCredit());
        TextView creditTextView = (TextView) findViewById(R.id.invite_credit);
        creditTextView.setText(Html.fromHtml(infoStr));

        // The description is filled with the fixed value 5000 rather than a value from
        // AccountManager, and the creditTextView variable is reused for this view.
        infoStr = String.format(getString(R.string.invite_desc),
                5000);
        creditTextView = (TextView) findViewById(R.id.invite_desc);
        creditTextView.setText(Html.fromHtml(infoStr));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);

        // init toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        // set nav icon
        toolbar.setNavigationIcon(R.drawable.toolbar_back);

        // add navigate back event listener
        toolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // refresh count
        refreshCounts();

        // new handlers
        handler = new Handler();

        // prepare data
        setupList();

        // The handler is created before this registration because onResult posts to it. The
        // listener is added before requestInviteInfo so that the reply can reach onResult.
        AccountManager.getInstance().addListener(this);
        // request reward balance
        AccountManager.getInstance().requestInviteInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AccountManager.getInstance().removeListener(this);
    }
}
