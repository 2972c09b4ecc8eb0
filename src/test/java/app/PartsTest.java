/*
 * Exercises several independent helpers under Robolectric, each through its public calls: option
 * maps and their cache-key digests, the identity transformation, the search suggestion filter
 * against a local content provider, the dialog outside-touch listener, the stop interpolator, the
 * shadow renderer's colors and recursive directory deletion. The suggestion test shares state with
 * the Suggestions provider through its static lastUri and lastArgs. Each query overwrites them,
 * and the assertions read them right after.
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import app.dialog.OutsideTouchListener;
import app.image.options.Key;
import app.image.options.Option;
import app.image.options.Options;
import app.image.options.Transformation;
import app.image.resource.Resource;
import app.search.SuggestionFilter;
import app.util.FileUtils;
import image.transform.IdentityTransformation;
import ui.animation.StopInterpolator;
import ui.shadow.ShadowRenderer;
import widget.SuggestionsAdapter;

/** Job 20: the general parts, each through its public call. */
@RunWith(RobolectricTestRunner.class)
public class PartsTest {

    /**
     * Options.get falls back to the option's default only when no entry exists. An entry holding
     * null is returned as null, and equality and hash codes follow the stored values.
     */
    @Test
    public void optionsGetPutAllEqualityAndDigest() throws NoSuchAlgorithmException {
        Option<String> name = Option.of("name", "default");
        Options options = new Options();
        assertEquals("default", options.get(name));
        options.values.put(name, "stored");
        // Options match by id alone, so another default does not matter.
        assertEquals("stored", options.get(Option.of("name", "other")));
        Option<String> empty = Option.of("empty", "default");
        options.values.put(empty, null);
        assertNull(options.get(empty));

        Options copy = new Options();
        copy.putAll(options);
        assertEquals(options, copy);
        assertEquals(options.hashCode(), copy.hashCode());
        copy.values.put(name, "changed");
        assertNotEquals(options, copy);

        // Only an option built with a key updater writes to the digest. So the expected hash is
        // the key bytes in Key.CHARSET followed by the single byte 7, and the name option adds
        // nothing.
        Option<Integer> size = new Option<>("size", 0, (keyBytes, value, digest) -> {
            digest.update(keyBytes);
            digest.update(value.byteValue());
        });
        Options sized = new Options();
        sized.values.put(size, 7);
        sized.values.put(name, "not in the key");
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        sized.updateDiskCacheKey(digest);
        MessageDigest expected = MessageDigest.getInstance("SHA-256");
        expected.update("size".getBytes(Key.CHARSET));
        expected.update((byte) 7);
        assertArrayEquals(expected.digest(), digest.digest());
    }

