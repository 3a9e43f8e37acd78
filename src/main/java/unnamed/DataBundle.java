package unnamed;

import java.io.InputStream;
import java.util.Vector;

/**
 * The game's texts from /strings.txt (UTF-8): line N is string id N, and a literal \n in a line
 * is a line break.
 */
public class DataBundle {

    private String[] strings;

    public DataBundle() {
        Vector lines = new Vector();
        try {
            InputStream in = DataBundle.class.getResourceAsStream("/strings.txt");
            java.io.Reader r = new java.io.InputStreamReader(in, "UTF-8");
            StringBuffer line = new StringBuffer();
            int c;
            // Reads one character at a time and splits lines on '\n'. The resulting Vector index
            // is the string id.
            while ((c = r.read()) != -1) {
                int n = line.length();
                if (c == '\n') {
                    lines.addElement(line.toString());
                    line.setLength(0);
                } else if (c == 'n' && n > 0 && line.charAt(n - 1) == '\\') {
                    line.setCharAt(n - 1, '\n');
                } else if (c != '\r') {
                    line.append((char) c);
                }
            }
            // A last line with no trailing newline is still kept; an empty last line adds no id.
            if (line.length() > 0)
                lines.addElement(line.toString());
            r.close();
        } catch (Exception e) {
            System.out.println("strings: " + e);
        }
        strings = new String[lines.size()];
        lines.copyInto(strings);
    }

    public String getString(int id) {
        // An id outside the loaded lines throws ArrayIndexOutOfBoundsException.
        return strings[id];
    }
}
