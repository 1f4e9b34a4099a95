/*
 * The server stand-in's paths for one area of the app (see StubServer): pregnancy care (due date, the knowledge
 * and nutrition of the day, the check tips), answered from the seed "pregnancy".
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

class PregnancyRoutes {

    static void register(final StubServer server) {
        // 保存预产期和末次月经
        server.route("imessage/users/saveChildbirthDayAndLateperiod.html", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request request) {
                JsonObject user = server.store.first("users", "user_id", request.param("user_id"));
                if (user == null || request.param("childbirth_date").isEmpty() || request.param("lateperiod").isEmpty()) {
                    return StubServer.fail("保存失败");
                }
                user.addProperty("childbirth_date", request.param("childbirth_date"));
                user.addProperty("lateperiod", request.param("lateperiod"));
                return user;
            }
        });
        // 孕期知识(pw_type 1)和营养课堂(pw_type 2)：先找这一天的条目，再找包含这一周的条目
        server.route("imessage/BlPPwKnowledge/getBlPPwKnowledgeByweeksDay.html", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request request) {
                JsonObject asked = JsonParser.parseString(request.bodyText()).getAsJsonObject();
                String type = Store.text(asked, "pw_type");
                String weeks = Store.text(asked, "weeks");
                String days = Store.text(asked, "days");
                int week;
                try {
                    week = Integer.parseInt(weeks);
                } catch (NumberFormatException e) {
                    return StubServer.fail("孕周不正确");
                }
                JsonObject found = null;
                for (JsonElement row : server.store.where("pwKnowledge", "pw_type", type)) {
                    JsonObject entry = row.getAsJsonObject();
                    if (weeks.equals(Store.text(entry, "weeks")) && days.equals(Store.text(entry, "days"))) {
                        found = entry;
                        break;
                    }
                    if (found == null && entry.has("fromWeek") && entry.get("fromWeek").getAsInt() <= week
                            && week <= entry.get("toWeek").getAsInt()) {
                        found = entry;
                    }
                }
                if (found == null) {
                    return StubServer.fail("暂无内容");
                }
                JsonObject answer = new JsonObject();
                answer.addProperty("weeks", weeks);
                answer.addProperty("days", days);
                answer.addProperty("pw_type", type);
                String title = Store.text(found, "title");
                answer.addProperty("title", found.has("weeks") ? title : "孕" + weeks + "周+" + days + "天 " + title);
                answer.addProperty("knowledgecontent", Store.text(found, "knowledgecontent"));
                return answer;
            }
        });
        // 某次产检的重点和小贴士
        server.route("imessage/BlPPwCheckTime/getPwchecktimeByWeeks.html", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request request) {
                JsonObject check = server.store.first("pwCheckTime", "weeks", request.param("weeks"));
                return check == null ? StubServer.fail("没有这次产检") : check;
            }
        });
    }
}
