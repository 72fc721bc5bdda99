/*
 * A FrameLayout that can be checked. When checked, it adds state_checked to its drawable state, so
 * selector backgrounds or foregrounds show the checked look. setChecked ignores a value that does
 * not change anything; a real change sets the field and then refreshes the drawable state, which
 * calls onCreateDrawableState again.
 */
package com.lanlavo.collage.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.FrameLayout;

public class CheckedFrameLayout extends FrameLayout implements Checkable
{
	private boolean				checked;
	private static final int[]	checkedStateSet	= { android.R.attr.state_checked };

	public CheckedFrameLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public int[] onCreateDrawableState(final int extraSpace)
	{
		// Asks for one spare slot so that mergeDrawableStates has room to append state_checked.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);

		if (this.isChecked())
		{
			View.mergeDrawableStates(drawableState, CheckedFrameLayout.checkedStateSet);
		}

		return drawableState;
	}

	@Override
	public void setChecked(final boolean checked)
	{
		// Returning early on an unchanged value skips a needless redraw and state refresh.
		if (this.checked == checked)
		{
			return;
		}
		else
		{
			this.checked = checked;
		}

		this.invalidate();
		this.refreshDrawableState();
	}

	public CheckedFrameLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public boolean isChecked()
	{
		return checked;
	}

	public void toggle()
	{
		this.setChecked(!this.isChecked());
	}
}
