/*
 * Runs a four-page swipe screen (symptoms, diagnosis, treatment, data) whose pages stay in step
 * with action bar tabs. Fragment callbacks carry data between pages. The OK callback loads
 * diseases into the diagnosis page and moves there. A disease click feeds the treatment and data
 * pages and may jump to treatment. The adapter records each page fragment when it is created or
 * restored, and the callbacks rely on those fields. The options menu opens WebViewActivity on a
 * static page, and back steps one page to the left.
 */
package de.hx.ebmapp;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import de.hx.ebmapp.fragments.DiseasesFragment;
import de.hx.ebmapp.fragments.EvidenzDataFragment;
import de.hx.ebmapp.fragments.MainFragment;
import de.hx.ebmapp.fragments.TherapyFragment;
import de.hx.ebmapp.models.TreatmentModel;

import java.util.HashMap;
import java.util.List;

public class ViewPagerActivity extends Activity implements ActionBar.TabListener, MainFragment.OnOkClickListener, DiseasesFragment.OnDisFragmentActionListener {


	/**
	 * Builds the pages and fills the disFragment, therapyFragment and dataFragment fields that the
	 * listener callbacks use.
	 */
	SectionsPagerAdapter mSectionsPagerAdapter;

	ViewPager mViewPager;
	DiseasesFragment disFragment;
	EvidenzDataFragment dataFragment;
	TherapyFragment therapyFragment;

	/**
	 * The pager listener and the tab listener each move the other, so swiping selects the matching
	 * tab and tapping a tab turns to its page.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_pager);

		final ActionBar actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.setIcon(R.drawable.logo);
		mSectionsPagerAdapter = new SectionsPagerAdapter(getFragmentManager());
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mSectionsPagerAdapter);
		// With four pages, a limit of three keeps every page alive from any position, so the
		// recorded fragment fields keep pointing at live instances.
		mViewPager.setOffscreenPageLimit(3);
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				actionBar.setSelectedNavigationItem(position);
			}
		});

		for (int i = 0; i < mSectionsPagerAdapter.getCount(); i++) {
			// Tabs are added in adapter order, so a tab's position equals its page index.
			actionBar.addTab(actionBar.newTab().setText(mSectionsPagerAdapter.getPageTitle(i)).setTabListener(this));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// All three menu entries share this intent, with Static set to true; the Page extra picks
		// the asset that WebViewActivity loads.
		Intent webViewIntent = new Intent(this, WebViewActivity.class);
		webViewIntent.putExtra("Static", true);
		if (id == R.id.action_agb) {
			webViewIntent.putExtra("Page", "AGB");
			startActivity(webViewIntent);
			return true;
		} else if (id == R.id.action_imprint) {
			webViewIntent.putExtra("Page", "Imprint");
			startActivity(webViewIntent);
			return true;
		} else if (id == R.id.action_about_us) {
			webViewIntent.putExtra("Page", "AboutUs");
			startActivity(webViewIntent);
			return true;
		}
		// Items other than the three known ones fall back to the default handling.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
		mViewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
	}

	/**
	 * disFragment must already be set by the adapter. shouldJump is false here, so the automatic
	 * first-item click after loading stays on the diagnosis page instead of jumping to treatment.
	 */
	@Override
	public void onOkClick(int symptomID, int sex, String age, HashMap<String, Boolean> symptoms) {
		disFragment.initDiseasesList(symptomID, sex, age, symptoms);
		disFragment.shouldJump = false;
		mViewPager.setCurrentItem(1);
	}

	/**
	 * The null checks cover pages whose fragments have not been created yet.
	 */
	@Override
	public void onMainSymptomClick() {
		if(disFragment != null) {
			disFragment.clearData();
		}
		if(therapyFragment != null) {
			therapyFragment.clearData();
		}
	}

	public class SectionsPagerAdapter extends FragmentPagerAdapter {


		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Called only when the fragment manager holds no fragment for the page; positions outside
		 * 0 to 3 return null.
		 */
		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;

			switch (position) {
				case 0:
					fragment = new MainFragment();
					break;
				case 1:
					disFragment = new DiseasesFragment();
					fragment = disFragment;
					break;
				case 2:
					therapyFragment = new TherapyFragment();
					fragment = therapyFragment;
					break;
				case 3:
					dataFragment = new EvidenzDataFragment();
					fragment = dataFragment;
					break;
			}
			return fragment;
		}

		/**
		 * Fragments that the fragment manager restores, after a rotation for example, do not pass
		 * through getItem, so the fields are set here for every page as well.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Object fragment = super.instantiateItem(container, position);
			switch (position) {
				case 1:
					disFragment = (DiseasesFragment) fragment;
					break;
				case 2:
					therapyFragment = (TherapyFragment) fragment;
					break;
				case 3:
					dataFragment = (EvidenzDataFragment) fragment;
					break;
			}
			return fragment;
		}

		/**
		 * Must match the cases in getItem, instantiateItem, getPageTitle and onBackPressed.
		 */
		@Override
		public int getCount() {
			return 4;
		}

		/**
		 * Nothing is removed for positions 0 to 3, so the page fragments stay in the manager; only
		 * a position at or beyond the count is removed.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if(position >= getCount()) {
				android.support.v4.app.FragmentManager manager = ((android.support.v4.app.Fragment) object).getFragmentManager();
				android.support.v4.app.FragmentTransaction trans = manager.beginTransaction();
				trans.remove((android.support.v4.app.Fragment) object);
				trans.commit();
			}
		}

		@Override
		public CharSequence getPageTitle(int position) {
			switch (position) {
				case 0:
					return getString(R.string.symptoms);
				case 1:
					return getString(R.string.diagnosis);
				case 2:
					return getString(R.string.treatment);
				case 3:
					return getString(R.string.data);
			}
			// Returns null for any position outside 0 to 3.
			return null;
		}
	}

	/**
	 * Needs therapyFragment and dataFragment set. The treatment page is shown only when the
	 * diseases page passes true, which happens for user clicks after the first automatic one.
	 */
	@Override
	public void onDisItemClick(List<TreatmentModel> treatmentList, String diseaseName, String diseaseCode, boolean shouldJumpToTreatment) {
		therapyFragment.initTreatment(treatmentList, diseaseName, diseaseCode);
		dataFragment.initData(diseaseCode);
		if(shouldJumpToTreatment) {
			mViewPager.setCurrentItem(2);
		}
	}

	@Override
	public void onBackPressed() {
		// For example, back on page 3 goes to page 2; only page 0 leaves through the default back
		// handling.
		switch (mViewPager.getCurrentItem()){
			case 0:
				super.onBackPressed();
				break;
			case 1:
				mViewPager.setCurrentItem(0);
				break;
			case 2:
				mViewPager.setCurrentItem(1);
				break;
			case 3:
				mViewPager.setCurrentItem(2);
				break;

		}
	}
}
