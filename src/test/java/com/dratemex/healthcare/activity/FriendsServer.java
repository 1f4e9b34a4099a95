package com.dratemex.healthcare.activity;

import com.dratemex.healthcare.model.Users;
import com.dratemex.healthcare.util.GlobalVar;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/** For the friends tests: logs a user in and reads back what the server stand-in holds. */
class FriendsServer {

    static void login(String userId) {
        GlobalVar.users = new Gson().fromJson("{\"user_id\":\"" + userId + "\"}", Users.class);
    }

    /** The "result" text of a POST to a path under GlobalVar.httpUrl. */
    static String result(String path) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(GlobalVar.httpUrl + path).openConnection();
        conn.setRequestMethod("POST");
        Scanner in = new Scanner(conn.getInputStream(), "UTF-8");
        String body = in.useDelimiter("\\A").next();
        in.close();
        return JsonParser.parseString(body).getAsJsonObject().get("result").toString();
    }
}
