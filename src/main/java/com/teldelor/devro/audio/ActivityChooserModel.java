/*
 * Keeps, per history file name, one shared list of the activities that resolve an Intent plus a
 * list of past choices, and tells DataSetObservable observers when either changes. getInstance
 * creates or reuses the model and queues a background history read. setIntent fills the activity
 * list. chooseActivity and setDefaultActivity each append a HistoricalRecord; the list is trimmed
 * to historySize, queued for persisting, and handed with the activity list to the history handler.
 * addHistoricalRecord needs getInstance to have taken the read path first.
 */
package com.teldelor.devro.audio;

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

class ActivityChooserModel extends DataSetObservable {
	static final String LOG_TAG = ActivityChooserModel.class.getSimpleName();
    /**
     * Guards sModelsByName; getInstance holds it while looking up, creating and scheduling, so
     * callers with the same file name share one model.
     */
    private static final Object sRegistryLock = new Object();
    private static final Map<String, ActivityChooserModel> sModelsByName = new HashMap<String, ActivityChooserModel>();
    /**
     * One worker thread serves every model, so read and persist tasks run one at a time in
     * submission order.
     */
    private static final Executor sSingleExecutor = Executors.newSingleThreadExecutor();
    final Object instanceLock = new Object();
    final Context context;
    private final List<WeightedResolveInfo> activities = new ArrayList<WeightedResolveInfo>();
    final List<HistoricalRecord> historicalRecords = new ArrayList<HistoricalRecord>();
    final Handler handler;
    final String historyFileName;
    private Intent intent;
    private ActivityChooseInterceptor onChooseActivityListener;
    private ListsCallback historyHandler = new DefaultHistoryHandler();
    private int historySize = HISTORY_SIZE_DEFAULT;
    /**
     * Default maximum number of history records.
     */
    private static final int HISTORY_SIZE_DEFAULT = 50;
    /**
     * getInstance queues a read only while this flag and historyChanged are both true, and then
     * clears this flag. addHistoricalRecord sets it again after queuing a persist, so the next
     * getInstance can read again.
     */
    private boolean canReadHistory = true;
    private boolean historicalDataRead = false;
    boolean historyChanged = true;
    public static ActivityChooserModel getInstance(Context context, String fileName) {
        synchronized (sRegistryLock) {
            ActivityChooserModel dataModel = sModelsByName.get(fileName);
            if (dataModel == null) {
                dataModel = new ActivityChooserModel(context, fileName);
                sModelsByName.put(fileName, dataModel);
            }
            
			// read the history in the background if needed
			synchronized (dataModel.instanceLock) {
				if (dataModel.canReadHistory && dataModel.historyChanged) {
					dataModel.canReadHistory = false;
					dataModel.historicalDataRead = true;
					if (!TextUtils.isEmpty(dataModel.historyFileName)) {
						sSingleExecutor.execute(new ReadHistoryTask(dataModel));
					}
				}
		   }

            return dataModel;
        }
    }

    
    /**
     * Keeps the application context rather than the one passed in, so a model held in the static
     * registry does not keep the caller's context alive.
     */
    private ActivityChooserModel(Context context, String historyFileName) {
    	handler = new Handler();
        this.context = context.getApplicationContext();
        // Appends .xml when it is missing: history becomes history.xml and log.xml stays log.xml.
        // Null or empty names are kept as they are, and with them no read or persist task is
        // queued.
        if (!TextUtils.isEmpty(historyFileName)
                && !historyFileName.endsWith(".xml")) {
            this.historyFileName = historyFileName + ".xml";
        } else {
            this.historyFileName = historyFileName;
        }
    }
    
    /**
     * Must run after getInstance has taken the read path for this model, or it throws
     * IllegalStateException. Adds the record, trims the list, queues a persist when the history
     * changed, notifies listeners, and returns whether the list accepted the record.
     */
    private boolean addHistoricalRecord(HistoricalRecord historicalRecord) {
        synchronized (instanceLock) {
            final boolean added = historicalRecords.add(historicalRecord);
            if (added) {
                historyChanged = true;
                trimHistory();
                
				// persist the history in the background
				synchronized (instanceLock) {
					if (!historicalDataRead) {
						throw new IllegalStateException("No preceding call to #readHistoricalData");
					}
					if (historyChanged) {
						historyChanged = false;
						canReadHistory = true;
						if (!TextUtils.isEmpty(historyFileName)) {
							sSingleExecutor.execute(new PersistHistoryTask(this));
						}
				   }
				}

                notifyHistoryChanged();
            }
            return added;
        }
    }
    
