/*
 * An AppCompatImageView that implements Checkable, so the drawable in a state-list image or
 * background can change with the checked state. The flag feeds onCreateDrawableState, and
 * setChecked triggers a refresh only when the value actually flips; toggle simply goes through
 * setChecked.
 */
package com.lanlavo.collage.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import androidx.appcompat.widget.AppCompatImageView;

public class CheckedImageView extends AppCompatImageView implements Checkable
{
	private boolean				checked;
	private static final int[]	checkedStateSet	= { android.R.attr.state_checked };

	public CheckedImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public int[] onCreateDrawableState(final int extraSpace)
	{
		// The +1 reserves the slot that state_checked fills when merged in below.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);

		if (this.isChecked())
		{
			View.mergeDrawableStates(drawableState, CheckedImageView.checkedStateSet);
		}

		return drawableState;
	}

	@Override
	public void setChecked(final boolean checked)
	{
		// Setting the same value again does nothing, so repeated calls cost no redraw.
		if (this.checked == checked)
		{
			return;
		} else
		{
			this.checked = checked;
		}

		this.invalidate();
		this.refreshDrawableState();
	}

	public CheckedImageView(Context context, AttributeSet attrs, int defStyle)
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
