package unnamed;

/**
 * String helpers CLDC lacks.
 */
public class StringUtils {

    /** Replaces, in place, every occurrence of from in sb with to. */
    public static void replaceAll(StringBuffer sb, String from, String to) {
        int i = 0;
        while ((i = sb.toString().indexOf(from, i)) >= 0) {
            sb.delete(i, i + from.length()).insert(i, to);
            i += to.length();
        }
    }
}
