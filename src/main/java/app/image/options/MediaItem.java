package app.image.options;

/**
 * One entry of a media query's item list.
 */
public class MediaItem {
}
