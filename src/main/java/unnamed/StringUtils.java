/*
 * Two string helpers: one replaces literal substrings, the other formats a byte count as megabytes
 * or kilobytes with a fixed number of decimals.
 */
package unnamed;

public final class StringUtils {
  public static String replaceAll(String text, String find, String replace) {
    // If find is absent, the text is returned unchanged.
    int index = text.indexOf(find);
    if (index != -1) {
      StringBuffer sb = new StringBuffer();
      int start = 0;
      do {
        // Appends the text before each match and then the replacement, and resumes searching after
        // the match, so matches never overlap.
        sb.append(text.substring(start, index)).append(replace);
        start = index + find.length();
      } while ((index = text.indexOf(find, start)) != -1);
      sb.append(text.substring(start));
      text = sb.toString();
    }
    return text;
  }

  public static String formatSize(long size, int decimals) {
    int factor = 1;
    for (int i = 0; i < decimals; i++) {
      factor *= 10;
    }
    // scaled by 10^decimals so the fraction survives the integer shift
    long value = size * factor >> 20;
    String unit = " M";
    // Below one whole megabyte, switches to kilobytes. Example: size 512000 with 1 decimal gives
    // 5120000 >> 20 = 4, which is under 10, so the value becomes 5120000 >> 10 = 5000 and the
    // result is "500.0 K".
    if (value < factor) {
      value = size * factor >> 10;
      unit = " K";
    }
    StringBuffer result = new StringBuffer();
    String formatted = String.valueOf(value);
    // Pads with leading zeros, so value 5 with 2 decimals becomes "0.05".
    if (formatted.length() <= decimals) {
      while (formatted.length() < decimals) {
        formatted = new StringBuffer().append("0").append(formatted).toString();
      }
      formatted = new StringBuffer().append("0.").append(formatted).toString();
    } else if (decimals > 0) {
      String whole = formatted.substring(0, formatted.length() - decimals);
      formatted = new StringBuffer().append(whole.concat(".")).append(formatted.substring(formatted.length() - decimals)).toString();
    }
    result.append(formatted).append(unit);
    return result.toString();
  }
}
