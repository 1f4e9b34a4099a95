/*
 * The server stand-in's paths for one area of the app (see StubServer): fetal-heart records (create, the
 * recording's upload, fetch) and their audio, kept in the collection "fetalheartmonitor" (seed "fetalheart").
 * An audio file is served at "medical/" + soundfilepath. The disclaimer, rental and paid-reading pages are web
 * pages (no route here); the payments happen there.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

class FetalHeartRoutes {
    static final String BASE = "tx/fetalbeats/BlPFetalheartmonitor/";

    static void register(final StubServer server) {
        // A seeded record gets a short recording, so it can be downloaded and played.
        for (JsonElement row : server.store.all("fetalheartmonitor")) {
            String sound = Store.text(row.getAsJsonObject(), "soundfilepath");
            if (!sound.isEmpty() && server.store.file("medical/" + sound) == null) {
                server.store.putFile("medical/" + sound, beats(Store.text(row.getAsJsonObject(), "monitortime")));
            }
        }
        // 新建监护记录，返回记录主键
        server.route(BASE + "createBlPFetalheartmonitor.action", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request request) {
                JsonObject record = JsonParser.parseString(request.bodyText()).getAsJsonObject();
                if (Store.text(record, "userId").isEmpty() || Store.text(record, "monitortime").isEmpty()) {
                    return StubServer.fail("记录不完整");
                }
                String id = server.store.nextId();
                record.addProperty("fetalheartmonitorId", id);
                record.addProperty("fetalheartmonitor_id", id);
                record.addProperty("creat_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                record.addProperty("ischeck", "0");
                if (!record.has("fetal_position")) {
                    record.addProperty("fetal_position", "");
                }
                server.store.add("fetalheartmonitor", record);
                return new JsonPrimitive(id);
            }
        });
        // 上传录音(multipart, 一个 file 部分)
        server.route(BASE + "UpdateBlPFetalheartmonitor.action", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request request) {
                String id = request.param("fetalheartmonitor_id");
                JsonObject record = server.store.first("fetalheartmonitor", "fetalheartmonitorId", id);
                byte[] file = filePart(request);
                if (record == null || file == null || file.length == 0) {
                    return StubServer.fail("上传失败");
                }
                String sound = "fetalheart/" + id + ".wav";
                server.store.putFile("medical/" + sound, file);
                record.addProperty("soundfilepath", sound);
                return new JsonPrimitive(sound);
            }
        });
        StubServer.Route fetch = new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request request) {
                String id = Store.text(JsonParser.parseString(request.bodyText()).getAsJsonObject(), "fetalheartmonitorId");
                JsonObject record = server.store.first("fetalheartmonitor", "fetalheartmonitorId", id);
                return record == null ? StubServer.fail("没有这条记录") : record;
            }
        };
        server.route(BASE + "getBlPFetalheartmonitorApp", fetch);
        server.route(BASE + "getBlPFetalheartmonitorApp.action", fetch);
    }

    /** The bytes of the multipart body's part named "file". */
    static byte[] filePart(StubServer.Request request) {
        String type = request.contentType == null ? "" : request.contentType;
        int at = type.indexOf("boundary=");
        if (at < 0) {
            return null;
        }
        byte[] body = request.body;
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = "--" + type.substring(at + 9).trim();
        int part = text.indexOf("name=\"file\"");
        if (part < 0) {
            return null;
        }
        int start = text.indexOf("\r\n\r\n", part) + 4;
        int end = text.indexOf("\r\n" + boundary, start);
        if (start < 4 || end < 0) {
            return null;
        }
        byte[] file = new byte[end - start];
        System.arraycopy(body, start, file, 0, file.length);
        return file;
    }

    /** A WAV (8-bit mono 4000 Hz) as long as "mm:ss", one soft beat every 0.43 s. */
    static byte[] beats(String mmss) {
        int seconds = 1;
        try {
            seconds = Math.max(1, Integer.parseInt(mmss.substring(0, mmss.indexOf(':'))) * 60
                    + Integer.parseInt(mmss.substring(mmss.indexOf(':') + 1)));
        } catch (RuntimeException e) {
            // 时长不对时给 1 秒
        }
        int n = seconds * 4000;
        byte[] wav = new byte[44 + n];
        String[] tags = {"RIFF", "WAVE", "fmt ", "data"};
        int[] tagAt = {0, 8, 12, 36};
        for (int t = 0; t < tags.length; t++) {
            for (int i = 0; i < 4; i++) {
                wav[tagAt[t] + i] = (byte) tags[t].charAt(i);
            }
        }
        int[][] ints = {{4, 36 + n}, {16, 16}, {24, 4000}, {28, 4000}, {40, n}};
        for (int[] v : ints) {
            for (int i = 0; i < 4; i++) {
                wav[v[0] + i] = (byte) (v[1] >> (8 * i));
            }
        }
        wav[20] = 1;
        wav[22] = 1;
        wav[32] = 1;
        wav[34] = 8;
        // Every sample is synthesized. Each 1714-sample period (about 0.43 s at 4000 Hz) starts
        // with a 120 Hz tone that fades out over 400 samples (0.1 s), and the rest of the period
        // is silence at 128. A seeded record therefore plays a regular pulse rather than a
        // recorded fetal heartbeat.
        for (int i = 0; i < n; i++) {
            int inBeat = i % 1714;
            double level = inBeat < 400 ? Math.sin(2 * Math.PI * 120 * inBeat / 4000.0) * (1 - inBeat / 400.0) : 0;
            wav[44 + i] = (byte) (128 + 60 * level);
        }
        return wav;
    }
}
