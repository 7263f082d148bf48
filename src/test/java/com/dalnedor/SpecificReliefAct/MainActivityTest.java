package com.dalnedor.SpecificReliefAct;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void chaptersPageListsTheBundledChapters() {
        ListView list = StartApp.page(StartApp.startMain(1), 1).findViewById(R.id.list_View);
        assertEquals(11, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("PART II: Of Specific Relief", ((TextView) row.findViewById(R.id.name1)).getText().toString());
        assertEquals("CHAPTER I", ((TextView) row.findViewById(R.id.name2)).getText().toString());
    }
}
