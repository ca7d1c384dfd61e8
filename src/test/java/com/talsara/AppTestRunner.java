package com.talsara;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Method;
import java.nio.file.Paths;

import stubserver.StubServer;

/**
 * Robolectric with the catalogue stand-in: the server starts once per JVM, before the first
 * application is created, and the app's discovery setting points at it. Before each test the
 * server forgets all runtime state, so every test starts from the data file.
 */
public class AppTestRunner extends RobolectricTestRunner {
    private static StubServer server;

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    static synchronized void startServer() throws Exception {
        if (server != null) return;
        server = StubServer.start(0, Paths.get("target", "stub-tls", "server.p12"), "changeit".toCharArray(),
                Paths.get("stubs", "server", "catalogue.xml"));
        System.setProperty("discovery.url", "https://localhost:" + server.port() + "/v1/discover/hbo");
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        startServer();
        AppHost.control("reset=1");
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }
}
