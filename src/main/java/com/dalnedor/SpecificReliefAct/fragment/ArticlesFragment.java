/*
 * Shows every row of the articles table as a list and opens an article's full text when one is
 * tapped. onCreateView reads each row's title and description. It splits the title at its first
 * dot into a number and a title, and fills three parallel lists that ArticleAdapter reads by
 * position. A tap rebuilds the heading from the same lists and passes it with the description to
 * Article_Content, skipping rows whose heading contains "----".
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalnedor.SpecificReliefAct.AppUtils;
import com.dalnedor.SpecificReliefAct.Article_Content;
import com.dalnedor.SpecificReliefAct.R;
import com.dalnedor.SpecificReliefAct.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class ArticlesFragment extends Fragment{
	
	/**
	 * The three lists are filled together, one entry per row, so one index always refers to the
	 * same article across them.
	 */
	List<String> articleNumbers=new ArrayList<>();
    List<String> articleTitles=new ArrayList<>();
    List<String> articleDescriptions=new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_articles, null);

        //get views
        ListView list_View = rootView.findViewById(R.id.list_View);
        
        //initialize views
        Context context = getActivity().getApplicationContext();
        DatabaseHelper helper = DatabaseHelper.getInstance(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        // With no ORDER BY, rows appear in whatever order SQLite returns them.
        Cursor articlesCursor = db.rawQuery("SELECT article_title, article_description FROM articles", null);
        // Clearing first keeps rows from an earlier onCreateView on this fragment from being
        // listed twice.
        articleNumbers.clear();
        articleTitles.clear();
        articleDescriptions.clear();
        // The do-while reads the current row before testing for another, so the query must return
        // at least one row.
        articlesCursor.moveToFirst();

        do {

            String description = AppUtils.formatText(articlesCursor.getString(1));
            articleDescriptions.add(description);

            String sub = articlesCursor.getString(0);
            // For "12. Definitions" the dot is at index 2, giving number "12" and title "
            // Definitions" with its leading space kept; a title without a dot gets number "" and
            // stays whole.
            String title = sub;String number = null;
            int indexOfDot = -1;
            if(sub!=null){indexOfDot = sub.indexOf(".");}

            if(indexOfDot == -1){
                number = "";
            }else{
                title = sub.substring(indexOfDot+1, sub.length());
                number = sub.substring(0, indexOfDot);
            }
            articleNumbers.add(number);
            articleTitles.add(title);

        }while (articlesCursor.moveToNext());
        articlesCursor.close();

        //bond Adapter
        list_View.setAdapter(new ArticleAdapter(context));

        list_View.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                String content = articleDescriptions.get(position);
                // Rejoining with "." restores the stored title, e.g. "12" + "." + " Definitions";
                // a dotless title comes back with a leading dot.
                String heading = articleNumbers.get(position)+"."+articleTitles.get(position);

                // Rows whose heading contains "----" are not opened when tapped.
                if(!heading.contains("----")){
                    Intent i = new Intent(getActivity(), Article_Content.class);
                    i.putExtra("heading",heading);
                    i.putExtra("content",content);
                    i.putExtra("keyword","comingFromFragmentsChapters");
                    startActivity(i);
                }
            }});

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        settings.getString("showads","yes");

        return rootView;
    }
    
    
    /**
     * Inner class, so it reads the fragment's lists directly instead of keeping its own copy.
     */
    class ArticleAdapter extends BaseAdapter{

        private Context context;

        public ArticleAdapter(Context context) {
            super();
            this.context = context;
        }

        public int getCount() {
            return articleNumbers.size();
        }

        public Object getItem(int position) {
            // Only the number is returned as the item, not the full row.
            return articleNumbers.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * A recycled row view is reused as is, and all three texts are reset for each position so
         * no stale data stays visible.
         */
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.list_item_articles, parent, false);
            }
            TextView art1 = view.findViewById(R.id.art1);
            TextView art2 = view.findViewById(R.id.art2);
            TextView art3 = view.findViewById(R.id.art3);

            art1.setText(articleNumbers.get(position));
            art2.setText(articleTitles.get(position));
            art3.setText(articleDescriptions.get(position));

            return view;
        }

    }
	
}
