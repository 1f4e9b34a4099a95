/*
 * The server stand-in's paths for one area of the app (see StubServer): the core (the logged-in user).
 */
package server;

import com.google.gson.JsonObject;

class CoreRoutes {

    static void register(final StubServer server) {
        server.route("imessage/users/getUserById.html", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request request) {
                JsonObject user = server.store.first("users", "user_id", request.param("userId"));
                return user == null ? StubServer.fail("用户不存在") : user;
            }
        });
    }
}
