/*
 * Checks the notifications and blogs screens reached from the home strip. For notifications, a
 * category dialog must be submitted with at least one category ticked before the list opens. The
 * list groups items under category headers, and a tapped item opens the full story. For blogs,
 * posts are grouped by author, a menu filter narrows them to one author, and the pager then holds
 * only that author's posts. On both screens search matches titles regardless of case. A home
 * response without blogs gives a toast instead of a screen.
 */
package com.quatavel.thedollarbusiness.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quatavel.thedollarbusiness.android.headerlistview.Item;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Notifications and circulars by category, blogs by author, and their search. */
public class NotificationsTest extends AppTestCase {

	/** Opens the category dialog and unticks the rows at the given positions before Submit. */
	private MainActivity submitCategories(int... untick) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		HomeTest.homeStrip(main);
		main.findViewById(R.id.textViewNotifications).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView rows = (ListView) dialog.findViewById(R.id.listView1);
		// The four category rows fill in after the dialog opens, so the clicks wait until all of
		// them are there.
		waitUntil(() -> rows.getChildCount() == 4);
		for (int row : untick) {
			rows.getChildAt(row).findViewById(R.id.checkBox1).performClick();
		}
		dialog.findViewById(R.id.button_submit).performClick();
		return main;
	}

	/** The texts of the list's rows: headers' names and items' titles. */
	static String rows(ListView list) {
		StringBuilder texts = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each adapter entry is an Item that builds its own row view. Header rows and story
			// rows carry different text ids, so each row contributes whichever of the three it
			// has, each followed by '|'.
			View row = ((Item) list.getAdapter().getItem(i)).getView(LayoutInflater.from(list.getContext()), null);
			for (int id : new int[] { R.id.separator, R.id.list_content1, R.id.textViewTitle }) {
				if (row.findViewById(id) != null) {
					texts.append(((TextView) row.findViewById(id)).getText()).append('|');
				}
			}
		}
		return texts.toString();
	}

	@Test
	public void tickedCategoriesAreListedUnderTheirHeadersAndSearchable() {
		// Two of the four categories stay ticked, so two headers come back, each with its
		// circulars.
		MainActivity main = submitCategories(1, 2);
		// The list screen is started only after the server answers, so the test waits for the
		// started activity before following it.
		waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);

		NotificationsActivity notifications = followTurned(main, NotificationsActivity.class);
		ListView list = (ListView) notifications.findViewById(R.id.listViewNotifications);
		assertEquals("CBEC|Customs duty rates on capital goods revised|Single window clearance extended to air cargo|"
				+ "Moc, GoI|New trade facilitation cells in states|", rows(list));

		((EditText) notifications.findViewById(R.id.editTextSearch)).setText("WINDOW");
		// Search keeps only titles that match, ignoring case, and drops the headers left with
		// nothing under them.
		assertEquals("Single window clearance extended to air cargo|", rows(list));
		// Position 0 of the filtered list is the one match. The intent carries its index into
		// FullStoryActivity.fullStories, where it is story 302.
		list.performItemClick(null, 0, 0);
		Intent story = shadowOf(notifications).getNextStartedActivity();
		assertEquals("Notifications", story.getStringExtra("caller"));
		assertEquals("302", FullStoryActivity.fullStories.get(story.getIntExtra("item_position", -1)).getId());

		((EditText) notifications.findViewById(R.id.editTextSearch)).setText("");
		// Clearing the search brings back two headers and three items: five rows.
		assertEquals(5, list.getAdapter().getCount());
	}

	@Test
	public void nothingTickedSendsNoRequest() throws Exception {
		// With every category unticked, the pause leaves time for any request before the check
		// that no activity was started.
		MainActivity main = submitCategories(0, 1, 2, 3);
		Thread.sleep(300);
		waitUntil(() -> true);
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void blogsAreListedByAuthorAndFilteredByAuthorOrSearch() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		HomeTest.homeStrip(main);
		main.findViewById(R.id.textViewBlogs).performClick();

		NotificationsActivity blogs = follow(main, NotificationsActivity.class);
		ListView list = (ListView) blogs.findViewById(R.id.listViewNotifications);
		// Blogs show the filter button.
		assertEquals(View.VISIBLE, blogs.findViewById(R.id.imageButtonFilter).getVisibility());
		assertEquals("Oliver James Hart|Why trade finance still runs on paper|Reading the monsoon in commodity prices|"
				+ "Rahul S Mehta|Five mistakes first-time exporters make|Letters of credit, plainly explained|"
				+ "Expert Views|Free trade agreements: who gains|", rows(list));

		// menuFilterManish leaves only the posts under Rahul S Mehta, and the list view is looked
		// up again before reading it.
		shadowOf(blogs).clickMenuItem(R.id.menuFilterManish);
		list = (ListView) blogs.findViewById(R.id.listViewNotifications);
		assertEquals("Rahul S Mehta|Five mistakes first-time exporters make|Letters of credit, plainly explained|",
				rows(list));

		((EditText) blogs.findViewById(R.id.editTextSearch)).setText("letters");
		assertEquals("Letters of credit, plainly explained|", rows(list));
		// Position 0 is the one post left after the author filter and the search.
		list.performItemClick(null, 0, 0);
		assertEquals("Blogs", shadowOf(blogs).peekNextStartedActivity().getStringExtra("caller"));
		// The pager holds the author's two posts, with the tapped one on screen.
		ViewPager pager = (ViewPager) follow(blogs, FullStoryActivity.class).findViewById(R.id.pager_full_stories);
		assertEquals(2, pager.getAdapter().getCount());
		// The tapped post was the second of that author's two, so the pager opens at index 1 and
		// its counter reads 2/2.
		assertEquals(1, pager.getCurrentItem());
		HomeTest.pageShowing(pager, "2/2");
		assertEquals("204", FullStoryActivity.fullStories.get(1).getId());

		shadowOf(blogs).clickMenuItem(R.id.menuFilterAll);
		// All brings back the three author headers and their five posts: eight rows.
		assertEquals(8, ((ListView) blogs.findViewById(R.id.listViewNotifications)).getAdapter().getCount());
	}

	@Test
	public void homeWithoutBlogsSaysSo() {
		// A home response with one top story and an empty magazine list, and no blogs key at all.
		Intent intent = new Intent(Intent.ACTION_MAIN).putExtra(HomeFragment.WEB_RESPONSE,
				"{\"latest_news\":{\"top_news\":[{\"id\":\"1\",\"post_title\":\"Only story\"}],\"magazine\":[]}}");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		assertEquals("Only story", HomeTest.title((ViewGroup) HomeTest.homeStrip(main).getChildAt(0)));

		main.findViewById(R.id.textViewBlogs).performClick();
		// With no blogs, the tap shows a toast and starts no activity.
		assertEquals("Currently no Blogs.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
