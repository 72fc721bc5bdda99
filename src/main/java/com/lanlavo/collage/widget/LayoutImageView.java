/*
 * Marks a layout thumbnail as selected or not by tinting its image with one of two colors from
 * resources through a color filter. The colors are loaded once in each constructor, and setChecked
 * applies a filter only when the flag changes.
 */
package com.lanlavo.collage.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import photoeditorfree.photoeditorpro.photoeditor.R;

public class LayoutImageView extends AppCompatImageView
{
	private int   selectedColor;
	private int   unselectedColor;
	private boolean  selected = false;
	
	
	public LayoutImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		
		initColors();
	}

	public LayoutImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		initColors();
	}
	
	private void initColors()
	{
		selectedColor = ContextCompat.getColor(getContext(), R.color.b3);
		unselectedColor = ContextCompat.getColor(getContext(), R.color.g2);
	}
	
	public void setChecked(boolean inChecked)
	{
		// The flag starts false, so calling setChecked(false) first applies no filter at all; the
		// image stays untinted until the flag has been set to true at least once.
		if (selected == inChecked) { return; }
		
		selected = inChecked;
		
		setColorFilter(selected ? selectedColor : unselectedColor);
	}
}
