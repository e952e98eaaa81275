package backend;

import com.google.gson.JsonObject;

/** The backend stand-in's state, for tests that change or read it directly. */
public class BackendState {
    public static JsonObject of(BackendServer server) {
        return server.state;
    }
}
