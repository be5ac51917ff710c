/*
 * Sets licenseInvalid to true when the named record store does not exist yet, then opens it with
 * creation enabled so it exists afterwards. Any error is silently ignored.
 */
package unnamed;

public final class StartupCheck {
   public static boolean licenseInvalid = false;
   private static String recordName = "qqmusic2.5";

   public static void verify() {
      try {
         boolean valid = RecordStoreHelper.exists(recordName);
         licenseInvalid = !valid;
         RecordStoreHelper store = new RecordStoreHelper();
         store.open(recordName, true);
         store.close();
      } catch (Exception e) {
      }
   }
}
