/** Runs standalone KSP2 and exits when it is done: its IntelliJ pool threads would keep the JVM alive. */
public class Ksp {
    public static void main(String[] args) {
        try {
            com.google.devtools.ksp.cmdline.KSPJvmMain.main(args);
        } catch (Throwable e) {
            e.printStackTrace();
            System.exit(1);
        }
        System.exit(0);
    }
}
