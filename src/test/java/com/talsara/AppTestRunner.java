package com.talsara;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.media.tv.TvContract;

import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.android.providers.tv.TvProvider;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.DefaultTestLifecycle;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.TestLifecycle;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Method;
import java.nio.file.Paths;

import stubserver.StubServer;

/**
 * Robolectric with the catalogue stand-in: the server starts once per JVM, before the first
 * application is created, and the app's discovery setting points at it. Before each test the
 * server forgets all runtime state, so every test starts from the data file. The device is a TV
 * (Host below).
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
        // as on a device, the manifest's content providers are made before the application's onCreate
        Object environment = ((AndroidSandbox) sandbox).getTestEnvironment();
        environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, true);
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    @Override
    protected Class<? extends TestLifecycle> getTestLifecycleClass() {
        return Host.class;
    }

    /**
     * What a TV brings that Robolectric lacks, set up once the application exists: the TV mode, the
     * TV provider (stand-in) and WorkManager (initialised on a device by the libraries' merged
     * startup provider), with its background threads; after each test the activities end.
     */
    public static class Host extends DefaultTestLifecycle {
        @Override
        public void afterTest(Method method) {
            AppHost.destroyAll();
            super.afterTest(method);
        }

        @Override
        public void beforeTest(Method method) {
            super.beforeTest(method);
            Context app = RuntimeEnvironment.getApplication();
            Shadows.shadowOf((UiModeManager) app.getSystemService(Context.UI_MODE_SERVICE))
                    .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
            Robolectric.setupContentProvider(TvProvider.class, TvContract.AUTHORITY);
            androidx.work.Configuration work = new androidx.work.Configuration.Builder().build();
            WorkManagerImpl.setDelegate(new WorkManagerImpl(app, work, new WorkManagerTaskExecutor(work.getTaskExecutor()), true));
        }
    }
}
