/*
 * The start, not a test: brings up the stand-in publisher server, opens the launcher activity
 * under Robolectric (which stands for the phone here), waits for the home screen to load and
 * prints what it shows. Run it as the README says; `mvn test` does not pick it up.
 */
package publisher;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quatavel.thedollarbusiness.android.MainActivity;
import com.quatavel.thedollarbusiness.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		PublisherServer.start();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewGroup strip = activity.findViewById(R.id.layer);
		ViewGroup pages = null;
		for (int wait = 0; wait < 200 && pages == null; wait++) {
			shadowOf(Looper.getMainLooper()).idle();
			ViewGroup scroll = (ViewGroup) strip.getChildAt(0);
			if (scroll.getChildCount() > 0) {
				pages = (ViewGroup) scroll.getChildAt(0);
			} else {
				Thread.sleep(50);
			}
		}
		System.out.println("Home screen of " + activity.getString(R.string.app_name) + ", top stories:");
		for (int i = 0; pages != null && i < pages.getChildCount(); i++) {
			TextView title = (TextView) ((ViewGroup) pages.getChildAt(i)).getChildAt(0);
			System.out.println("  " + (i + 1) + ". " + title.getText());
		}
		if (pages == null) {
			System.out.println("  (none: the server did not answer)");
		}
	}
}
