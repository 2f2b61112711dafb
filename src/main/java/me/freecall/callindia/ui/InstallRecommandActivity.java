/*
 * Lists recommended apps in a vertical RecyclerView filled by InstallAppAdapter. The adapter is
 * built with this activity and reports item clicks back through InstallClickListener. A click
 * opens the clicked item's package through AppLauncher, and the toolbar back icon closes the
 * screen.
 */
package me.freecall.callindia.ui;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.device.AppLauncher;

import tracking.AppRecommendSwitch;

import adapter.InstallAppAdapter;

import net.whatscall.freecall.R;

public class InstallRecommandActivity extends AppCompatActivity
        implements InstallAppAdapter.InstallClickListener {

    private RecyclerView recyclerView;

    private InstallAppAdapter adapter;

    @Override
    public void onInstallClick(int position, AppRecommendSwitch.RecommendItem item) {
        AppLauncher.openApp(this, item.mPackage);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_install_recommand);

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

        // init list view
        recyclerView = (RecyclerView) findViewById(R.id.install_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // Declares that adapter content changes do not alter the RecyclerView's own size, so it
        // need not lay itself out again on each change.
        recyclerView.setHasFixedSize(true);

        adapter = new InstallAppAdapter(this);

        // set item click
        adapter.setListener(this);

        recyclerView.setAdapter(adapter);
    }
}
