package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.midlet.MIDlet;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.Statement;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Runs a test class inside MicroEmulator, as Headless sets it up: the game's jar is started as a
 * MIDlet, and the test class is loaded by the same MIDlet class loader, so it reaches the game's
 * classes and resources as the game itself does. The host's class rewriting drops annotations,
 * so the tests are found on the plain class and run on its twin. The host starts once per JVM.
 */
public final class InHost extends BlockJUnit4ClassRunner {
    private static ClassLoader midletLoader;
    private final Class<?> twin;

    public InHost(Class<?> testClass) throws Exception {
        super(testClass);
        // Loading through the MIDlet loader with initialisation runs the twin's static
        // initialisers in the host, apart from the plain class.
        twin = Class.forName(testClass.getName(), true, loader());
    }

    protected Object createTest() throws Exception {
        // Instances come from the twin, not from the annotated class JUnit scanned.
        return twin.newInstance();
    }

    protected Statement methodInvoker(final FrameworkMethod method, final Object test) {
        return new Statement() {
            public void evaluate() throws Throwable {
                try {
                    // Looked up by name with no arguments, so every test method must take no
                    // parameters.
                    twin.getMethod(method.getName()).invoke(test);
                } catch (InvocationTargetException e) {
                    // Unwraps the reflection wrapper so a failed assertion reports as itself.
                    throw e.getCause();
                }
            }
        };
    }

    /**
     * Synchronized and cached so the host starts only once however many runners are built.
     */
    private static synchronized ClassLoader loader() throws Exception {
        if (midletLoader == null) {
            Headless headless = new Headless();
            // Headless keeps its emulator in a private field; reflection reaches it so the
            // arguments below can be passed.
            Field emulator = Headless.class.getDeclaredField("emulator");
            emulator.setAccessible(true);
            Common common = (Common) emulator.get(headless);
            List<String> args = new ArrayList<String>();
            args.add("--rms");
            args.add("memory");
            args.add("--appclassloader");
            args.add("delegating");
            args.add("--appclasspath");
            args.add(System.getProperty("test.classes", "target/test-classes"));
            args.add(System.getProperty("midlet.jar", "target/game.jar"));
            common.initParams(args, new DeviceEntry("Default device", null,
                    "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
            common.initMIDlet(true);
            MIDlet midlet;
            // initMIDlet may return before the MIDlet is current, so this polls every 10 ms until
            // the bridge reports it.
            while ((midlet = MIDletBridge.getCurrentMIDlet()) == null) {
                Thread.sleep(10);
            }
            midletLoader = midlet.getClass().getClassLoader();
            // Set through the MIDlet loader's copy of Play, the one the twins use, not the plain
            // class's copy.
            Class.forName("unnamed.Play", true, midletLoader).getField("running").set(null, midlet);
        }
        return midletLoader;
    }
}
