/*
 * The server stand-in's paths for one area of the app (see StubServer): the core (the logged-in user), and
 * stub/reseed, which puts the store back to its seed data.
 */
package server;

import com.google.gson.JsonObject;

class CoreRoutes {

    static void register(final StubServer server) {
        // 测试用: 重新读入种子数据, 每个测试类从同样的数据开始
        server.route("stub/reseed", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request request) throws Exception {
                server.store.reseed();
                return StubServer.ok(null);
            }
        });
        server.route("imessage/users/getUserById.html", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request request) {
                JsonObject user = server.store.first("users", "user_id", request.param("userId"));
                return user == null ? StubServer.fail("用户不存在") : user;
            }
        });
    }
}
