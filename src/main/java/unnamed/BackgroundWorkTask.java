/*
 * Does no work of its own: doInBackground passes null to the callback at once and returns null.
 */
package unnamed;

public class BackgroundWorkTask extends BaseAsyncTask {
	public BackgroundWorkTask(TaskCallback callback) {
		super(callback);
	}

	@Override
	protected String doInBackground(Object... params) {
		callback.onResult(null);
		return null;
	}
}
