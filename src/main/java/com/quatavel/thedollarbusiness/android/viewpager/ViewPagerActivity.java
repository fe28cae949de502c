package com.quatavel.thedollarbusiness.android.viewpager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;

import com.quatavel.thedollarbusiness.android.MagazineArchivesAdapter;
import com.quatavel.thedollarbusiness.android.R;
import com.quatavel.thedollarbusiness.android.textview.MyRegularTextView;

/**
 * Shows the pages of one magazine issue in a swipeable pager. A thumbnail grid over the pager is
 * toggled from the action bar.
 */
public class ViewPagerActivity extends FragmentActivity {

	/** The pager widget, which handles animation and allows swiping horizontally
	 * to access previous and next magazine pages.
	 */
	private ViewPager mViewPager;
	
	private GridView mMagazineThumbnailsGridView;
	private String mTotalPagesCountString;
	private MyRegularTextView mPageCountTextView;
	private String mFolderName;
	private String mSelectedIssueMonth;
	
	private Menu mMenu;
	
	Animation mViewInAnimation;
	Animation mViewOutAnimation;
	
	private boolean isThumbnailShown;
	
	// Magazine page URLs
	public static String[] IMAGES;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_pager);
		
		// Without extras, the issue month and folder name stay null. Both are still passed on to
		// the action bar title and to the adapters.
		Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			mSelectedIssueMonth = bundle.getString("issue_month"); // passed from the archives
			mFolderName = bundle.getString("folder_name");
		}
		// IMAGES must be set before this activity starts. Its length is the total in the page
		// counter; 24 URLs give "/24".
		mTotalPagesCountString = String.valueOf(IMAGES.length);
		
		mPageCountTextView = (MyRegularTextView) findViewById(R.id.textViewMagazinePageCount);
		mMagazineThumbnailsGridView = (GridView) findViewById(R.id.gridViewMagazineThumbnails);
		// The grid starts hidden, matching isThumbnailShown's initial false.
		mMagazineThumbnailsGridView.setVisibility(View.GONE);

		mViewInAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_top);
		mViewOutAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom);
		
		MagazineArchivesAdapter adapter = new MagazineArchivesAdapter(getApplicationContext(), IMAGES,
				mFolderName);
		mMagazineThumbnailsGridView.setAdapter(adapter);
		
		getActionBar().setTitle(mSelectedIssueMonth);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		// fragment handler
		PagerAdapter pagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());

		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(pagerAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				mPageCountTextView.setText((position + 1) + "/" + mTotalPagesCountString);
			}
		});
		// The first page's counter, also for a pager the system builds anew, whose fragments come
		// back without getItem; restoring another page calls onPageSelected.
		mPageCountTextView.setText((mViewPager.getCurrentItem() + 1) + "/" + mTotalPagesCountString);
		
		mMagazineThumbnailsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mViewPager.setCurrentItem(position);
				mMagazineThumbnailsGridView.setVisibility(View.GONE); // grid hide
				isThumbnailShown = false;
				// Uses the menu kept by onCreateOptionsMenu, so a grid tap assumes the menu
				// already exists.
				mMenu.findItem(R.id.menu_item_see_all_magazine_thumbnails).setTitle("See All");
			}
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.see_all_magazine_thumbnail_menu, menu);
		mMenu = menu;
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// app icon in the action bar was clicked
			finish();
			break;
		case R.id.menu_item_see_all_magazine_thumbnails:
			// The grid visibility, the flag and the item title change together, so the next tap
			// undoes this one.
			if(isThumbnailShown) {
				mMagazineThumbnailsGridView.setVisibility(View.GONE);
				isThumbnailShown = false;
				item.setTitle("See All");
			}
			else {
				mMagazineThumbnailsGridView.setVisibility(View.VISIBLE);
				isThumbnailShown = true;
				item.setTitle("Close");
			}

			break;
		}
		return true;
	}

	/**
	 * This adapter is responsible for providing views representing pages in a ViewPager
	 */
	private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

		public ScreenSlidePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/*
		 * This method will be invoked when a page is requested to create
		 */
		@Override
		public Fragment getItem(int position) {
			// This sets the counter for the first page shown, when the pager is built; item 0 of
			// 12 gives "1/12". The page-change listener sets it for each page shown after that.
			String mCurrentPageNumber = String.valueOf(mViewPager.getCurrentItem()+1);
			mPageCountTextView.setText(mCurrentPageNumber+"/"+mTotalPagesCountString);

			// Each page gets its URL path and the folder where its cached file lives.
			return new ViewPagerFragment(IMAGES[position], mFolderName);
			
		}

		@Override
		public int getCount() {
			return IMAGES.length;
		}
	}

}
