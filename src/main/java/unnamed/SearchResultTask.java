/*
 * Hands a JSON payload to its callback in the background and then forwards the text to matching
 * sessions. doInBackground returns null for a payload that TaskUtils reports as a duplicate for
 * the callback's id. Otherwise it calls onResult and returns the JSON text. onPostExecute delivers
 * non-empty text, with the timestamp, to each session whose keyword is in keywords.
 */
package unnamed;

import android.text.TextUtils;

import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONObject;

public class SearchResultTask extends BaseAsyncTask
{
  public SearchResultTask(TaskQueue.TaskCallback callback, HashSet<String> keywords, JSONObject json, long timestamp)
  {
    super(callback, keywords, json, timestamp);
  }

  private void dispatchResult(String result)
  {
    TaskManager taskManager = TaskManager.getInstance();
    if (taskManager == null)
      return;
    Iterator<AdSessionImpl> iterator = taskManager.getSessions().iterator();
    while (iterator.hasNext())
    {
      AdSessionImpl session = iterator.next();
      if (this.keywords.contains(session.getKeyword()))
        session.getResultSink().deliver(result, this.timestamp);
    }
  }

  @Override
  protected String doInBackground(Object... params)
  {
    if (TaskUtils.isDuplicate(this.json, this.callback.getId()))
      return null;
    this.callback.onResult(this.json);
    return this.json.toString();
  }

  @Override
  protected void onPostExecute(String result)
  {
    if (!TextUtils.isEmpty(result))
      dispatchResult(result);
    super.onPostExecute(result);
  }
}
