/*
 * Keeps one shared model for each history file name. The model lists the activities that can
 * handle an intent, records each choice as a timestamped, weighted UsageEntry, and re-ranks the
 * list from that history. getInstance creates or reuses a model under a global lock and queues a
 * ReadHistoryTask on one background thread when the model's flags allow it. Choosing an activity
 * or setting a default appends a record, trims the history to its cap, queues a PersistHistoryTask
 * and re-sorts. Sorting is handed to a ListsListener, and observers are told after each re-sort or
 * when the list is cleared.
 */
package com.mivorio.dev331365.app438304;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

class ActivityHistory extends DataSetObservable {
   static final String TAG = ActivityHistory.class.getSimpleName();

   private static final Object LOCK = new Object();

   /**
    * Holds one model per history file name so that every caller of getInstance with the same name
    * shares its lists and flags; guarded by LOCK.
    */
   private static final Map sRegistries = new HashMap();

   /**
    * A single thread runs every read and persist task one at a time, in the order they were
    * submitted.
    */
   private static final Executor sExecutor = Executors.newSingleThreadExecutor();

   /**
    * Guards the activity list, the history and the flags below.
    */
   final Object mLock = new Object();

   private final List mActivities = new ArrayList();

   /**
    * Oldest record first, because trimming removes from index 0.
    */
   final List mHistoricalRecords = new ArrayList();

   private Intent mIntent;
   private BooleanProvider mChooseListener;
   /**
    * Reorders mActivities in place from the history each time sortActivities runs.
    */
   private ListsListener mActivitySorter = new ResolveInfoRanker(this);
   /**
    * Caps mHistoricalRecords: with 50, adding a 51st record drops the oldest one.
    */
   private int mHistoryMaxSize = 50;
   /**
    * Cleared when a read is queued and set again when a persist is queued; getInstance queues a
    * read only while both this and mHistoryChanged are set.
    */
   private boolean mReadyToPersist = true;
   /**
    * Set by getInstance when it queues a read; addHistoricalRecord throws IllegalStateException
    * while it is still false.
    */
   private boolean mReadShareHistoryCalled = false;
   /**
    * Starts true so that the first getInstance for a new model queues a read.
    */
   boolean mHistoryChanged = true;
   /**
    * The no-argument Handler binds to the Looper of the thread that builds the model, so that
    * thread needs one.
    */
   final Handler mHandler = new Handler();
   final String mHistoryFileName;
   final Context mContext;

   /**
    * Stores the application context because the model lives in a static map beyond any one caller.
    * A name such as "recent" becomes "recent.xml", while "recent.xml" is kept as it is. A null or
    * empty name is stored unchanged, and then no read or persist task is ever queued.
    */
   private ActivityHistory(Context context, String historyFileName) {
      this.mContext = context.getApplicationContext();
      if (!TextUtils.isEmpty(historyFileName)
              && !historyFileName.endsWith(".xml")) {
         this.mHistoryFileName = historyFileName + ".xml";
      } else {
         this.mHistoryFileName = historyFileName;
      }

   }

   /**
    * Creation, lookup and the read check all run under LOCK, so two callers with the same name
    * can't build two models or queue two reads. The model is returned at once, possibly before its
    * background read has finished.
    */
   public static ActivityHistory getInstance(Context context,
                                             String historyFileName) {
      synchronized (LOCK) {
         ActivityHistory dataModel = (ActivityHistory) sRegistries
                 .get(historyFileName);
         if (dataModel == null) {
            dataModel = new ActivityHistory(context, historyFileName);
            sRegistries.put(historyFileName, dataModel);
         }

         // Load the stored history once, in the background
         synchronized (dataModel.mLock) {
            if (dataModel.mReadyToPersist && dataModel.mHistoryChanged) {
               dataModel.mReadyToPersist = false;
               dataModel.mReadShareHistoryCalled = true;
               if (!TextUtils.isEmpty(dataModel.mHistoryFileName)) {
                  sExecutor.execute(new ReadHistoryTask(dataModel));
               }
            }
         }

         return dataModel;
      }
   }

   /**
    * ArrayList.add returns true here, so each record marks the history changed and trims it to the
    * cap before persisting, which means the saved history never exceeds mHistoryMaxSize. The inner
    * lock on mLock is reentrant. The persist task is queued only after getInstance has run, and
    * the activities are re-sorted last so that the ranking sees the trimmed history.
    */
   private boolean addHistoricalRecord(UsageEntry historicalRecord) {
      boolean added;
      synchronized (this.mLock) {
         added = this.mHistoricalRecords.add(historicalRecord);
         if (added) {
            this.mHistoryChanged = true;
            this.trimHistoricalRecords();
            synchronized (this.mLock) {
               if (!this.mReadShareHistoryCalled) {
                  throw new IllegalStateException(
                          "No preceding call to #readHistoricalData");
               }

               if (this.mHistoryChanged) {
                  this.mHistoryChanged = false;
                  this.mReadyToPersist = true;
                  if (!TextUtils.isEmpty(this.mHistoryFileName)) {
                     sExecutor.execute(new PersistHistoryTask(this));
                  }
               }
            }

            this.sortActivities();
         }
      }

      return added;
   }

