/*
 * The server stand-in's paths for one area of the app (see StubServer): medicine reminders (the user's patients
 * with their cards, the prescriptions the drug picker reads) and steps (today's ranking, uploads from the pedometer).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class ReminderRoutes {

    static void register(final StubServer server) {
        // RemindActivity: [{PATIENT_NAME, cardList:[{CARD_NO, ORG_CODE, HIS_OUT_PAT_ID}]}], HIS_OUT_PAT_ID a string or a number
        server.route("imessage/SendMessageAndAddUerService/getPatientlist.html", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request request) {
                JsonArray patients = new JsonArray();
                for (JsonElement row : server.store.where("remindPatients", "userId", request.param("userId"))) {
                    JsonObject patient = row.getAsJsonObject().deepCopy();
                    patient.remove("userId");
                    patients.add(patient);
                }
                return patients;
            }
        });
        // DrugLibraryActivity posts {orgcode, idnum, outpatidlist, starttime, endtime}; it reads [0].recipeList after
        // Map.toString(), so the drug list goes out as the JSON text of the array.
        server.route("mms/outpatientrecipe/getoutpatientrecipeinfo.action", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request request) {
                JsonObject find = JsonParser.parseString(request.bodyText()).getAsJsonObject();
                JsonArray recipes = new JsonArray();
                for (JsonElement row : server.store.where("recipes", "idnum", Store.text(find, "idnum"))) {
                    JsonObject recipe = row.getAsJsonObject().deepCopy();
                    if (Store.text(recipe, "orgcode").equals(Store.text(find, "orgcode"))) {
                        recipe.addProperty("recipeList", recipe.get("recipeList").toString());
                        recipes.add(recipe);
                    }
                }
                return recipes.size() == 0 ? StubServer.fail("您最近暂未有处方信息") : recipes;
            }
        });
        // RankingActivity: today's steps, most first
        server.route("imessage/exerciseTestController/getExerciseTestOnToday.html", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request request) {
                List<JsonElement> rows = new ArrayList<JsonElement>();
                for (JsonElement row : server.store.all("exerciseTests")) {
                    rows.add(row);
                }
                Collections.sort(rows, new Comparator<JsonElement>() {
                    @Override
                    public int compare(JsonElement a, JsonElement b) {
                        return steps(b) - steps(a);
                    }
                });
                JsonArray ranking = new JsonArray();
                for (JsonElement row : rows) {
                    ranking.add(row);
                }
                return ranking;
            }
        });
        // Pedometer: today's steps of the user, replacing the earlier count
        server.route("imessage/exerciseTestController/saveExerciseTest.html", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request request) {
                String userId = request.param("userId");
                JsonObject user = server.store.first("users", "user_id", userId);
                if (user == null) {
                    return StubServer.fail("用户不存在");
                }
                server.store.remove("exerciseTests", "userId", userId);
                JsonObject row = new JsonObject();
                row.addProperty("userId", userId);
                row.addProperty("user_name", Store.text(user, "user_name"));
                row.addProperty("exerciseSteps", Integer.parseInt(request.param("exerciseSteps")) + "步");
                server.store.add("exerciseTests", row);
                return row;
            }
        });
    }

    private static int steps(JsonElement row) {
        String digits = Store.text(row.getAsJsonObject(), "exerciseSteps").replaceAll("[^0-9]", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
