/*
 * Passes style and theme requests to a StyleApplier and a ThemeApplier, each created on its first
 * request and reused afterwards.
 */
package unnamed;

import android.content.Context;

public class StyleDelegate implements StyleHandler {

	private StyleApplier styleApplier;

	private ThemeApplier themeApplier;

	public StyleDelegate() {
	}

	@Override
	public void applyStyle(int value) {
		if (this.styleApplier == null) {
			this.styleApplier = new StyleApplier();
		}

		this.styleApplier.apply(value);
	}

	@Override
	public void applyTheme(Context context, int value) {
		if (this.themeApplier == null) {
			this.themeApplier = new ThemeApplier();
		}

		this.themeApplier.apply(context, value);
	}
}
