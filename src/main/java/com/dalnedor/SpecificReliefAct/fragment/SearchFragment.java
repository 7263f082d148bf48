/*
 * Searches the act's articles in memory and lists the matches. onCreateView joins articles to
 * their chapters and parts once, filling four parallel lists that share one index per article.
 * filterArticles runs on each text change and on Enter, copying every article whose text contains
 * the query, ignoring case, into four parallel match lists. SearchAdapter renders those match
 * lists, and a tapped row opens Article_Content with the article text, its chapter heading and the
 * query.
 */
package com.dalnedor.SpecificReliefAct.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dalnedor.SpecificReliefAct.AppUtils;
import com.dalnedor.SpecificReliefAct.Article_Content;
import com.dalnedor.SpecificReliefAct.R;
import com.dalnedor.SpecificReliefAct.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends Fragment {
    SearchAdapter resultAdapter;
    ListView resultList;
    EditText searchInput;
    TextView headingView;

    /**
     * Parallel lists: index i in each refers to the same article row, filled once in onCreateView.
     */
    List<String> partEntries = new ArrayList<>();
    List<String> chapterEntries = new ArrayList<>();
    List<String> articleTitles = new ArrayList<>();
    List<String> articleBodies = new ArrayList<>();

    /**
     * Parallel results rebuilt by filterArticles and read by SearchAdapter; they must stay the
     * same length.
     */
    List<String> matchedTitles = new ArrayList<>();
    List<String> matchedBodies = new ArrayList<>();
    List<String> matchedParts = new ArrayList<>();
    List<String> matchedChapters = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View searchView = inflater.inflate(R.layout.fragment_search, null);

        resultList = searchView.findViewById(R.id.list_View_search);
        headingView = searchView.findViewById(R.id.tvHeading);
        searchInput = searchView.findViewById(R.id.etSearch);

        headingView.setText("Search");

        resultAdapter = new SearchAdapter(getActivity());
        resultList.setAdapter(resultAdapter);

        // Enter is handled on key down only and consumed; the text watcher below already filters
        // on every edit.
        searchInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    filterArticles();
                    return true;
                }
                return false;
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filterArticles();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        searchInput.requestFocus();

        Cursor cursor;
        SQLiteDatabase db = DatabaseHelper.getInstance(getActivity().getApplicationContext()).getReadableDatabase();
        // Each article row carries its chapter's and part's titles and descriptions through the
        // chapter_id and part_id links.
        String codeQuery = "SELECT p.part_title, p.part_description, c.chapter_title, c.chapter_description, a.article_title, a.article_description FROM articles a CROSS JOIN " +
                "chapters c ON c.chapter_id = a.chapter_id CROSS JOIN parts p ON p.part_id  = c.part_id";
        cursor = db.rawQuery(codeQuery, null);
        partEntries.clear();
        chapterEntries.clear();
        articleTitles.clear();
        articleBodies.clear();

        cursor.moveToFirst();
        do {
            // A null column or the stored text "null" becomes "", so a part titled "Part II" with
            // no description gives "Part II: ".
            String partDesc = cursor.getString(1) != null && !cursor.getString(1).equals("null") ? cursor.getString(1) : "";
            String chapterDesc = cursor.getString(3) != null && !cursor.getString(3).equals("null") ? cursor.getString(3) : "";
            partEntries.add(cursor.getString(0) + ": " + partDesc);
            chapterEntries.add(cursor.getString(2) + ": " + chapterDesc);
            articleTitles.add(cursor.getString(4));
            // Bodies are run through AppUtils.cleanText before storage, so searches match the
            // cleaned text, not the raw column.
            articleBodies.add(AppUtils.cleanText(cursor.getString(5)));
        } while (cursor.moveToNext());
        cursor.close();
        return searchView;
    }

    /**
     * Reads the current input on every call, so rapid typing repeats the full scan over all
     * articles each time.
     */
    public void filterArticles() {
        String query = searchInput.getText().toString();
        // An empty query returns early, leaving the previous matches and heading shown.
        if (!query.equals("") && !query.isEmpty() && !query.equals(null)) {
            Boolean result = false;
            matchedTitles.clear();
            matchedBodies.clear();
            matchedParts.clear();
            matchedChapters.clear();

            for (int i = 0; i < articleBodies.size(); i++) {
                // Matches if the query, lowercased, is a substring of the body, title, part entry
                // or chapter entry; for example "contract" matches a body containing "Contracts".
                if ((articleBodies.get(i) != null && articleBodies.get(i).toLowerCase().contains(query.toLowerCase()))
                        || (articleTitles.get(i) != null && articleTitles.get(i).toLowerCase().contains(query.toLowerCase()))
                        || (partEntries.get(i) != null && partEntries.get(i).toLowerCase().contains(query.toLowerCase()))
                        || (chapterEntries.get(i) != null && chapterEntries.get(i).toLowerCase().contains(query.toLowerCase()))) {
                    matchedTitles.add(articleTitles.get(i));
                    matchedBodies.add(articleBodies.get(i));
                    matchedParts.add(partEntries.get(i));
                    matchedChapters.add(chapterEntries.get(i));
                    result = true;
                }
            }
            // When nothing matches, the match lists were already cleared above, so notifying the
            // adapter empties the list.
            if (result) {
                headingView.setText("Search (" + matchedBodies.size() + " results found)");
                resultAdapter.notifyDataSetChanged();

                // The listener is replaced on every filter with results; it reads the match lists
                // at tap time, so positions follow the latest results.
                resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                        try {
                            // The title and body are sent as one text separated by a blank line;
                            // the chapter entry becomes the heading, and the current query is
                            // passed as the keyword.
                            String content = matchedTitles.get(position) + "\n\n" + matchedBodies.get(position);
                            String heading = matchedChapters.get(position);
                            Intent articleIntent = new Intent(getActivity(), Article_Content.class);
                            articleIntent.putExtra("heading", heading);
                            articleIntent.putExtra("content", content);
                            articleIntent.putExtra("keyword", searchInput.getText().toString());
                            startActivity(articleIntent);
                        } catch (Exception e) {
                            Log.e("err",e.toString());
                            Toast.makeText(getActivity().getApplicationContext(), "Whoops :/ Something's not right", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } else {
                headingView.setText("Search (0 results found)");
                resultAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Reads the outer fragment's match lists directly, so notifyDataSetChanged must follow any
     * change to them.
     */
    class SearchAdapter extends BaseAdapter {
        private Context context;

        public SearchAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // The row count follows the bodies list; the other three match lists are assumed to be
            // the same length.
            return matchedBodies.size();
        }

        @Override
        public Object getItem(int position) {
            return matchedBodies.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled; the layout is inflated only when no old row is offered.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.list_item_search, parent, false);
            }

            TextView part = convertView.findViewById(R.id.art2_search);
            TextView chapter = convertView.findViewById(R.id.art3_search);
            TextView title = convertView.findViewById(R.id.art4_search);
            TextView body = convertView.findViewById(R.id.art5_search);

            String artPart = matchedParts.get(position);
            String artChapter = matchedChapters.get(position);
            String artBody = matchedBodies.get(position);
            String artTitle = matchedTitles.get(position);

            // Visibility is reset first because a recycled row may have had fields hidden for an
            // earlier item.
            part.setVisibility(View.VISIBLE);
            chapter.setVisibility(View.VISIBLE);
            title.setVisibility(View.VISIBLE);
            body.setVisibility(View.VISIBLE);

            if (artPart != null && !artPart.isEmpty())
                part.setText(artPart);
            else part.setVisibility(View.GONE);

            if (artChapter != null && !artChapter.isEmpty())
                chapter.setText(artChapter);
            else chapter.setVisibility(View.GONE);

            if (artTitle != null && !artTitle.isEmpty())
                title.setText(artTitle);
            else title.setVisibility(View.GONE);

            if (artBody != null && !artBody.isEmpty())
                body.setText(artBody);
            else body.setVisibility(View.GONE);

            return convertView;
        }
    }

    /**
     * Asks for the soft keyboard each time the fragment resumes, after onCreateView has requested
     * focus on the input.
     */
    @Override
    public void onResume() {
        super.onResume();
        InputMethodManager keyboard = (InputMethodManager)
                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(searchInput, 0);
    }
}
