import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.InitializationError;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.util.MIDletResourceLoader;

/**
 * Runs a test class the way MicroEmulator runs the MIDlet: the emulator starts GameMIDlet once,
 * headless, on the 240x320 device, and the test class is loaded through the MIDlet's own class
 * loader, so it sees the running game's classes, statics and resources. JUnit's annotations and
 * this runner stay with the test framework's loader, where JUnit looks for them.
 */
public class MidletRunner extends BlockJUnit4ClassRunner {
    private static final String[] SHARED = {"org.junit.Test", "org.junit.Test$None", "org.junit.Before",
        "org.junit.After", "org.junit.runner.RunWith", "MidletRunner"};
    private static MIDletClassLoader midletLoader;

    public MidletRunner(Class<?> testClass) throws InitializationError {
        super(load(testClass));
    }

    /**
     * Static and synchronized so the emulator starts only once, even when several test classes
     * build runners. Later classes reuse its loader.
     */
    private static synchronized Class<?> load(Class<?> testClass) throws InitializationError {
        try {
            if (midletLoader == null) {
                // The device comes from the "device" system property.
                Headless.main(new String[] {"--device", System.getProperty("device"), "GameMIDlet"});
                midletLoader = (MIDletClassLoader) MIDletResourceLoader.classLoader;
                for (int i = 0; i < SHARED.length; i++) {
                    midletLoader.disableClassPreporcessing(SHARED[i]);
                }
            }
            // JUnit then runs this copy of the class, loaded by the MIDlet loader, not the copy
            // that was passed in.
            return midletLoader.loadClass(testClass.getName());
        } catch (Exception e) {
            throw new InitializationError(e);
        }
    }
}
