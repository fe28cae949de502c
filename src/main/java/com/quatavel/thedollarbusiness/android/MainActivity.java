package com.quatavel.thedollarbusiness.android;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.quatavel.thedollarbusiness.android.database.DatabaseHelper;
import com.quatavel.thedollarbusiness.android.utils.Constants;

/**
 * The launcher: shows the home screen, and its menu reaches eDaily, the notification settings and,
 * for a subscriber, the print magazine address and the profile.
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		if (savedInstanceState == null) {
			showFragment(new HomeFragment());
		}
	}

	private void showFragment(Fragment fragment) {
		getFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}

	/**
	 * Print magazine and edit profile read the stored user, so only a subscriber sees them. A new
	 * helper is opened each time because other screens close the shared database handle.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean subscribed = new DatabaseHelper(getApplicationContext()).isUserSubscribed();
		menu.findItem(R.id.menu_item_print_magazine).setVisible(subscribed);
		menu.findItem(R.id.menu_item_edit_profile).setVisible(subscribed);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_item_home:
			showFragment(new HomeFragment());
			break;
		case R.id.menu_item_edaily:
			WebViewFragment.url = Constants.EDAILY_URL;
			showFragment(new WebViewFragment());
			break;
		case R.id.menu_item_manage_notifications:
			startActivity(new Intent(this, ManageNotificationsActivity.class));
			break;
		case R.id.menu_item_print_magazine:
			showFragment(new PrintMagazineFragment());
			break;
		case R.id.menu_item_edit_profile:
			Intent intent = new Intent(this, PersonalParticularsActivity.class);
			intent.putExtra("caller", "edit_profile");
			startActivity(intent);
			break;
		}
		return true;
	}
}
