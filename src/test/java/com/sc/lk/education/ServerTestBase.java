package com.sc.lk.education;

import android.content.Context;
import android.support.v4.content.FileProvider;

import com.sc.lk.stubserver.StubServer;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.function.BooleanSupplier;

/**
 * Starts the stub server once and points the app at it (network/type = 3) before ApiService is touched.
 * The server's ports are fixed, so test JVMs on one machine take turns through a lock file.
 */
public abstract class ServerTestBase {
    protected static StubServer server;
    private static FileLock portsLock;

    @Before
    public void pointAtStubServer() throws Exception {
        synchronized (ServerTestBase.class) {
            if (server == null) {
                portsLock = FileChannel.open(Paths.get(System.getProperty("java.io.tmpdir"), "stub-server-ports.lock"),
                        StandardOpenOption.CREATE, StandardOpenOption.WRITE).lock();
                server = new StubServer().start();
            }
        }
        RuntimeEnvironment.getApplication().getSharedPreferences("network", Context.MODE_PRIVATE)
                .edit().putInt("type", 3).commit();
    }

    /** FileProvider keeps its roots for the process, but Robolectric gives every test its own data folder. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }
}
