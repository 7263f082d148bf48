/*
 * Lists every chapter together with the part it belongs to and opens a chapter when tapped.
 * onCreateView joins the parts and chapters tables and loads one row per chapter into five
 * parallel lists, which ChapterAdapter reads by position. A tap on the row titled "CHAPTER VIII"
 * shows a fixed toast note. Any other row starts Chapter_Content with that row's chapter id in the
 * "chapter" extra.
 */
package com.dalnedor.SpecificReliefAct.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dalnedor.SpecificReliefAct.Chapter_Content;
import com.dalnedor.SpecificReliefAct.R;
import com.dalnedor.SpecificReliefAct.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class ChaptersFragment extends Fragment {

    /**
     * All five lists gain one entry per query row, so one index refers to the same chapter in
     * each.
     */
    List<String> chapterDescriptions=new ArrayList<String>();
    List<String> chapterTitles=new ArrayList<String>();
    List<String> partTitles = new ArrayList<>();
    List<String> chapterIds = new ArrayList<>();
    List<String> partDescriptions = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_chapters, null);

        //get views
        ListView list_View = rootView.findViewById(R.id.list_View);
        TextView tvHeading = rootView.findViewById(R.id.tvHeading);

        //initialize views
        tvHeading.setText("Chapters");


        Context context = getActivity().getApplicationContext();
        DatabaseHelper helper = DatabaseHelper.getInstance(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        // In SQLite a CROSS JOIN with an ON clause behaves as an inner join, so only chapters
        // whose part_id matches a part are listed, and a part appears once for each of its
        // chapters.
        String statement = "SELECT part_title, part_description, chapter_id, chapter_title, chapter_description FROM parts CROSS JOIN chapters ON chapters.part_id = parts.part_id";
        Cursor chapterCursor = db.rawQuery(statement, null);
        // Clearing first keeps rows from an earlier onCreateView on this fragment from being
        // listed twice.
        partTitles.clear();
        partDescriptions.clear();
        chapterIds.clear();
        chapterTitles.clear();
        chapterDescriptions.clear();
        // The do-while reads the current row before testing for another, so the join must return
        // at least one row.
        chapterCursor.moveToFirst();
        do {
            partTitles.add(chapterCursor.getString(0));
            partDescriptions.add(chapterCursor.getString(1));
            chapterIds.add(chapterCursor.getString(2));
            chapterTitles.add(chapterCursor.getString(3));
            chapterDescriptions.add(chapterCursor.getString(4));
        }while (chapterCursor.moveToNext());
        chapterCursor.close();

        //bond Adapter
        list_View.setAdapter(new ChapterAdapter(context));

        list_View.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                Log.e("err","Chapter is : "+chapterIds.get(position)+"and sub is "+chapterTitles.get(position));
                // The title is trimmed so surrounding spaces in the stored value still match.
                if(chapterTitles.get(position).trim().equals("CHAPTER VIII")){
                    // Any exception while showing the toast is printed and swallowed, so the tap
                    // does nothing further.
                    try {
                        Toast.makeText(getActivity().getApplicationContext(), "Articles 45-51\n[Omitted by the Federal Laws (Revision and Declaration) Ordinance XXVII of 1981]", Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else {
                    Intent i = new Intent(getActivity(), Chapter_Content.class);
                    // The id is passed as the string read from the cursor, not as a number.
                    i.putExtra("chapter", chapterIds.get(position));
                    startActivity(i);
                }

            }});

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        settings.getString("showads","yes");

        return rootView;
    }

    class ChapterAdapter extends BaseAdapter{

        private Context context;

        public ChapterAdapter(Context context) {
            super();
            this.context = context;
        }

        public int getCount() {
            // Counting any of the five lists gives the same size because they are filled together.
            return chapterDescriptions.size();
        }

        public Object getItem(int position) {
            // Only the chapter description is returned as the item.
            return chapterDescriptions.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.list_item_chapters, parent, false);
            }
            TextView name1 = view.findViewById(R.id.name1);
            TextView name2 = view.findViewById(R.id.name2);
            TextView name3 = view.findViewById(R.id.name3);

            // Part title and description are joined as "title: description"; rows of the same part
            // repeat this line.
            name1.setText(partTitles.get(position)+": "+partDescriptions.get(position));
            name2.setText(chapterTitles.get(position));
            // Every text is reset for each position, so a recycled row view shows no stale data.
            name3.setText(chapterDescriptions.get(position));

            return view;
        }

    }

}
