/*
 * The server stand-in's paths for one area of the app (see StubServer): health videos. The list (formerly at the
 * fixed address 203.0.113.10:7680) comes from the seed collection "videos", whose pictures and video files are
 * served from stubs/data/videos; the list names them by absolute URL on the app's server setting.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

class VideoRoutes {

    static void register(final StubServer server) {
        for (JsonElement row : server.store.all("videos")) {
            for (String key : new String[]{"videoPhoto", "videoUrl"}) {
                String path = row.getAsJsonObject().get(key).getAsString();
                byte[] data = resource("/videos/" + path.substring(path.lastIndexOf('/') + 1));
                if (data != null) {
                    server.store.putFile(path, data);
                }
            }
        }
        server.route("lifecycle-web/app/appVideo/getVideoList.action", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request request) {
                String base = server.address;
                JsonArray data = new JsonArray();
                for (JsonElement row : server.store.all("videos")) {
                    JsonObject video = row.getAsJsonObject().deepCopy();
                    video.addProperty("videoPhoto", base + video.get("videoPhoto").getAsString());
                    video.addProperty("videoUrl", base + video.get("videoUrl").getAsString());
                    data.add(video);
                }
                JsonObject answer = new JsonObject();
                answer.addProperty("success", true);
                answer.addProperty("msg", "");
                answer.add("data", data);
                return answer;
            }
        });
    }

    private static byte[] resource(String name) {
        try {
            InputStream in = VideoRoutes.class.getResourceAsStream(name);
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }
}
