/*
 * Acts as a lifecycle observer that calls shutdownNow on its executor when the owner is destroyed,
 * which tries to interrupt running tasks and drops queued ones. It does nothing when no executor
 * is set.
 */
package com.branenex.documentscanner.utils;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import java.util.concurrent.ExecutorService;

public class FileSaveHelper implements LifecycleObserver {
   private ExecutorService executor;

   @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
   public void release() {
      ExecutorService executor = this.executor;
      if (executor != null) {
         executor.shutdownNow();
      }

   }
}
