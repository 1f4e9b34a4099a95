/*
 * The server stand-in's paths for one area of the app (see StubServer): hospitals and the home tab
 * (all / followed / nearby / cadre / visited hospitals, the patient check before a hospital's home page).
 * Hospitals, follows, patient cards and visits come from seed-hospitals.json.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

class HospitalRoutes {

    /** A small solid picture served for every hospital logo and banner. */
    private static final byte[] PICTURE = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAwAAAAICAMAAAD6Ou7DAAAABlBMVEV/uOYum+ZlvyScAAAAEklEQVQI12NgQAeMQEA9DgwAAAVIABlp21dDAAAAAElFTkSuQmCC");

    /** Hospitals nearer than this (km) count as nearby. */
    private static final double NEARBY_KM = 100;

    static void register(final StubServer server) {
        final Store store = server.store;
        for (JsonElement row : store.all("hospitals")) {
            JsonObject h = row.getAsJsonObject();
            store.putFile("images/" + h.get("logo").getAsString(), PICTURE);
            store.putFile("imessage/" + h.get("logo").getAsString(), PICTURE);
            store.putFile("images/" + h.get("banner").getAsString(), PICTURE);
        }

        // 选择医院: all hospitals (model.Hospital, logo as a full address)
        server.route("imessage/hospital/getAllHospital.html", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request request) {
                JsonArray result = new JsonArray();
                for (JsonElement row : store.all("hospitals")) {
                    JsonObject h = row.getAsJsonObject();
                    JsonObject o = new JsonObject();
                    o.add("hospitalCode", h.get("hospitalCode"));
                    o.add("hospitalName", h.get("hospitalName"));
                    o.addProperty("hospitalLogo", server.address + "images/" + h.get("logo").getAsString());
                    o.add("hospitalLevel", h.get("level"));
                    o.add("city", h.get("city"));
                    o.add("latitudeLongitude", h.get("latitudeLongitude"));
                    result.add(o);
                }
                return result;
            }
        });

        // 我的关注 (model.MyHospitalModel, logo relative to httpUrl); null when the user follows none
        server.route("imessage/myAttention/MyAttentionHospital.html", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request request) {
                JsonArray result = new JsonArray();
                for (JsonObject h : followed(store, request.param("userId"))) {
                    JsonObject o = new JsonObject();
                    o.add("hospital_code", h.get("hospitalCode"));
                    o.add("hospital_name", h.get("hospitalName"));
                    o.add("hospital_logo", h.get("logo"));
                    o.add("hospital_level", h.get("level"));
                    result.add(o);
                }
                return result.size() == 0 ? JsonNull.INSTANCE : result;
            }
        });

        // 首页: followed hospitals
        server.route("imessage/hospital/MyAttentionHospital.html", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request request) {
                return upperCase(followed(store, request.param("userId")));
            }
        });

        // 首页 and 定点医院: the cadre hospitals of the user's project type
        server.route("imessage/hospital/queryCadreHospitalList.html", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request request) {
                String cadre = request.param("hospitalCadre");
                return upperCase(cadre.isEmpty() ? new ArrayList<JsonObject>() : rows(store.where("hospitals", "cadre", cadre)));
            }
        });

        // 首页: nearby hospitals
        server.route("imessage/hospital/getAllremindNearHospital.html", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request request) {
                return upperCase(nearby(store, request.param("latitudeLongitude")));
            }
        });

        // 选择医院: nearby hospitals (model.City: cityName is the hospital's name, distance in km)
        server.route("imessage/hospitalChoose/getAllremindNearHospital.html", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request request) {
                double[] here = lonLat(request.param("latitudeLongitude"));
                JsonArray result = new JsonArray();
                for (JsonObject h : nearby(store, request.param("latitudeLongitude"))) {
                    JsonObject o = new JsonObject();
                    o.add("cityName", h.get("hospitalName"));
                    o.addProperty("hospitalLogo", server.address + "images/" + h.get("logo").getAsString());
                    o.addProperty("distance", String.format(Locale.US, "%.1f", km(here, lonLat(h.get("latitudeLongitude").getAsString()))));
                    o.add("hospitalCode", h.get("hospitalCode"));
                    result.add(o);
                }
                return result;
            }
        });

        // The user's patients' cards (id number, hospital card)
        server.route("imessage/users/selectUsersAllPatientsCard.html", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request request) {
                return store.where("patientCards", "userId", request.param("userId"));
            }
        });

        // The org codes of the hospitals where an id number was seen, as a comma list
        server.route("mms/outPatientRegister/getOrgCodesByIdNumOrOutPatCode.action", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request request) {
                List<String> codes = new ArrayList<String>();
                for (JsonElement visit : store.where("visits", "idcardStr", request.param("num"))) {
                    codes.add(visit.getAsJsonObject().get("orgCode").getAsString());
                }
                return new JsonPrimitive(join(codes));
            }
        });

        // 首页: the hospitals of a comma list of org codes
        server.route("imessage/hospital/getHospitalListByOrgcode.html", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request request) {
                List<String> codes = Arrays.asList(request.param("orgCodes").split(","));
                List<JsonObject> found = new ArrayList<JsonObject>();
                for (JsonObject h : rows(store.all("hospitals"))) {
                    if (codes.contains(h.get("orgCode").getAsString())) {
                        found.add(h);
                    }
                }
                return upperCase(found);
            }
        });

        // Whether the user has a patient: raw {"success":bool}
        server.route("imessage/users/checkUsersPatient.html", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request request) {
                JsonObject answer = new JsonObject();
                answer.addProperty("success", store.where("patientCards", "userId", request.param("userId")).size() > 0);
                return answer;
            }
        });
    }

    private static List<JsonObject> rows(JsonArray array) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonElement row : array) {
            rows.add(row.getAsJsonObject());
        }
        return rows;
    }

    private static List<JsonObject> followed(Store store, String userId) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonElement follow : store.where("hospitalFollows", "userId", userId)) {
            JsonObject h = store.first("hospitals", "hospitalCode", follow.getAsJsonObject().get("hospitalCode").getAsString());
            if (h != null) {
                found.add(h);
            }
        }
        return found;
    }

    /** The hospitals within NEARBY_KM of "lon,lat", nearest first; none without a location. */
    private static List<JsonObject> nearby(Store store, String lonLatText) {
        final double[] here = lonLat(lonLatText);
        List<JsonObject> found = new ArrayList<JsonObject>();
        if (here == null) {
            return found;
        }
        for (JsonObject h : rows(store.all("hospitals"))) {
            if (km(here, lonLat(h.get("latitudeLongitude").getAsString())) < NEARBY_KM) {
                found.add(h);
            }
        }
        Collections.sort(found, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Double.compare(km(here, lonLat(a.get("latitudeLongitude").getAsString())),
                        km(here, lonLat(b.get("latitudeLongitude").getAsString())));
            }
        });
        return found;
    }

    /** Rows in the home tab's shape: HOSPITAL_NAME, HOSPITAL_BANNER (relative to imageUrl), HOSPITAL_CODE. */
    private static JsonArray upperCase(List<JsonObject> hospitals) {
        JsonArray result = new JsonArray();
        for (JsonObject h : hospitals) {
            JsonObject o = new JsonObject();
            o.add("HOSPITAL_NAME", h.get("hospitalName"));
            o.add("HOSPITAL_BANNER", h.get("banner"));
            o.add("HOSPITAL_CODE", h.get("hospitalCode"));
            result.add(o);
        }
        return result;
    }

    private static double[] lonLat(String text) {
        String[] parts = text.split(",");
        if (parts.length != 2) {
            return null;
        }
        try {
            return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Great-circle distance in km. */
    private static double km(double[] a, double[] b) {
        double lat1 = Math.toRadians(a[1]);
        double lat2 = Math.toRadians(b[1]);
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(b[0] - a[0]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.asin(Math.sqrt(h));
    }

    private static String join(List<String> parts) {
        StringBuilder text = new StringBuilder();
        for (String part : parts) {
            text.append(text.length() == 0 ? "" : ",").append(part);
        }
        return text.toString();
    }
}
