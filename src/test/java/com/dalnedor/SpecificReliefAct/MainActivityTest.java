/*
 * Robolectric tests of the main screen's pager: the chapter rows, and that each list keeps its row
 * count after paging away and back makes the page views again.
 */
package com.dalnedor.SpecificReliefAct;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void chaptersPageListsTheBundledChapters() {
        ListView list = StartApp.page(StartApp.startMain(1), 1).findViewById(R.id.list_View);
        // There are 11 chapter rows. Row 1 shows the part in name1 and the chapter in name2.
        assertEquals(11, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("PART II: Of Specific Relief", ((TextView) row.findViewById(R.id.name1)).getText().toString());
        assertEquals("CHAPTER I", ((TextView) row.findViewById(R.id.name2)).getText().toString());
    }

    @Test
    public void pagesListEachRowOnceWhenTheirViewsAreMadeAgain() {
        MainActivity main = StartApp.startMain(1);
        ViewPager pager = main.findViewById(R.id.pager);
        // Jumping 3, 0, 3, 1 without animation moves pages 1 and 2 away and back again. Counts of
        // 11 and 51 show the rows were not added a second time when the views were rebuilt.
        for (int page : new int[]{3, 0, 3, 1}) {
            pager.setCurrentItem(page, false);
        }
        assertEquals(11, ((ListView) StartApp.page(main, 1).findViewById(R.id.list_View)).getAdapter().getCount());
        assertEquals(51, ((ListView) StartApp.page(main, 2).findViewById(R.id.list_View)).getAdapter().getCount());

        pager.setCurrentItem(3, false);
        ((EditText) StartApp.page(main, 3).findViewById(R.id.etSearch)).setText("RECEIVER");
        // The search page on the same pager still finds 2 results for "RECEIVER".
        assertEquals(2, ((ListView) StartApp.page(main, 3).findViewById(R.id.list_View_search)).getAdapter().getCount());
    }
}
