package app.data;

/**
 * Receives the results of a media query.
 */
public interface QueryHandler {
}
