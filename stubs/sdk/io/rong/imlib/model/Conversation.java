/*
 * Stand-in for RongCloud IMLib's io.rong.imlib.model.Conversation: the conversation types (their names are the
 * lower-case path segment of a rong://<app>/conversation/<type> address).
 */
package io.rong.imlib.model;

public class Conversation {

    public enum ConversationType {
        PRIVATE("private"), DISCUSSION("discussion"), GROUP("group"), CHATROOM("chatroom"),
        CUSTOMER_SERVICE("customer_service"), SYSTEM("system");

        private final String name;

        ConversationType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
