/*
 * The server stand-in's paths for one area of the app (see StubServer): the bridge's login token, image upload,
 * app update and app-pay orders.
 */
package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

class BridgeRoutes {

    static void register(final StubServer server) {
        // 即时通讯的 token: 本服务器的 IM 替身以用户ID为 token
        server.route("imessage/rongyun/getToken.html", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request request) {
                String userId = request.param("userId");
                if (server.store.first("users", "user_id", userId) == null) {
                    return StubServer.fail("用户不存在");
                }
                JsonObject token = new JsonObject();
                // The token is the user ID itself, whereas RongCloud's server issues its own token
                // string for each user.
                token.addProperty("token", userId);
                return token;
            }
        });
        // 上传附件(multipart 的 file 字段): 按文件名存为 images/<文件名>
        server.route("imessage/pAnnex/insertAnnex.html", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request request) {
                String body = new String(request.body, StandardCharsets.ISO_8859_1);
                int name = body.indexOf("filename=\"") + "filename=\"".length();
                String fileName = body.substring(name, body.indexOf('"', name));
                int start = body.indexOf("\r\n\r\n", name) + 4;
                int end = body.lastIndexOf("\r\n--", body.length() - 3);
                server.store.putFile("images/" + fileName, Arrays.copyOfRange(request.body, start, end));
                return new JsonPrimitive(fileName);
            }
        });
        // 支付宝/微信 App 支付下单: 订单串和支付完成后打开的页面
        server.route("imessage/aliAppPay/createOrder.html", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request request) {
                JsonObject order = new JsonObject();
                order.addProperty("payInfo", "app_id=healthcare&biz_content=" + request.param("orderNo"));
                order.addProperty("callback", "");
                return order;
            }
        });
        server.route("imessage/weChatAppPay/createOrder.html", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request request) {
                JsonObject payInfo = new JsonObject();
                payInfo.addProperty("appid", "healthcare");
                payInfo.addProperty("noncestr", server.store.nextId());
                payInfo.addProperty("package", "Sign=WXPay");
                payInfo.addProperty("partnerid", "1000");
                payInfo.addProperty("prepayid", "wx" + request.param("orderNo"));
                payInfo.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                // The "sign" is fixed, whereas WeChat Pay's APP payment expects a signature
                // computed over the other fields with the merchant's key.
                payInfo.addProperty("sign", "stand-in");
                JsonObject order = new JsonObject();
                order.addProperty("payInfo", payInfo.toString());
                order.addProperty("callback", server.address + "imessage/weChatAppPay/toPaySuccess.html");
                return order;
            }
        });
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
                // The body is a short text sent under the APK content type, not an Android package
                // archive, so the installer would not accept it.
                return new StubServer.Response(200, "application/vnd.android.package-archive",
                        "healthcare update package".getBytes(StandardCharsets.UTF_8));
            }
        });
    }
}
