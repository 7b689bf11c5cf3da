// Stand-in for the loyalty back end (the real server can't be had): one endpoint's work.
package stubserver;

/** Returns the envelope's "data" (a JsonElement, or any object Gson can write); throws ApiError to fail. */
@FunctionalInterface
public interface Handler {
    Object handle(Request req);
}
