/*
 * Runs search suggestion queries on the filter's worker thread and hands the resulting cursor back
 * to the host on the UI thread. performFiltering fetches and counts the cursor, and publishResults
 * swaps it into the adapter. convertResultToString turns a chosen row into text. The casts require
 * the host to be both a SuggestionsAdapter and a CursorAdapter, or each method throws
 * ClassCastException.
 */
package app.search;

import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.Filter;

import widget.SuggestionsAdapter;

public class SuggestionFilter extends Filter {
    public SuggestionHost host;

    public SuggestionFilter(SuggestionHost host) {
        this.host = host;
    }
    @Override
    public Filter.FilterResults performFiltering(CharSequence constraint) {
        SuggestionsAdapter adapter = (SuggestionsAdapter) host;
        // A null constraint becomes an empty query, so suggestions are still requested when the
        // field is cleared.
        String query = constraint == null ? "" : constraint.toString();
        Cursor cursor;
        // Only query while the search view is actually shown
        if (adapter.mSearchView.getVisibility() == View.VISIBLE && adapter.mSearchView.getWindowVisibility() == View.VISIBLE) {
            try {
                // Asks for at most 50 suggestion rows.
                cursor = adapter.getSearchManagerSuggestions(adapter.mSearchable, query, 50);
                if (cursor != null) {
                    // Makes the query run here, on the filter thread
                    cursor.getCount();
                }
            } catch (RuntimeException e) {
                Log.w("SuggestionsAdapter", "Search suggestions query threw an exception.", e);
                // A failing query is logged and treated like no result, so filtering never
                // propagates the exception.
                cursor = null;
            }
        } else {
            cursor = null;
        }
        // A null cursor yields count 0 and null values, which publishResults then ignores.
        FilterResults result = new FilterResults();

        if(cursor != null) {
            result.count = cursor.getCount();
            result.values = cursor;
        }
        else {
            result.count = 0;
            result.values = null;
        }
        return result;
    }

    @Override
    public void publishResults(CharSequence constraint, Filter.FilterResults results) {
        Cursor oldCursor = ((CursorAdapter) host).mCursor;
        // Null results keep the current cursor on screen, and re-delivering the same cursor is
        // skipped so changeCursor is not called on the object already held.
        if(results.values != null && results.values != oldCursor) {
            Cursor newCursor = (Cursor) results.values;
            ((SuggestionsAdapter) host).changeCursor(newCursor);
        }
    }

    @Override
    public CharSequence convertResultToString(Object resultValue) {
        return ((SuggestionsAdapter) host).convertToString((Cursor) resultValue);
    }
    public interface SuggestionHost {
    }
}
