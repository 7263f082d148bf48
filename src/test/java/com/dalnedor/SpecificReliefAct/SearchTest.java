/*
 * Robolectric tests of the search page, the main screen's fourth page. Typing updates a heading
 * with the match count and the result list. The keyboard is shown on arrival and Enter also
 * searches. An opened result shows the searched text in red bold.
 */
package com.dalnedor.SpecificReliefAct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /* The Search page's views */
    private static class SearchFragmentView {
        final TextView heading;
        final EditText input;
        final ListView results;

        SearchFragmentView(MainActivity main) {
            View page = StartApp.page(main, 3);
            heading = page.findViewById(R.id.tvHeading);
            input = page.findViewById(R.id.etSearch);
            results = page.findViewById(R.id.list_View_search);
        }
    }

    @Test
    public void searchListsMatchesAndOpensTheArticleWithTheWordHighlighted() {
        MainActivity main = StartApp.startMain(3);
        SearchFragmentView search = new SearchFragmentView(main);
        InputMethodManager keyboard = (InputMethodManager) main.getSystemService(MainActivity.INPUT_METHOD_SERVICE);
        assertTrue(shadowOf(keyboard).isSoftInputVisible());

        search.input.setText("RECEIVER");
        // "RECEIVER" must give 2 results. The query is then typed in lower case before result 1 is
        // opened, and the highlight is checked at the first lower-case occurrence.
        assertEquals("Search (2 results found)", search.heading.getText().toString());
        assertEquals(2, search.results.getAdapter().getCount());

        search.input.setText("receiver");
        shadowOf(search.results).performItemClick(1);
        Article_Content article = StartApp.openStarted(main, Article_Content.class);
        TextView heading = article.findViewById(R.id.tvHeading);
        Spanned content = (Spanned) ((TextView) article.findViewById(R.id.tvContent)).getText();
        assertEquals("CHAPTER VII: Of the Appointment of Receivers", heading.getText().toString());
        int at = content.toString().indexOf("receiver");
        // The first matched character must carry both a red colour span and a bold style span.
        ForegroundColorSpan[] colours = content.getSpans(at, at + 1, ForegroundColorSpan.class);
        StyleSpan[] styles = content.getSpans(at, at + 1, StyleSpan.class);
        assertEquals(Color.RED, colours[0].getForegroundColor());
        assertEquals(Typeface.BOLD, styles[0].getStyle());
    }

    @Test
    public void aWordWithABracketIsHighlightedAsTyped() {
        MainActivity main = StartApp.startMain(3);
        SearchFragmentView search = new SearchFragmentView(main);
        // A bracket is special in regular expressions; the red span must cover exactly the two
        // typed characters "(a".
        search.input.setText("(a");
        shadowOf(search.results).performItemClick(0);
        Spanned content = (Spanned) ((TextView) StartApp.openStarted(main, Article_Content.class).findViewById(R.id.tvContent)).getText();
        ForegroundColorSpan red = content.getSpans(0, content.length(), ForegroundColorSpan.class)[0];
        assertEquals("(a", content.subSequence(content.getSpanStart(red), content.getSpanEnd(red)).toString());
    }

    @Test
    public void searchKeepsItsListForAnEmptyFieldAndCountsNoMatch() {
        SearchFragmentView search = new SearchFragmentView(StartApp.startMain(3));
        search.input.setText("injunction");
        int found = search.results.getAdapter().getCount();
        // Clearing the field keeps the previous results and count instead of listing all or none.
        // "zebra" then reports 0.
        search.input.setText("");
        assertEquals(found, search.results.getAdapter().getCount());
        assertEquals("Search (" + found + " results found)", search.heading.getText().toString());

        search.input.setText("zebra");
        assertEquals("Search (0 results found)", search.heading.getText().toString());
    }

    @Test
    public void enterSearchesToo() {
        SearchFragmentView search = new SearchFragmentView(StartApp.startMain(3));
        // The text is appended, and the heading is cleared afterwards, so any heading set after
        // Enter comes from the key handling. Idling the main looper runs the work it posts.
        search.input.getText().append("trade-mark");
        search.heading.setText("");
        search.input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        ShadowLooper.idleMainLooper();
        assertEquals("Search (1 results found)", search.heading.getText().toString());
    }
}
