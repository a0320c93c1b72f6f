/*
 * Holder of a name, an id and a token, all fixed at construction.
 */
package unnamed;

public final class Identity {
   public final String name;
   public final String id;
   public final String token;

   public Identity(String name, String id, String token) {
      this.name = name;
      this.id = id;
      this.token = token;
   }
}
