package com.dratemex.healthcare.activity;

import com.dratemex.healthcare.model.Users;
import com.dratemex.healthcare.util.GlobalVar;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** For the friends tests: logs a user in and reads back what the server stand-in holds. */
class FriendsServer {

    static void login(String userId) {
        GlobalVar.users = new Gson().fromJson("{\"user_id\":\"" + userId + "\"}", Users.class);
    }

    /** The "result" text of a POST to a path under GlobalVar.httpUrl. */
    static String result(String path) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(GlobalVar.httpUrl + path).openConnection();
        conn.setRequestMethod("POST");
        InputStreamReader in = new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8);
        JsonObject json = JsonParser.parseReader(in).getAsJsonObject();
        in.close();
        return json.get("result").toString();
    }
}
