/*
 * The server stand-in's paths for one area of the app (see StubServer).
 */
package server;

class StartRoutes {

    static void register(final StubServer server) {
    }
}
