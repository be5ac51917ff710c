/*
 * Finds a URL's scheme from its leading characters and resolves relative links against a base URL.
 * getProtocolType returns a code that resolveUrl takes as protocol. Codes 1 and 5 return the
 * trimmed link as it is. Code 0 resolves the link against the base, or against a default host when
 * no base is given. Any other code returns the link unchanged.
 */
package unnamed;

public final class UrlUtils {
   private static String defaultHost = "3g.qq.com";

   /**
    * Compares the start of the trimmed string case-insensitively: "http" gives 1, or 5 when an 's'
    * follows. "wtai" gives 2, "mailto" 3, "javascript" 4, and anything else 0.
    */
   public static short getProtocolType(String url) {
      char[] chars = url.trim().toCharArray();
      if ((chars[0] == 'h' || chars[0] == 'H')
            && (chars[1] == 't' || chars[1] == 'T')
            && (chars[2] == 't' || chars[2] == 'T')
            && (chars[3] == 'p' || chars[3] == 'P')) {
         if (chars[4] == 's' || chars[4] == 'S') {
            return 5;
         }
         return 1;
      }
      if ((chars[0] == 'w' || chars[0] == 'W')
            && (chars[1] == 't' || chars[1] == 'T')
            && (chars[2] == 'a' || chars[2] == 'A')
            && (chars[3] == 'i' || chars[3] == 'I')) {
         return 2;
      }
      if ((chars[0] == 'm' || chars[0] == 'M')
            && (chars[1] == 'a' || chars[1] == 'A')
            && (chars[2] == 'i' || chars[2] == 'I')
            && (chars[3] == 'l' || chars[3] == 'L')
            && (chars[4] == 't' || chars[4] == 'T')
            && (chars[5] == 'o' || chars[5] == 'O')) {
         return 3;
      }
      if ((chars[0] == 'j' || chars[0] == 'J')
            && (chars[1] == 'a' || chars[1] == 'A')
            && (chars[2] == 'v' || chars[2] == 'V')
            && (chars[3] == 'a' || chars[3] == 'A')
            && (chars[4] == 's' || chars[4] == 'S')
            && (chars[5] == 'c' || chars[5] == 'C')
            && (chars[6] == 'r' || chars[6] == 'R')
            && (chars[7] == 'i' || chars[7] == 'I')
            && (chars[8] == 'p' || chars[8] == 'P')
            && (chars[9] == 't' || chars[9] == 'T')) {
         return 4;
      }
      return 0;
   }

   public static String resolveUrl(String url, short protocol, String baseUrl) {
      boolean isHttp;
      switch (protocol) {
         case 0:
            isHttp = false;
            break;
         case 1:
         case 5:
            isHttp = true;
            break;
         default:
            return url;
      }
      try {
         int hostStart = 0;
         int pathStart = 0;
         int lastSlash = 0;
         int basePathEnd = 0;
         // A null or empty url yields null. A url that is only whitespace is returned unchanged.
         if (url != null && url.length() > 0) {
            String trimmed = url.trim();
            if (trimmed != null && trimmed.length() > 0) {
               String base = baseUrl;
               if (base != null && base.length() > 0) {
                  base = base.trim();
                  if (base != null && base.length() > 0) {
                     int queryIndex = base.indexOf('?');
                     // Drops the query part of the base so it cannot hold the slash used for the
                     // directory.
                     if (queryIndex > 0) {
                        base = base.substring(0, queryIndex);
                     }
                  } else {
                     return url;
                  }
               } else {
                  base = defaultHost;
               }
               // absolute URLs are returned as they are
               if (isHttp) {
                  return trimmed;
               }
               // hostStart skips past the scheme so the slashes in "://" are never taken as path
               // separators. pathStart marks where the host ends, or the whole base when it has no
               // path.
               hostStart = base.substring(0, 4).toLowerCase().compareTo("http") == 0 ? 8 : 0;
               if (hostStart > 0) {
                  pathStart = base.indexOf('/', 8);
               } else {
                  pathStart = base.indexOf('/', 0);
               }
               if (pathStart <= 0) {
                  pathStart = base.length();
               }
               lastSlash = base.lastIndexOf('/');
               // If the last slash lies inside the scheme, the base has no path and is kept whole.
               if (lastSlash < hostStart) {
                  lastSlash = base.length();
               }
               int parentCount;
               // A leading slash resolves from the host root. Any other first character except a
               // dot resolves from the base's directory. A leading dot goes to "../" handling.
               if (trimmed.length() > 0 && trimmed.charAt(0) == '/') {
                  base = base.substring(0, pathStart);
               } else if (trimmed.length() > 0 && trimmed.charAt(0) != '.') {
                  base = base.substring(0, lastSlash);
               } else {
                  // count and strip leading "../" segments
                  parentCount = -1;
                  int cmp = 0;
                  while (cmp == 0) {
                     ++parentCount;
                     // Strips leading "../" segments only while more than three characters remain,
                     // so a link of just "../" is left as it is.
                     if (trimmed.length() > 3) {
                        cmp = trimmed.substring(0, 3).compareTo("../");
                        if (cmp == 0) {
                           trimmed = trimmed.substring(3, trimmed.length());
                        }
                     } else {
                        cmp = -1;
                     }
                  }
                  base = base.substring(0, lastSlash);
                  do {
                     if (parentCount-- <= 0) {
                        break;
                     }
                     basePathEnd = base.lastIndexOf('/');
                     if (basePathEnd > hostStart) {
                        base = base.substring(0, basePathEnd);
                     }
                  } while (true);
               }
               if (trimmed.charAt(0) != '/' && base.charAt(base.length() - 1) != '/') {
                  return new StringBuffer().append(base).append('/').append(trimmed).toString();
               }
               return (trimmed.charAt(0) == '/' && base.charAt(base.length() - 1) == '/') ? new StringBuffer().append(base).append(trimmed.substring(1, trimmed.length())).toString() : new StringBuffer().append(base).append(trimmed).toString();
            }
            return url;
         }
         return null;
      } catch (Exception e) {
         e.printStackTrace();
         // Any exception during resolution returns the default host string.
         return defaultHost;
      }
   }
}
