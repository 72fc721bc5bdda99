package unnamed;

import android.content.Context;

/**
 * Each helper is created on first use and then reused for later calls.
 */
public class StyleDelegate implements StyleHandler {

	private StyleApplier firstHelper;

	private ThemeApplier secondHelper;

	public StyleDelegate() {
	}

	@Override
	public void applyStyle(int value) {
		if (this.firstHelper == null) {
			this.firstHelper = new StyleApplier();
		}

		this.firstHelper.apply(value);
	}

	@Override
	public void applyTheme(Context context, int value) {
		if (this.secondHelper == null) {
			this.secondHelper = new ThemeApplier();
		}

		this.secondHelper.apply(context, value);
	}
}
