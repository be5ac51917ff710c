/*
 * Pairs an integer id, starting at -1, with a Vector of Integer values. Equality compares ids
 * only, so two keys with different values but the same id are equal.
 */
package unnamed;

import java.util.Vector;

public final class IntListKey {
   private int id = -1;
   public Vector values = new Vector();

   public IntListKey(int capacity) {
   }

   public final int getId() {
      return this.id;
   }

   public final void setId(int id) {
      this.id = id;
   }

   public final int[] toIntArray() {
      int[] result = new int[this.values.size()];

      for(int i = 0; i < this.values.size(); ++i) {
         // Every element must be an Integer, or the cast throws.
         result[i] = ((Integer)this.values.elementAt(i)).intValue();
      }

      return result;
   }

   public final boolean equals(Object other) {
      if(other instanceof IntListKey) {
         if(this.id == ((IntListKey)other).id) {
            return true;
         }

         return false;
      } else {
         return false;
      }
   }
}
