package com.branenex.documentscanner.utils;

import android.util.Log;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.MutableLiveData;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Delivers each value set through setValue to at most one observer, and only once.
 */
public class SingleLiveEvent<T> extends MutableLiveData<T> {
   private final AtomicBoolean pending = new AtomicBoolean(false);

   @Override
   public void observe(LifecycleOwner owner, final Observer<? super T> observer) {
      if (this.hasActiveObservers()) {
         Log.w("SingleLiveEvent", "Multiple observers registered but only one will be notified of changes.");
      }

      super.observe(owner, new Observer<T>() {
         @Override
         public void onChanged(T t) {
            // compareAndSet lets only the first wrapper consume a pending value. Values arriving
            // without a prior setValue call, such as redelivery to a new observer, are dropped.
            if (SingleLiveEvent.this.pending.compareAndSet(true, false)) {
               observer.onChanged(t);
            }

         }
      });
   }

   @Override
   public void setValue(T t) {
      // Set before super.setValue, so any onChanged that the call leads to already finds the flag set.
      this.pending.set(true);
      super.setValue(t);
   }
}
