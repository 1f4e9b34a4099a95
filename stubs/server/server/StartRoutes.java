/*
 * The server stand-in's paths for one area of the app (see StubServer): the contacts tab (the six doctor groups and
 * their chain of requests) and the chat (the other side's user info, the consultation relation with a doctor).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

class StartRoutes {

    static void register(final StubServer server) {
        final Store store = server.store;

        // 联系人 1: the doctors among the user's friends (the friends' relations)
        server.route("imessage/doctor/findDocFriends.html", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request request) {
                return doctors(store, store.where("friendRelations", "userId", request.param("userId")), "friendId");
            }
        });
        // 联系人 2: followed doctors
        server.route("imessage/doctor/myAttentionDoctor.html", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request request) {
                return doctors(store, store.where("doctorAttentions", "userId", request.param("userId")), "doctorId");
            }
        });
        // 联系人 3: consulted doctors
        server.route("imessage/doctor/findDocConsult.html", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request request) {
                return doctors(store, store.where("doctorConsults", "userId", request.param("userId")), "doctorId");
            }
        });
        // 联系人 4a: the ids of the doctors seen at a hospital, by id card (the text is posted on as it is; "[]" none)
        server.route("mms/outPatientRegister/getDoctorForPatient.action", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request request) {
                JsonArray ids = new JsonArray();
                for (JsonElement visit : store.where("hospitalDoctorVisits", "idCard", request.param("idCard"))) {
                    ids.add(visit.getAsJsonObject().get("doctorId"));
                }
                return ids;
            }
        });
        // 联系人 4b: those doctors, their ids posted as the body
        server.route("imessage/doctor/myConsultDoctor.action", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request request) {
                JsonArray rows = new JsonArray();
                for (JsonElement id : JsonParser.parseString(request.bodyText()).getAsJsonArray()) {
                    JsonObject row = new JsonObject();
                    row.add("doctorId", id);
                    rows.add(row);
                }
                return doctors(store, rows, "doctorId");
            }
        });
        // 联系人 5a: the signed (family) doctors of an id card, as a comma list of ids
        server.route("dsign/bailing/getDoctorBycardId.action", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request request) {
                StringBuilder ids = new StringBuilder();
                for (JsonElement sign : store.where("signDoctors", "cardId", request.param("cardId"))) {
                    ids.append(ids.length() == 0 ? "" : ",").append(sign.getAsJsonObject().get("doctorId").getAsString());
                }
                return new JsonPrimitive(ids.toString());
            }
        });
        // 联系人 5b: the doctors of that comma list (the app's path has ".action" twice)
        server.route("imessage/doctor/mySignDoctor.action.action", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request request) {
                JsonArray rows = new JsonArray();
                for (String id : request.param("signDoctorIdListStr").split(",")) {
                    JsonObject row = new JsonObject();
                    row.addProperty("doctorId", id);
                    rows.add(row);
                }
                return doctors(store, rows, "doctorId");
            }
        });
        // 联系人 6a: the veteran cadre's contract doctors, by the user's phone
        server.route("mms/VeteranCadre/getContractDocInfoByPhoneNo.action", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request request) {
                return store.where("contractDoctors", "userPhone", request.param("phoneNo"));
            }
        });
        // 联系人 6b: a doctor's id by phone
        server.route("imessage/doctor/selectDoctorByIdPhoneNo.action", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request request) {
                JsonObject doctor = store.first("doctors", "phone", request.param("phoneNo"));
                if (doctor == null) {
                    return StubServer.fail("该医生未注册");
                }
                JsonObject result = new JsonObject();
                result.add("doctorId", doctor.get("DOCTORID"));
                return result;
            }
        });
        // 聊天: the other side's name and portrait (a doctor, or a user)
        server.route("imessage/rongyun/getUserInfo.html", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request request) {
                String id = request.param("userId");
                JsonObject result = new JsonObject();
                JsonObject doctor = store.first("doctors", "DOCTORID", id);
                JsonObject user = store.first("users", "user_id", id);
                if (doctor != null) {
                    result.addProperty("USERID", id);
                    result.add("USERNAME", doctor.get("DOCNAME"));
                    result.addProperty("HEADURL", doctor.get("HEADADDRESS").isJsonNull() ? ""
                            : server.address + "images/" + doctor.get("HEADADDRESS").getAsString());
                } else if (user != null) {
                    result.addProperty("USERID", id);
                    result.add("USERNAME", user.get("user_name"));
                    result.addProperty("HEADURL", "");
                } else {
                    return StubServer.fail("用户不存在");
                }
                return result;
            }
        });
        // 咨询关系: the consultation between the user and a doctor; a friend without one gets {"friend":true},
        // anyone else "" (a plain chat)
        server.route("imessage/consult/getConsultRelation.action", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request request) {
                String userId = request.param("userId");
                String doctorId = request.param("doctorId");
                for (JsonElement row : store.where("consultRelations", "doctorId", doctorId)) {
                    if (userId.equals(row.getAsJsonObject().get("userId").getAsString())) {
                        return row;
                    }
                }
                for (JsonElement row : store.where("friendRelations", "userId", userId)) {
                    if (doctorId.equals(row.getAsJsonObject().get("friendId").getAsString())) {
                        JsonObject friend = new JsonObject();
                        friend.addProperty("friend", true);
                        return friend;
                    }
                }
                return new JsonPrimitive("");
            }
        });
    }

    /** The doctor rows (upper-case keys) of the ids in a field of the given rows; ids that are no doctor are left out. */
    private static JsonArray doctors(Store store, JsonArray rows, String field) {
        JsonArray result = new JsonArray();
        for (JsonElement row : rows) {
            JsonElement id = row.getAsJsonObject().get(field);
            JsonObject doctor = id == null || id.isJsonNull() ? null : store.first("doctors", "DOCTORID", id.getAsString());
            if (doctor != null) {
                result.add(doctor);
            }
        }
        return result;
    }
}
