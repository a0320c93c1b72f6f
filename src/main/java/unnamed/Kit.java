/*
 * Base for a unit of work that produces a Result in doInBackground, bound to its owner, context,
 * callback and id manager through initialize. compareTo orders kits by dependency: a kit sorts
 * after any kit its DependsOn annotation lists, and annotated kits sort after unannotated ones
 * when neither depends on the other.
 */
package unnamed;

import android.content.Context;

import java.io.File;

public abstract class Kit<Result> implements Comparable {
   public Context context;
   public Fabric  fabric;
   protected IdManager idManager;
   Callback<Result> initializationCallback;
   protected InitializationFuture<Result> result = new InitializationFuture(this);
   /**
    * Null when the subclass carries no DependsOn annotation, which makes dependsOn return false.
    */
   final DependsOn  moduleAnnotation = (DependsOn)this.getClass().getAnnotation(DependsOn.class);

   @Override
   public int compareTo(Object o) {
      Kit<?> other = (Kit<?>) o;
      if (this.dependsOn(other)) {
         return 1;
      }
      else if (other.dependsOn(this)) {
         return -1;
      }
      else if (this.moduleAnnotation != null && other.moduleAnnotation == null) {
         return 1;
      }
      else if (this.moduleAnnotation == null && other.moduleAnnotation != null) {
         return -1;
      }
      else {
         return 0;
      }
   }

   final void initialize(Context context, Fabric fabric, Callback<Result> initializationCallback, IdManager idManager) {
      this.fabric = fabric;
      // Wraps the context in a FileStore under ".Fabric" plus separator plus this kit's identifier.
      this.context = new FileStore(context, this.getIdentifier(), ".Fabric" + File.separator + this.getIdentifier());
      this.initializationCallback = initializationCallback;
      this.idManager = idManager;
   }

   public boolean isInitializable() {
      return true;
   }

   private boolean dependsOn(Kit<?> b) {
      if (this.moduleAnnotation != null) {
         Class[] modules = moduleAnnotation.value();
         for (Class module : modules) {
            // isAssignableFrom also matches subclasses, so listing a base kit class covers every
            // kit extending it.
            if (module.isAssignableFrom(b.getClass())) {
               return true;
            }
         }
      }

      return false;
   }

   public abstract String getIdentifier();

   public abstract String getVersion();

   public abstract Result doInBackground();
}
