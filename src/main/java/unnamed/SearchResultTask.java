package unnamed;

import android.text.TextUtils;

import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Delivers a JSON result to every ad session whose keyword is in this task's keyword set.
 */
public class SearchResultTask extends BaseAsyncTask
{
  public SearchResultTask(TaskQueue.TaskCallback paramTaskCallback, HashSet<String> paramHashSet, JSONObject paramJSONObject, long paramLong)
  {
    super(paramTaskCallback, paramHashSet, paramJSONObject, paramLong);
  }

  /**
   * Does nothing when no TaskManager instance exists. Each matching session receives the payload
   * and this task's timestamp.
   */
  private void dispatchResult(String paramString)
  {
    TaskManager localTaskManager = TaskManager.getInstance();
    if (localTaskManager == null)
      return;
    Iterator localIterator = localTaskManager.getSessions().iterator();
    while (localIterator.hasNext())
    {
      AdSessionImpl localAdSessionImpl = (AdSessionImpl)localIterator.next();
      if (this.keywords.contains(localAdSessionImpl.getKeyword()))
        localAdSessionImpl.getResultSink().deliver(paramString, this.timestamp);
    }
  }

  @Override
  protected String doInBackground(Object... paramArrayOfObject)
  {
    // A duplicate for this callback id returns null, so nothing is dispatched.
    if (TaskUtils.isDuplicate(this.json, this.callback.getId()))
      return null;
    this.callback.onResult(this.json);
    return this.json.toString();
  }

  @Override
  protected void onPostExecute(String paramString)
  {
    // Null or empty results are not dispatched, but the superclass hook always runs.
    if (!TextUtils.isEmpty(paramString))
      dispatchResult(paramString);
    super.onPostExecute(paramString);
  }
}
