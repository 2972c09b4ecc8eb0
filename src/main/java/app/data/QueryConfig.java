/*
 * Immutable holder that groups a media item list with the query handler, media repository and
 * content resolver, all set once by the constructor and read as public fields.
 */
package app.data;

import android.content.ContentResolver;

import app.image.options.MediaItem;

import media.MediaRepository;

import java.util.List;

public class QueryConfig {
    public static final NoOp EMPTY = new NoOp();

    public final ContentResolver resolver;
    public final MediaRepository store;
    public final List<MediaItem> items;
    public final QueryHandler handler;

    public QueryConfig(List<MediaItem> items, QueryHandler handler, MediaRepository store, ContentResolver resolver) {
        this.handler = handler;
        this.store = store;
        this.resolver = resolver;
        this.items = items;
    }
}