    /**
     * Hashing nothing and hashing after updateDiskCacheKey give the same SHA-256 result, which
     * shows the identity writes no bytes. transform hands back the very resource it got, whatever
     * the size.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void identityTransformationReturnsItsResourceAndAddsNoKey() throws NoSuchAlgorithmException {
        Resource<String> resource = new Resource<String>() {
        };
        // The cast to Transformation<String> is unchecked, which the method's annotation
        // suppresses.
        Transformation<String> identity = (Transformation<String>) IdentityTransformation.IDENTITY;
        assertSame(resource, identity.transform(RuntimeEnvironment.getApplication(), resource, 10, 10));
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        identity.updateDiskCacheKey(digest);
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(), digest.digest());
    }

    /** A suggestion provider that answers every query with the query itself. */
    public static class Suggestions extends ContentProvider {
        /**
         * These are static so the test can read what the adapter sent after the provider instance
         * handled it. Each query overwrites both.
         */
        static Uri lastUri;
        static String[] lastArgs;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            lastUri = uri;
            lastArgs = args;
            // With a selection the adapter passes the query as the only argument, else as the last
            // path segment. The query column appends "!" so the test can tell it from the text
            // column: "cat" gives "cat!".
            String query = args != null ? args[0] : uri.getLastPathSegment();
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", SearchManager.SUGGEST_COLUMN_TEXT_1, SearchManager.SUGGEST_COLUMN_QUERY});
            cursor.addRow(new Object[]{1, "Result for " + query, query + "!"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The searchable of an activity whose suggestions come from the given authority. */
    static SearchableInfo searchable(String authority, String selection) {
        // Writes values in the order SearchableInfo's parcel constructor reads them, then reads
        // them back. Only the suggest authority and selection carry values; the rest are zero or
        // null.
        Parcel parcel = Parcel.obtain();
        parcel.writeInt(0);
        ComponentName.writeToParcel(new ComponentName("org.example", "Search"), parcel);
        for (int i = 0; i < 10; i++) {
            parcel.writeInt(0);
        }
        // Of these five strings the first is the suggest authority and the third the selection.
        // The second, the suggest path, stays null, so the query URI has no segment before
        // search_suggest_query.
        for (String text : new String[]{authority, null, selection, null, null}) {
            parcel.writeString(text);
        }
        parcel.writeInt(0);
        parcel.writeInt(0);
        parcel.writeString(null);
        for (int i = 0; i < 5; i++) {
            parcel.writeInt(0);
        }
        // Rewinds so createFromParcel starts reading at the first value written.
        parcel.setDataPosition(0);
        return SearchableInfo.CREATOR.createFromParcel(parcel);
    }

    /** Filters and publishes as Filter.filter does, on this thread. */
    static class Filtered extends SuggestionFilter {
        Filtered(SuggestionsAdapter adapter) {
            super(adapter);
        }

        /**
         * Runs both filter steps synchronously on this thread instead of Filter's worker thread,
         * and returns the result count for the assertions.
         */
        int run(CharSequence query) {
            FilterResults results = performFiltering(query);
            publishResults(query, results);
            return results.count;
        }
    }

    /**
     * The filter only queries while the search view is shown, as the last step proves, so the view
     * is put in a window that is made visible first.
     */
    @Test
    public void suggestionFilterQueriesTheProviderWhileTheSearchViewShows() {
        Robolectric.buildContentProvider(Suggestions.class).create("org.example.suggest");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View searchView = new TextView(activity);
        activity.setContentView(searchView);
        // The window shows, as the system tells a resumed activity.
        searchView.getViewRootImpl().dispatchAppVisibility(true);
        // Lets the main looper process the visibility change before filtering.
        ShadowLooper.idleMainLooper();

        SuggestionsAdapter adapter = new SuggestionsAdapter(activity, searchView, searchable("org.example.suggest", "word MATCH ?"));
        Filtered filter = new Filtered(adapter);
        // The selection "word MATCH ?" sends "cat" as the argument, so the URI has only the query
        // segment. The filter asks for 50 rows through the limit parameter.
        assertEquals(1, filter.run("cat"));
        assertEquals(Arrays.asList("search_suggest_query"), Suggestions.lastUri.getPathSegments());
        assertEquals("50", Suggestions.lastUri.getQueryParameter("limit"));
        assertArrayEquals(new String[]{"cat"}, Suggestions.lastArgs);
        // publishResults left the new cursor in the adapter. Its query column "cat!" wins over the
        // text column "Result for cat".
        adapter.mCursor.moveToFirst();
        assertEquals("cat!", filter.convertResultToString(adapter.mCursor).toString());

        // Without a selection the query is the last path segment; a null query is empty.
        adapter = new SuggestionsAdapter(activity, searchView, searchable("org.example.suggest", null));
        filter = new Filtered(adapter);
        assertEquals(1, filter.run("dog"));
        assertEquals("dog", Suggestions.lastUri.getLastPathSegment());
        assertEquals(1, filter.run(null));

        // With the view gone the filter returns no rows, and publishing keeps the cursor that was
        // shown before.
        Cursor shown = adapter.mCursor;
        searchView.setVisibility(View.GONE);
        assertEquals(0, filter.run("eel"));
        assertSame(shown, adapter.mCursor);
    }

    /**
     * A touch inside the content is not consumed and the dialog stays. A touch 50 pixels past the
     * content's bottom-right corner is consumed and dismisses the dialog, and the event's action
     * still reads ACTION_UP afterwards.
     */
    @Test
    public void outsideTouchListenerPassesInsideAndHandsOutsideToTheDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Dialog dialog = new Dialog(activity);
        TextView text = new TextView(activity);
        text.setText("Delete?");
        dialog.setContentView(text);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        ShadowLooper.idleMainLooper();
        // Coordinates are given relative to the decor view, the view passed to onTouch, using the
        // content view's bounds within it.
        View window = dialog.getWindow().getDecorView();
        View content = window.findViewById(android.R.id.content);
        OutsideTouchListener listener = new OutsideTouchListener(dialog, new Rect(0, 0, 0, 0));
        long now = SystemClock.uptimeMillis();

        MotionEvent inside = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, content.getLeft() + 1, content.getTop() + 1, 0);
        assertFalse(listener.onTouch(window, inside));
        assertTrue(dialog.isShowing());

        MotionEvent outside = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, content.getRight() + 50, content.getBottom() + 50, 0);
        assertTrue(listener.onTouch(window, outside));
        assertEquals(MotionEvent.ACTION_UP, outside.getAction());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void stopInterpolatorStepsBetweenStopsAndPinsTheEnds() {
        // The braces make an anonymous subclass. With three stops, 0.25 is halfway through the
        // first span, 0 to 0.2, giving 0.1, and 0.75 is halfway through the second, 0.2 to 1,
        // giving 0.6. Inputs outside 0 to 1 pin to the end stops.
        StopInterpolator interpolator = new StopInterpolator(new float[]{0f, 0.2f, 1f}) {
        };
        assertEquals(0f, interpolator.getInterpolation(-1f), 0f);
        assertEquals(1f, interpolator.getInterpolation(2f), 0f);
        assertEquals(0.1f, interpolator.getInterpolation(0.25f), 1e-6f);
        assertEquals(0.6f, interpolator.getInterpolation(0.75f), 1e-6f);
    }

