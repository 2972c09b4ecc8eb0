package widget;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;

import app.search.CursorAdapter;

/**
 * Suggestions for a search view, read from the suggestion provider that its searchable names.
 */
public class SuggestionsAdapter extends CursorAdapter {
    public final Context mContext;
    public final View mSearchView;
    public final SearchableInfo mSearchable;

    public SuggestionsAdapter(Context context, View searchView, SearchableInfo searchable) {
        mContext = context;
        mSearchView = searchView;
        mSearchable = searchable;
    }

    /**
     * Queries content://authority[/suggestPath]/search_suggest_query. The query goes in as the
     * selection argument when the searchable has a selection, else as the last path segment, and
     * a positive limit as the "limit" parameter. No searchable or authority gives null.
     */
    public Cursor getSearchManagerSuggestions(SearchableInfo searchable, String query, int limit) {
        if (searchable == null || searchable.getSuggestAuthority() == null) {
            return null;
        }
        Uri.Builder uri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(searchable.getSuggestAuthority());
        if (searchable.getSuggestPath() != null) {
            uri.appendEncodedPath(searchable.getSuggestPath());
        }
        uri.appendPath(SearchManager.SUGGEST_URI_PATH_QUERY);
        String selection = searchable.getSuggestSelection();
        String[] selectionArgs = null;
        if (selection != null) {
            selectionArgs = new String[]{query};
        } else {
            uri.appendPath(query);
        }
        if (limit > 0) {
            uri.appendQueryParameter("limit", String.valueOf(limit));
        }
        return mContext.getContentResolver().query(uri.build(), null, selection, selectionArgs, null);
    }

    /** The row's query column, else its first text column; null for no cursor. */
    public CharSequence convertToString(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        int column = cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_QUERY);
        if (column < 0) {
            column = cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1);
        }
        return column < 0 ? null : cursor.getString(column);
    }
}
