package com.symero.tun.testing;

import apiserver.StandInServer;
import java.io.File;
import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Starts the stand-in API server once per test JVM, before any app class loads, and points the
 * app's api.host setting at it; the server's log goes to target/standin-server.log as well.
 */
public class StandInListener extends RunListener {
    @Override
    public void testRunStarted(Description description) throws Exception {
        File log = new File("target/standin-server.log");
        log.delete();
        System.setProperty("standin.log", log.getAbsolutePath());
        System.setProperty("api.host", StandInServer.start());
    }
}
