import java.io.File;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;

// Runs a test class inside MicroEmulator: the game's MIDlet is started headless once per test JVM,
// and the test class is loaded through the MIDlet's class loader, so that it works on the same
// classes and resources as the running game.
public class InEmulator extends BlockJUnit4ClassRunner
{
    /**
     * Set once per test JVM and never cleared, so every test class run by this runner shares one
     * emulator and one MIDlet.
     */
    private static ClassLoader midletLoader;

    public InEmulator(Class<?> testClass) throws Exception
    {
        super(load(testClass));
    }

    /**
     * Synchronized so that two runners created at the same time cannot start two emulators.
     */
    private static synchronized Class<?> load(Class<?> testClass) throws Exception
    {
        if (midletLoader == null)
        {
            final String[] args = { "--propertiesjad", "src/main/jad/RockBand.jad", "--appclasspath", "target/classes" + File.pathSeparator + "target/test-classes", "BoxALMidlet" };
            Thread emulator = new Thread()
            {
                public void run()
                {
                    Headless.main(args);
                }
            };
            // A daemon thread, so that the emulator still running does not keep the JVM alive
            // after the tests end.
            emulator.setDaemon(true);
            emulator.start();
            // Waits at most 400 × 50 ms = 20 s for the MIDlet; if none has started, the next line
            // throws a NullPointerException.
            for (int i = 0; i < 400 && MIDletBridge.getCurrentMIDlet() == null; i++)
                Thread.sleep(50);
            midletLoader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
            // JUnit's annotations must be the runner's own classes
            String[] shared = { "org.junit.Test", "org.junit.Test$None", "org.junit.Before", "org.junit.After", "org.junit.runner.RunWith",
                "org.junit.FixMethodOrder", "org.junit.runners.MethodSorters" };
            for (int i = 0; i < shared.length; i++)
                ((MIDletClassLoader) midletLoader).disableClassPreporcessing(shared[i]);
        }
        // The class JUnit passed in is only used for its name; the runner works on the copy the
        // MIDlet's loader gives.
        return midletLoader.loadClass(testClass.getName());
    }
}