    /**
     * Does nothing until a history handler is set and the intent has resolved at least one
     * activity. The handler gets the live activity list and a read-only view of the records, and
     * then observers are notified.
     */
    final void notifyHistoryChanged() {
        synchronized (instanceLock) {
            if (historyHandler == null || activities.isEmpty()) {
                return;
            }
            historyHandler.onListsReady(activities, Collections.unmodifiableList(historicalRecords));
            notifyChanged();
        }
    }
    
    /**
     * The oldest records sit at the front: with historySize 50 and 53 records, index 0 is removed
     * three times. Its caller holds instanceLock.
     */
    final void trimHistory() {
        final int recordCount = historicalRecords.size();
        int itemsToDelete = recordCount - historySize;
        if (itemsToDelete <= 0) {
            return;
        }
        historyChanged = true;
        for (int i = 0; i < itemsToDelete; i++) {
            historicalRecords.remove(0);
        }
    }
    
    public final int getActivityCount() {
        synchronized (instanceLock) {
            return activities.size();
        }
    }

    /**
     * Matches by reference, not equals, so only a ResolveInfo taken from this model's own list is
     * found; any other returns -1.
     */
    public final int getActivityIndex(ResolveInfo activity) {
        final List<WeightedResolveInfo> activities = this.activities;
        final int activityCount = activities.size();
        for (int i = 0; i < activityCount; i++) {
            WeightedResolveInfo currentActivity = activities.get(i);
            if (currentActivity.resolveInfo == activity) {
                return i;
            }
        }
        return -1;
    }
    
    public final ResolveInfo getActivity(int index) {
        synchronized (instanceLock) {
            return activities.get(index).resolveInfo;
        }
    }
    
    /**
     * Passing the same Intent object again does nothing. A new intent rebuilds the list from the
     * package manager with flags 0; null empties the list and notifies observers directly.
     */
    public final void setIntent(Intent intent) {
        synchronized (instanceLock) {
            if (this.intent == intent) {
                return;
            }
            this.intent = intent;
            activities.clear();
            if (this.intent != null) {
                List<ResolveInfo> resolveInfos = context.getPackageManager()
                        .queryIntentActivities(intent, 0);
                final int resolveInfoCount = resolveInfos.size();
                for (int i = 0; i < resolveInfoCount; i++) {
                    ResolveInfo resolveInfo = resolveInfos.get(i);
                    activities.add(new WeightedResolveInfo(this, resolveInfo));
                }
                notifyHistoryChanged();
            } else {
                notifyChanged();
            }
        }
    }
    
    public final void setOnChooseActivityListener(ActivityChooseInterceptor listener) {
        onChooseActivityListener = listener;
    }
    
    /**
     * Returns a copy of the intent aimed at the chosen component. If the interceptor returns true,
     * it returns null and records nothing; otherwise it appends a record of weight 1.
     */
    public final Intent chooseActivity(int index) {
        WeightedResolveInfo chosenActivity = activities.get(index);
        ComponentName defaultActivity = new ComponentName(
                chosenActivity.resolveInfo.activityInfo.packageName,
                chosenActivity.resolveInfo.activityInfo.name);
        Intent choiceIntent = new Intent(intent);
        choiceIntent.setComponent(defaultActivity);
        if (onChooseActivityListener != null) {
            final boolean handled = onChooseActivityListener.intercept();
            if (handled) {
                return null;
            }
        }
        HistoricalRecord historicalRecord = new HistoricalRecord(defaultActivity,
                System.currentTimeMillis(), 1.0f);
        addHistoricalRecord(historicalRecord);
        return choiceIntent;
    }
    
    public final ResolveInfo getDefaultActivity() {
        synchronized (instanceLock) {
            if (!activities.isEmpty()) {
                return activities.get(0).resolveInfo;
            }
        }
        return null;
    }

    /**
     * Treats index 0 as the current default. The weight is the old default's weight minus the new
     * one's, plus 5: weights 3.0 and 1.0 give 7.0.
     */
    public final void setDefaultActivity(int index) {
        WeightedResolveInfo newDefaultActivity = activities.get(index);
        WeightedResolveInfo oldDefaultActivity = activities.get(0);
        float weight;
        if (oldDefaultActivity != null) {
            weight = (oldDefaultActivity.weight - newDefaultActivity.weight) + 5;
        } else {
            weight = DEFAULT_ACTIVITY_INFLATION;
        }
        ComponentName defaultActivity = new ComponentName(
                newDefaultActivity.resolveInfo.activityInfo.packageName,
                newDefaultActivity.resolveInfo.activityInfo.name);
        HistoricalRecord historicalRecord = new HistoricalRecord(defaultActivity,
                System.currentTimeMillis(), weight);
        addHistoricalRecord(historicalRecord);
    }
    
    private static final float DEFAULT_ACTIVITY_INFLATION = 1f;
}
