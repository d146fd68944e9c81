package com.fenlazo;

import java.io.File;
import java.nio.file.Files;

import org.junit.rules.ExternalResource;

import app.network.HostRedirectInterceptor;
import stubserver.PosterServer;

/**
 * The stand-in poster server for a test: started on a free loopback port with the seed data and an empty store,
 * and the app's hosts pointed at it through the "poster.server" setting. Use as {@code @Rule public TestServer
 * server = new TestServer();}.
 */
public class TestServer extends ExternalResource {

    public PosterServer server;

    @Override
    protected void before() throws Throwable {
        server = new PosterServer(0, new File("stubs/server/data"), Files.createTempDirectory("poster-store").toFile()).start();
        System.setProperty(HostRedirectInterceptor.PROPERTY, server.url());
    }

    @Override
    protected void after() {
        System.clearProperty(HostRedirectInterceptor.PROPERTY);
        server.stop();
    }
}
