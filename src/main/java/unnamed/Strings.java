package unnamed;

import java.io.InputStream;
import java.util.Hashtable;

/**
 * The application's text table, read once from the UTF-8 resource /strings.txt (one key=value a
 * line). Keys start with m (menu labels), t (texts) or d (request XML fragments).
 */
public final class Strings {
    private static final Hashtable table = new Hashtable();

    static {
        load("/strings.txt");
    }

    private Strings() {
    }

    private static void load(String path) {
        try {
            InputStream in = Strings.class.getResourceAsStream(path);
            if (in == null) {
                System.out.println("string table missing: " + path);
                return;
            }
            byte[] buffer = new byte[1024];
            byte[] data = new byte[0];
            int n;
            while ((n = in.read(buffer)) > 0) {
                byte[] grown = new byte[data.length + n];
                System.arraycopy(data, 0, grown, 0, data.length);
                System.arraycopy(buffer, 0, grown, data.length, n);
                data = grown;
            }
            in.close();
            String text = new String(data, "UTF-8");
            int start = 0;
            while (start < text.length()) {
                int end = text.indexOf('\n', start);
                if (end < 0) {
                    end = text.length();
                }
                String line = text.substring(start, end);
                if (line.endsWith("\r")) {
                    line = line.substring(0, line.length() - 1);
                }
                int eq = line.indexOf('=');
                if (eq > 0 && !line.startsWith("#")) {
                    table.put(line.substring(0, eq).trim(), line.substring(eq + 1));
                }
                start = end + 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the text for the key, or the key itself when the table has no entry.
     */
    public static String get(String key) {
        String value = (String) table.get(key);
        return value != null ? value : key;
    }
}
