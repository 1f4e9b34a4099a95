/*
 * The server stand-in's paths for one area of the app (see StubServer): friends, friend groups and friend requests
 * (collections groups, friendRelations, friendRequests of seed-friends.json). What the app changes is stored and
 * read back.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class FriendRoutes {

    /** The group type of deletable groups the user made; the others are default groups. */
    static final String CUSTOM = "101";
    /** The default group a deleted group's friends move to. */
    static final String UNGROUPED = "102";

    static void register(final StubServer server) {
        final Store store = server.store;

        // F1: the user's groups
        server.route("imessage/users/getGroupsById.html", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request request) {
                JsonArray groups = new JsonArray();
                for (JsonElement row : store.where("groups", "userId", request.param("userId"))) {
                    JsonObject group = new JsonObject();
                    group.add("groupId", row.getAsJsonObject().get("groupId"));
                    group.add("groupName", row.getAsJsonObject().get("groupName"));
                    groups.add(group);
                }
                return groups;
            }
        });

        // F2: move a friend to another group
        server.route("imessage/users/setFriendGroup.html", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request request) {
                JsonObject group = store.first("groups", "groupId", request.param("groupId"));
                JsonObject relation = relation(store, request.param("userId"), request.param("friendId"));
                if (group == null || relation == null || !request.param("userId").equals(group.get("userId").getAsString())) {
                    return StubServer.fail("好友或分组不存在");
                }
                relation.addProperty("groupId", request.param("groupId"));
                return new JsonObject();
            }
        });

        // F3: a new group of the user's own
        server.route("imessage/users/createFriendGroup.html", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request request) {
                String name = request.param("groupName");
                for (JsonElement row : store.where("groups", "userId", request.param("userId"))) {
                    if (name.equals(row.getAsJsonObject().get("groupName").getAsString())) {
                        return StubServer.fail("已存在分组[" + name + "]");
                    }
                }
                JsonObject group = new JsonObject();
                group.addProperty("groupId", store.nextId());
                group.addProperty("userId", request.param("userId"));
                group.addProperty("groupName", name);
                group.addProperty("groupType", CUSTOM);
                store.add("groups", group);
                return group;
            }
        });

        // F4: delete a group of the user's own; its friends move to the ungrouped group
        server.route("imessage/users/deleteFriendGroups.html", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request request) {
                String userId = request.param("userId");
                JsonObject group = store.first("groups", "groupId", request.param("groupId"));
                if (group == null || !userId.equals(group.get("userId").getAsString())) {
                    return StubServer.fail("分组不存在");
                }
                if (!CUSTOM.equals(group.get("groupType").getAsString())) {
                    return StubServer.fail("默认分组不允许删除");
                }
                String ungrouped = "";
                for (JsonElement row : store.where("groups", "userId", userId)) {
                    if (UNGROUPED.equals(row.getAsJsonObject().get("groupType").getAsString())) {
                        ungrouped = row.getAsJsonObject().get("groupId").getAsString();
                    }
                }
                for (JsonElement row : store.where("friendRelations", "groupId", request.param("groupId"))) {
                    row.getAsJsonObject().addProperty("groupId", ungrouped);
                }
                store.remove("groups", "groupId", request.param("groupId"));
                return new JsonObject();
            }
        });

        // F5: the user's friends group by group, a group without friends as one row with empty friend fields
        server.route("imessage/users/findFriendRelations.html", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request request) {
                String userId = request.param("userId");
                JsonArray rows = new JsonArray();
                for (JsonElement g : store.where("groups", "userId", userId)) {
                    JsonObject group = g.getAsJsonObject();
                    JsonArray members = new JsonArray();
                    for (JsonElement r : store.where("friendRelations", "groupId", group.get("groupId").getAsString())) {
                        if (userId.equals(r.getAsJsonObject().get("userId").getAsString())) {
                            members.add(r);
                        }
                    }
                    if (members.size() == 0) {
                        members.add(new JsonObject());
                    }
                    for (JsonElement r : members) {
                        JsonObject row = new JsonObject();
                        row.addProperty("friendId", Store.text(r.getAsJsonObject(), "friendId"));
                        row.addProperty("friendName", Store.text(r.getAsJsonObject(), "friendName"));
                        row.add("groupId", group.get("groupId"));
                        row.add("groupName", group.get("groupName"));
                        row.add("groupType", group.get("groupType"));
                        rows.add(row);
                    }
                }
                return rows;
            }
        });

        // N1: the requests the user sent or received
        server.route("imessage/addDoctorFriend/getFriendRequests.html", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request request) {
                String userId = request.param("userId");
                JsonArray rows = new JsonArray();
                for (JsonElement row : store.all("friendRequests")) {
                    JsonObject r = row.getAsJsonObject();
                    if (userId.equals(Store.text(r, "requestSender")) || userId.equals(Store.text(r, "requestReceiver"))) {
                        rows.add(r);
                    }
                }
                return rows;
            }
        });

        // N2: the receiver accepts (status 2) or rejects (status 1) a pending request; accepting makes them friends
        server.route("imessage/addDoctorFriend/handleFriendRequest.html", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request request) {
                String userId = request.param("userId");
                String status = request.param("status");
                JsonObject r = store.first("friendRequests", "id", request.param("id"));
                if (r == null || !userId.equals(Store.text(r, "requestReceiver"))) {
                    return StubServer.fail("好友申请不存在");
                }
                if (!"0".equals(Store.text(r, "status"))) {
                    return StubServer.fail("该申请已处理");
                }
                if (!"1".equals(status) && !"2".equals(status)) {
                    return StubServer.fail("处理状态错误");
                }
                r.addProperty("status", status);
                if ("2".equals(status)) {
                    befriend(store, userId, Store.text(r, "requestSender"), Store.text(r, "senderName"));
                    befriend(store, Store.text(r, "requestSender"), userId, Store.text(r, "receiverName"));
                }
                return r;
            }
        });
    }

    /** Puts the friend into the user's ungrouped group, unless they are friends already. */
    private static void befriend(Store store, String userId, String friendId, String friendName) {
        if (relation(store, userId, friendId) != null) {
            return;
        }
        String groupId = "";
        for (JsonElement row : store.where("groups", "userId", userId)) {
            if (UNGROUPED.equals(row.getAsJsonObject().get("groupType").getAsString())) {
                groupId = row.getAsJsonObject().get("groupId").getAsString();
            }
        }
        JsonObject relation = new JsonObject();
        relation.addProperty("userId", userId);
        relation.addProperty("friendId", friendId);
        relation.addProperty("friendName", friendName);
        relation.addProperty("groupId", groupId);
        store.add("friendRelations", relation);
    }

    private static JsonObject relation(Store store, String userId, String friendId) {
        for (JsonElement row : store.where("friendRelations", "friendId", friendId)) {
            if (userId.equals(Store.text(row.getAsJsonObject(), "userId"))) {
                return row.getAsJsonObject();
            }
        }
        return null;
    }
}
