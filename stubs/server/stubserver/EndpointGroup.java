// Stand-in for the loyalty back end (the real server can't be had): a group of endpoints.
package stubserver;

/** One class per group; StubServer registers each with one line. */
public interface EndpointGroup {
    /** Adds the group's routes: server.get/post/put/delete("api/x/{id}", req -> ...). */
    void register(StubServer server);
}
