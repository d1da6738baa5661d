/*
 * Makes the threads for a RestRequest: daemon threads at normal priority in the security manager's
 * group, or else the caller's group, named from the owner's result.
 */
package app.render;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class RestThreadFactory implements ThreadFactory {

   public final RestRequest owner;
   public final AtomicInteger threadIndex;
   public final ThreadGroup group;


   public RestThreadFactory(RestRequest owner) {
      this.owner = owner;
      this.threadIndex = new AtomicInteger(1);
      SecurityManager securityManager = System.getSecurityManager();
      this.group = securityManager != null?securityManager.getThreadGroup():Thread.currentThread().getThreadGroup();
   }

   @Override
   public final Thread newThread(Runnable runnable) {
      // Numbering starts at 1 and the atomic counter keeps names distinct within this factory, so
      // a result of api gives api-rest-request-1, then api-rest-request-2.
      String name = (String)this.owner.result + "-rest-request-" + this.threadIndex.getAndIncrement();
      Thread thread = new Thread(this.group, runnable, name, 0L);
      thread.setDaemon(true);
      thread.setPriority(5);
      return thread;
   }
}