   /**
    * Does nothing when there is no sorter or no activities, and in that case no observer is
    * notified. The sorter gets a read-only view of the history, so it may reorder the activities
    * but can't change the records.
    */
   final void sortActivities() {
      synchronized (this.mLock) {
         if (this.mActivitySorter != null && !this.mActivities.isEmpty()) {
            ListsListener sorter = this.mActivitySorter;
            List activities = this.mActivities;
            List historicalRecords = Collections
                    .unmodifiableList(this.mHistoricalRecords);
            sorter.onLists(
                    activities, historicalRecords);
            this.notifyChanged();
         }
      }

   }

   /**
    * Callers hold mLock. For example, with 53 records and a cap of 50, trimCount is 3, so index 0
    * is removed three times and the three oldest records go.
    */
   final void trimHistoricalRecords() {
      List historicalRecords = this.mHistoricalRecords;
      int trimCount = historicalRecords.size() - this.mHistoryMaxSize;
      if (trimCount > 0) {
         this.mHistoryChanged = true;

         for (int i = 0; i < trimCount; ++i) {
            historicalRecords.remove(0);
         }
      }

   }

   /**
    * Sets the flag without taking mLock and returns true in every case.
    */
   static boolean markHistoryChanged(ActivityHistory history) {
      history.mHistoryChanged = true;
      return true;
   }

   public final int getActivityCount() {
      synchronized (this.mLock) {
         return this.mActivities.size();
      }
   }

   /**
    * Compares references, so only the very ResolveInfo instance held in the list matches; returns
    * -1 when no instance matches.
    */
   public final int getActivityIndex(ResolveInfo activity) {
      List activities = this.mActivities;
      int activityCount = activities.size();

      for (int i = 0; i < activityCount; ++i) {
         WeightedResolveInfo currentActivity = (WeightedResolveInfo) activities
                 .get(i);
         if (currentActivity.resolveInfo == activity) {
            return i;
         }
      }

      return -1;
   }

   public final ResolveInfo getActivity(int index) {
      synchronized (this.mLock) {
         return ((WeightedResolveInfo) this.mActivities.get(index)).resolveInfo;
      }
   }

   /**
    * Acts only when a different Intent reference is given. The list is rebuilt from PackageManager
    * with flags 0 and then sorted. A null intent leaves the list empty; because sortActivities
    * skips an empty list, observers are notified directly in that case.
    */
   public final void setIntent(Intent intent) {
      synchronized (this.mLock) {
         if (this.mIntent != intent) {
            this.mIntent = intent;
            this.mActivities.clear();
            if (this.mIntent != null) {
               List<ResolveInfo> resolveInfos = this.mContext.getPackageManager()
                       .queryIntentActivities(this.mIntent, 0);
               int resolveInfoCount = resolveInfos.size();

               for (int i = 0; i < resolveInfoCount; ++i) {
                  ResolveInfo resolveInfo = resolveInfos.get(i);
                  this.mActivities.add(new WeightedResolveInfo(this,
                          resolveInfo));
               }

               this.sortActivities();
            } else {
               this.notifyChanged();
            }
         }

      }
   }

   public final void setChooseListener(BooleanProvider listener) {
      this.mChooseListener = listener;
   }

   /**
    * Returns an explicit copy of the current intent aimed at the chosen component. When the choose
    * listener's isEnabled returns true, the method returns null and records nothing; otherwise it
    * adds a record of weight 1.0. An index outside the list throws IndexOutOfBoundsException.
    */
   public final Intent chooseActivity(int index) {
      WeightedResolveInfo chosenActivity = (WeightedResolveInfo) this.mActivities
              .get(index);
      ComponentName chosenName = new ComponentName(
              chosenActivity.resolveInfo.activityInfo.packageName,
              chosenActivity.resolveInfo.activityInfo.name);
      Intent choiceIntent = new Intent(this.mIntent);
      choiceIntent.setComponent(chosenName);
      if (this.mChooseListener != null) {
         boolean intercepted = this.mChooseListener.isEnabled();
         if (intercepted) {
            return null;
         }
      }

      UsageEntry historicalRecord = new UsageEntry(chosenName, System
              .currentTimeMillis(), 1.0F);
      this.addHistoricalRecord(historicalRecord);
      return choiceIntent;
   }

   public final ResolveInfo getDefaultActivity() {
      synchronized (this.mLock) {
         return !this.mActivities.isEmpty() ? ((WeightedResolveInfo) this.mActivities
                 .get(0)).resolveInfo : null;
      }
   }

   /**
    * Records the chosen activity with a weight built from the current top entry. For example, a
    * top weight of 8 and a chosen weight of 3 give a record weight of 8 - 3 + 5 = 10. The effect
    * on the order depends on the sorter.
    */
   public final void setDefaultActivity(int index) {
      WeightedResolveInfo newDefaultActivity = (WeightedResolveInfo) this.mActivities
              .get(index);
      WeightedResolveInfo oldDefaultActivity = (WeightedResolveInfo) this.mActivities
              .get(0);
      float weight = oldDefaultActivity != null ?
              oldDefaultActivity.weight - newDefaultActivity.weight + 5.0F : 1.0F;
      ComponentName defaultName = new ComponentName(
              newDefaultActivity.resolveInfo.activityInfo.packageName,
              newDefaultActivity.resolveInfo.activityInfo.name);
      UsageEntry historicalRecord = new UsageEntry(defaultName, System
              .currentTimeMillis(), weight);
      this.addHistoricalRecord(historicalRecord);
   }
}