    @Test
    public void shadowRendererDerivesItsTonesFromTheBaseColor() {
        // Before any base color is set, the umbra is black at alpha 68. After setBaseColor each
        // tone keeps the base RGB, with alphas 68, 20 and 0, and the paint takes the umbra color.
        ShadowRenderer renderer = new ShadowRenderer();
        assertEquals(Color.argb(68, 0, 0, 0), renderer.umbraColor);
        renderer.setBaseColor(Color.RED);
        assertEquals(Color.argb(68, 255, 0, 0), renderer.umbraColor);
        assertEquals(Color.argb(20, 255, 0, 0), renderer.penumbraColor);
        assertEquals(Color.argb(0, 255, 0, 0), renderer.spotColor);
        assertEquals(renderer.umbraColor, renderer.shadowPaint.getColor());
    }

    /**
     * Deletes nested folders and files, accepts a root that no longer exists, and rejects a plain
     * file with IllegalArgumentException without deleting it.
     */
    @Test
    public void deleteDirectoryRemovesATreeAndIgnoresAMissingOne() throws IOException {
        File root = new File(RuntimeEnvironment.getApplication().getCacheDir(), "tree");
        File nested = new File(root, "a/b");
        nested.mkdirs();
        new File(nested, "file").createNewFile();
        new File(root, "top").createNewFile();
        FileUtils.deleteDirectory(root);
        assertFalse(root.exists());
        FileUtils.deleteDirectory(root);

        File plain = new File(root.getParent(), "plain");
        plain.createNewFile();
        try {
            FileUtils.deleteDirectory(plain);
            // Reached only if deleteDirectory returned normally. The catch below handles only
            // IllegalArgumentException, so this error escapes and fails the test.
            throw new AssertionError("a file is no directory");
        } catch (IllegalArgumentException expected) {
            assertTrue(plain.exists());
        }
    }
}
