package androidx.activity.result;

/**
 * The app's own string helper.
 */
public class a_2 {

    /**
     * Returns a followed by b.
     */
    public static String k(String a, String b) {
        return a + b;
    }
}
