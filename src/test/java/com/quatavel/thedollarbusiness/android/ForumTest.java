/*
 * Drives the forum from the home screen's ask link, through the list of answered questions, to the
 * ask form, and checks each submitted question against the test server's questions list. The list
 * fills after the screen opens, so the test waits for its adapter before counting three answers.
 * The submit button is tried twice: empty, which only shows a toast and keeps the form open, and
 * with text, which sends the question and closes the screen.
 */
package com.quatavel.thedollarbusiness.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The forum's answered questions, and asking one. */
public class ForumTest extends AppTestCase {

	@Test
	public void forumListsAnswersAndTakesATypedQuestion() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.textViewAskAQuestion).performClick();
		TDBForumActivity forum = follow(main, TDBForumActivity.class);
		ListView questions = (ListView) forum.findViewById(R.id.listViewQuestions);
		waitUntil(() -> questions.getAdapter() != null);
		assertEquals(3, questions.getAdapter().getCount());
		// Row 1 is built fresh with no convert view; its answer text carries the TDB Response
		// prefix.
		TextView answer = questions.getAdapter().getView(1, null, questions).findViewById(R.id.textViewAnswer);
		assertEquals("TDB Response: A refund of customs and excise duty paid on inputs of exported goods.",
				answer.getText().toString());

		// The action bar builds its menu, with the blinking action view, on the next frame.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		forum.getWindow().getDecorView().findViewById(R.id.menu_item_ask_a_question).performClick();
		AskAQuestionActivity ask = follow(forum, AskAQuestionActivity.class);
		// The size is read before submitting, so the check after it counts exactly one new
		// question, whatever the server held before.
		int asked = server.questions.size();

		ask.findViewById(R.id.buttonSubmitQuestion).performClick();
		assertEquals("Please enter your question.", ShadowToast.getTextOfLatestToast());
		// An empty question is refused on the screen itself and the form stays open.
		assertFalse(ask.isFinishing());

		((EditText) ask.findViewById(R.id.editTextQuestion)).setText("Is there a duty on exported software?");
		ask.findViewById(R.id.buttonSubmitQuestion).performClick();
		// The wait ends once the form finishes; the toast and the server's count are checked only
		// after that.
		waitUntil(ask::isFinishing);
		assertEquals("Thank you! Your question has been sent.", ShadowToast.getTextOfLatestToast());
		assertEquals(asked + 1, server.questions.size());
		assertTrue(server.questions.contains("Is there a duty on exported software?"));
	}
}
