package com.pelvano.expertfavor;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.lang.reflect.Method;

import stub.server.StubServer;

/**
 * Robolectric runner for the app's tests: the backend stand-in (package stub.server) stays outside the
 * sandbox, so one server on localhost serves every test class in the JVM; it is started here.
 */
public class AppRunner extends RobolectricTestRunner {
    public AppRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        // The server runs outside the sandbox and is shared by every test class this runner
        // builds.
        StubServer.start();
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // stub.server stays with the outer class loader. That way, what tests read (e.g.
        // StubServer.lastCaptcha) and what the server writes is one and the same class state.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("stub.server").build();
    }

    /**
     * Ends the test's own work while its screens are alive (Ui.endTest): work that lands on the main looper after the
     * sandbox is reset would run in the next test's set-up, before its application exists.
     */
    @Override
    protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
        try {
            // Ui.class here belongs to the runner's loader. The sandbox's own Ui, holding the live
            // looper, is only reachable by loading it through the test method's loader.
            bootstrappedMethod.getDeclaringClass().getClassLoader().loadClass(Ui.class.getName())
                    .getMethod("endTest").invoke(null);
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            // a test that failed may leave a request unanswered; its own failure is what counts
        }
        // Must come after endTest: this is where the sandbox is reset.
        super.afterTest(method, bootstrappedMethod);
    }
}
