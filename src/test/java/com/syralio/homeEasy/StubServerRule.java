package com.syralio.homeEasy;

import org.junit.rules.ExternalResource;

import stubs.server.StubServer;
import unnamed.AppConfig;

/**
 * Starts the stub server (stubs/server) on a free port with freshly seeded state before each
 * test, points the app at it (with the app's static state cleared as in a new process), and stops it after: {@code @Rule public StubServerRule stub = new StubServerRule();}
 */
public class StubServerRule extends ExternalResource {
    public StubServer server;

    @Override
    protected void before() throws Throwable {
        AppDriver.freshProcess();
        server = StubServer.start(0);
        AppConfig.serverUrl = url();
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** The app's base URL on this server, e.g. http://127.0.0.1:41234/qcsystem/horapp. */
    public String url() {
        return "http://127.0.0.1:" + server.port() + "/qcsystem/horapp";
    }
}
