package unnamed;

/**
 * Fixed-point helpers: values carry 16 fraction bits.
 */
public class MathUtil {

    /** A decimal such as "0.001" in 16.16 fixed point (0.001 gives 65). */
    public static int parseScale(String s) {
        int dot = s.indexOf('.');
        if (dot < 0) {
            return Integer.parseInt(s) << 16;
        }
        int whole = dot == 0 ? 0 : Integer.parseInt(s.substring(0, dot));
        String fraction = s.substring(dot + 1);
        long div = 1;
        for (int i = 0; i < fraction.length(); i++) {
            div *= 10;
        }
        return (whole << 16) + (int) ((Long.parseLong(fraction) << 16) / div);
    }
}
