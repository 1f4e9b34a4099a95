/*
 * The server stand-in's paths for one area of the app (see StubServer): health records and measurements
 * (health timeline, citizen record page, medical records, self-test blood pressure, glucose and steps).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

class HealthRoutes {

    /** A patient may save one blood-pressure reading a minute. */
    static final long BP_INTERVAL_MS = 60 * 1000;

    static void register(final StubServer server) {
        final Store store = server.store;
        putPhotos(store);

        // E1: the health-record timeline of one patient, newest date first; with "sort", only rows holding it
        StubServer.Route timeline = new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request request) {
                JsonArray rows = new JsonArray();
                String sort = request.param("sort");
                for (JsonElement row : store.where("hr_records", "usersPatientId", request.param("usersPatientId"))) {
                    String codes = row.getAsJsonObject().get("sort").getAsString();
                    if (sort.isEmpty() || Arrays.asList(codes.split(",")).contains(sort)) {
                        rows.add(row);
                    }
                }
                return rows;
            }
        };
        server.route("web/BlPatientHealthrecordCount/getListPatientHealthrecordCount.html", timeline);
        server.route("web/BlPatientHealthrecordCount/getListPatientHealthrecordCountForSearch.html", timeline);

        server.route("imessage/patient/getPatientByPatientIdAndUsersPatientId.html", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request request) {
                JsonObject patient = store.first("hr_patients", "userspatient_id", request.param("userspatient_id"));
                return patient == null ? StubServer.fail("就诊人不存在") : patient;
            }
        });

        // E2: the regional citizen health record page (name, sex and age come URL-encoded twice)
        server.route("mms/mobilePortal/getCitizen.action", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request request) throws Exception {
                JsonObject citizen = store.first("hr_citizens", "certCode", request.param("certCode"));
                String name = URLDecoder.decode(request.param("patname"), "UTF-8");
                String body = citizen == null
                        ? "<p>未查到 " + name + " 的居民健康档案</p>"
                        : "<h1>" + name + " 的居民健康档案</h1><p>" + URLDecoder.decode(request.param("sex"), "UTF-8")
                        + " " + URLDecoder.decode(request.param("age"), "UTF-8") + "岁</p><p>"
                        + citizen.get("summary").getAsString() + "</p>";
                String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>居民健康档案</title></head><body>"
                        + body + "</body></html>";
                return new StubServer.Response(200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
            }
        });

        // E3: the user's patients, their medical records, adding a record, uploading a record photo
        server.route("imessage/users/getUserPatientByUserId.html", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request request) {
                JsonArray patients = store.where("hr_userPatients", "user_id", request.param("userId"));
                return patients.size() == 0 ? StubServer.fail("没有就诊人") : patients;
            }
        });
        server.route("web/doctorMaintainMr/getDocMrsOfPatient.html", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request request) {
                return store.where("hr_doctorMrs", "userspatientId", request.param("userspatientId"));
            }
        });
        server.route("web/doctorMaintainMr/saveDocMr.html", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request request) {
                if (request.param("userspatientId").isEmpty() || request.param("mrContent").isEmpty()) {
                    return StubServer.fail("病历内容不能为空");
                }
                JsonObject mr = new JsonObject();
                mr.addProperty("doctorMaintainMrId", store.nextId());
                for (String key : new String[]{"userspatientId", "doctorId", "mrTypeUserId", "reportDate", "mrContent"}) {
                    mr.addProperty(key, request.param(key));
                }
                mr.add("doctorMrImages", new JsonArray());
                store.add("hr_doctorMrs", mr);
                return new JsonPrimitive(mr.get("doctorMaintainMrId").getAsString());
            }
        });
        server.route("images/UploadFileOrImage/uploadImage.html", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request request) throws Exception {
                String path = request.param("filePath") + "/" + uploadedName(request.body);
                store.putFile("images/" + path, uploadedBytes(request.body));
                JsonObject result = new JsonObject();
                result.addProperty("imgPath", path);
                result.addProperty("tag", request.param("tag"));
                JsonObject answer = new JsonObject();
                answer.addProperty("success", true);
                answer.add("result", result);
                return answer;
            }
        });

        // E4/E5: self-test blood pressure (one reading a minute per patient), my self-test list, the readings
        server.route("imessage/bloodPressureInfo/saveBloodInfosByCommonPatient.html", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request request) {
                long now = System.currentTimeMillis();
                for (JsonElement row : store.where("hr_bloodPressures", "patientId", request.param("patientId"))) {
                    JsonElement at = row.getAsJsonObject().get("savedAt");
                    if (at != null && now - at.getAsLong() < BP_INTERVAL_MS) {
                        return StubServer.fail("已测量过血压");
                    }
                }
                JsonObject reading = new JsonObject();
                for (String key : new String[]{"patientId", "userId", "sysPress", "diaPress", "heartRate", "date", "time"}) {
                    reading.addProperty(key, request.param(key));
                }
                reading.addProperty("savedAt", now);
                store.add("hr_bloodPressures", reading);
                JsonObject message = new JsonObject();
                message.addProperty("USER_ID", request.param("userId"));
                message.addProperty("USER_PATIENT_ID", request.param("patientId"));
                message.addProperty("SEND_DATE", request.param("date") + " " + request.param("time"));
                message.addProperty("CONTENT", "血压 " + request.param("sysPress") + "/" + request.param("diaPress")
                        + " mmHg，心率 " + request.param("heartRate"));
                message.addProperty("INFO_TYPE", "34");
                store.add("hr_ziceMessages", message);
                return new JsonPrimitive(store.nextId());
            }
        });
        server.route("imessage/bloodPressureInfo/getPatientZiCeMessagebyUserid.html", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request request) {
                return store.where("hr_ziceMessages", "USER_ID", request.param("userId"));
            }
        });
        server.route("imessage/bloodPressureInfo/getBloodInfosByPatientId.html", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request request) {
                return store.where("hr_bloodPressures", "patientId", request.param("patientId"));
            }
        });
        server.route("imessage/exerciseTestController/getStepRecords.html", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request request) {
                JsonArray steps = request.param("userId").isEmpty()
                        ? store.where("hr_stepRecords", "userPatientId", request.param("userPatientId"))
                        : store.where("hr_stepRecords", "userId", request.param("userId"));
                return steps;
            }
        });

        // E7: glucose readings (the raw body is read: {"success":bool})
        server.route("imessage/bloodSugar/saveBloodSugar.action", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request request) {
                JsonObject answer = new JsonObject();
                try {
                    Double.parseDouble(request.param("bloodSugarValue"));
                } catch (NumberFormatException e) {
                    answer.addProperty("success", false);
                    return answer;
                }
                JsonObject reading = new JsonObject();
                for (String key : new String[]{"bloodSugarValue", "date", "time", "userId", "userPatientId"}) {
                    reading.addProperty(key, request.param(key));
                }
                store.add("hr_bloodSugars", reading);
                answer.addProperty("success", true);
                return answer;
            }
        });
    }

    /** The seeded record photos: one small picture served at each seeded image path. */
    private static void putPhotos(Store store) {
        InputStream in = HealthRoutes.class.getResourceAsStream("/seed-health-photo.png");
        if (in == null) {
            return;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            for (JsonElement mr : store.all("hr_doctorMrs")) {
                for (JsonElement image : mr.getAsJsonObject().getAsJsonArray("doctorMrImages")) {
                    String path = image.getAsJsonObject().get("imgPath").getAsString();
                    store.putFile("images/" + path, bytes.toByteArray());
                    store.putFile("images/" + path.replaceFirst("smallPhoto/", ""), bytes.toByteArray());
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The file name in a multipart body (filename="..."). */
    private static String uploadedName(byte[] body) throws Exception {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int at = text.indexOf("filename=\"");
        String name = at < 0 ? "upload" : text.substring(at + 10, text.indexOf('"', at + 10));
        return URLDecoder.decode(name, "UTF-8");
    }

    /** The file's bytes in a multipart body: after the part's blank line, up to the closing boundary. */
    private static byte[] uploadedBytes(byte[] body) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int start = text.indexOf("\r\n\r\n");
        if (start < 0) {
            return body;
        }
        start += 4;
        int end = text.indexOf("\r\n--", start);
        if (end < 0) {
            end = text.length();
        }
        return Arrays.copyOfRange(body, start, end);
    }
}
