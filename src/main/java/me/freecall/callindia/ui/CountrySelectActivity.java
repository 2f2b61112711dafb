/*
 * Shows the countries in sections with an alphabet side bar, and saves the tapped country to
 * CallSettings before closing. With the "set_phone" extra set to true, the choice is stored as the
 * phone country; otherwise it is stored as the calling country name. Side-bar letters map to the
 * sections from the second one onward, so the adapter's section index is the bar index plus one.
 */
package me.freecall.callindia.ui;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.whatscall.freecall.R;

import app.account.CallSettings;
import app.account.CountryList;
import adapter.CountryListAdapter;
import adapter.SectionAdapterBase;
import holder.ItemHolder;

public class CountrySelectActivity extends AppCompatActivity 
implements SectionAdapterBase.OnItemClickListener, SideAlphabetBar.OnAlphabetClickListener {
	
	protected RecyclerView recyclerView;
	protected CountryListAdapter adapter;
	protected boolean setPhoneMode = false;
	protected SideAlphabetBar alphabetBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_country_select);
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle("");
		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(R.drawable.toolbar_back);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		recyclerView = (RecyclerView) findViewById(R.id.country_list);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setHasFixedSize(true);
		adapter = new CountryListAdapter(CountrySelectActivity.this);
		// Marks the country currently saved in CallSettings as selected.
		adapter.setSelectedCountry(CallSettings.getInstance().getCountryName());
		adapter.setOnItemClickListener(this);
		recyclerView.setAdapter(adapter);
		
		setPhoneMode = getIntent().getBooleanExtra("set_phone", false);
		
		setupAlphabetBar();
	}
	
	/**
	 * A null or empty key closes the screen without saving anything.
	 */
	@Override
	public void onItemClick(SectionAdapterBase adapter, ItemHolder holder,
			int section, int position) {
		CountryList countries = CountryList.getInstance();
		String countryKey = countries.getCountryAt(section, position);
		if (countryKey != null && countryKey.length() > 0) {
			if (setPhoneMode) {
				CallSettings.getInstance().setPhoneCountry(countryKey).commit();
			} else {
				CallSettings.getInstance().setCountryName(countryKey).commit();
			}
		}
		finish();
	}
	
	/**
	 * The bar gets its letters and click listener only when there is at least one section after
	 * the first.
	 */
	protected void setupAlphabetBar() {
		alphabetBar = (SideAlphabetBar) findViewById(R.id.side_alphabet_bar);
		CountryList countryList = CountryList.getInstance();
		List sections = countryList.getSections();
		List<String> alphabetList = new ArrayList();
		// the first section has no letter in the side bar
		for (int i = 1; i < sections.size(); i++) {
			 alphabetList.add(((CountryList.CountrySection)sections.get(i)).getTitle());
		}
		if (alphabetList.size() > 0) {
			alphabetBar.setAlphabetList(alphabetList);
			alphabetBar.setOnAlphabetClickListener(this);
		}
	}

	@Override
	public void onAlphabetSelected(int index, String key) {
		LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
		layoutManager.scrollToPositionWithOffset(adapter.getSectionPosition(index + 1), 0);
	}
}
