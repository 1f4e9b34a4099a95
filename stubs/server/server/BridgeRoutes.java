/*
 * The server stand-in's paths for one area of the app (see StubServer): the bridge's app update.
 */
package server;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

class BridgeRoutes {

    static void register(final StubServer server) {
        // 最新版本: 安装包地址指向本服务器
        server.route("imessage/appVersion/getNewVersion.html", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request request) {
                JsonObject version = server.store.all("appVersion").get(0).getAsJsonObject().deepCopy();
                version.addProperty("downUrl", server.address + "files/" + version.get("apkName").getAsString());
                return version;
            }
        });
        server.route("files/healthcare.apk", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request request) {
                return new StubServer.Response(200, "application/vnd.android.package-archive",
                        "healthcare update package".getBytes(StandardCharsets.UTF_8));
            }
        });
    }
}
