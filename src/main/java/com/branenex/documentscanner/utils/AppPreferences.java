/*
 * Keeps one app-wide, app-private SharedPreferences file in a static field, which init must fill
 * before the getters return stored data. getFolderSortOrder falls back to "date_added ASC" when
 * init has not run or no order is stored. putAnyThing writes a single typed value to whatever
 * preferences object it is given.
 */
package com.branenex.documentscanner.utils;

import android.content.Context;
import android.content.SharedPreferences;

public final class AppPreferences {
   /**
    * Each caller shares this one instance, and its state lives in the static prefs field.
    */
   public static final AppPreferences INSTANCE = new AppPreferences();
   private static SharedPreferences prefs;

   private AppPreferences() {
   }

   public final String getFolderSortOrder() {
      SharedPreferences preferences = prefs;
      String sortOrder = "date_added ASC";
      if (preferences != null) {
         String stored = preferences.getString("main.folder.sort.order", "date_added ASC");
         if (stored != null) {
            sortOrder = stored;
         }
      }

      return sortOrder;
   }

   public final SharedPreferences getPrefs() {
      // This returns null until init has been called.
      return prefs;
   }

   public final void init(Context context) {
      // A later call replaces the stored instance.
      prefs = context.getSharedPreferences("shared_prefs", Context.MODE_PRIVATE);
   }

   /**
    * Only Boolean, Integer, Long, Float and String values are accepted. Any other value, such as a
    * Double or null, throws IllegalArgumentException before anything is written. Accepted values
    * are saved asynchronously by apply.
    */
   public final <T> void putAnyThing(SharedPreferences preferences, String key, T value) {
      SharedPreferences.Editor editor = preferences.edit();
      if (value instanceof Boolean) {
         editor.putBoolean(key, (Boolean)value);
      } else if (value instanceof Integer) {
         editor.putInt(key, ((Number)value).intValue());
      } else if (value instanceof Long) {
         editor.putLong(key, ((Number)value).longValue());
      } else if (value instanceof Float) {
         editor.putFloat(key, ((Number)value).floatValue());
      } else if (value instanceof String) {
         editor.putString(key, (String)value);
      } else {
         throw new IllegalArgumentException();
      }

      editor.apply();
   }
}
