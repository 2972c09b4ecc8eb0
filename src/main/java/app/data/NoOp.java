package app.data;

/**
 * A query handler that does nothing with the results.
 */
public class NoOp implements QueryHandler {
}
