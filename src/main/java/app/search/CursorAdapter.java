package app.search;

import android.database.Cursor;

/**
 * Holds the cursor whose rows an adapter shows.
 */
public class CursorAdapter implements SuggestionFilter.SuggestionHost {
    public Cursor mCursor;

    /** Takes the new cursor and closes the one it replaces. */
    public void changeCursor(Cursor cursor) {
        Cursor old = mCursor;
        mCursor = cursor;
        if (old != null && old != cursor) {
            old.close();
        }
    }
}
