package media;

/**
 * The store that a media query reads its items from.
 */
public class MediaRepository {
}
