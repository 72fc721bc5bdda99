/*
 * Draws one drawable through a matrix that is built only when an image is set, from the scale type
 * and the size given earlier through setViewSize. Callers therefore call setScaleType and
 * setViewSize before setImageDrawable or setImageBitmap; changing either one afterwards has no
 * effect until the image is set again. The drawable keeps its intrinsic bounds, and the matrix
 * alone places it in the view. On detach, transient mode recycles the bitmap, while normal mode
 * only hides the drawable so it can be shown again on reattach.
 */
package com.lanlavo.collage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class CollageGridElementView extends View
{
   
   
   private Drawable drawable;
   private Matrix imageMatrix = new Matrix();
   
   /**
    * 0 crops to cover the view, 1 shrinks to fit, and 2 fits centered. Any other value leaves the
    * previous matrix in place.
    */
   private int scaleType = 0;
   
   /**
    * Filled only by setViewSize and never by measurement, so both stay 0 until it is called.
    */
   private int viewWidth;
   private int viewHeight;
   
   private int intrinsicWidth;
   private int intrinsicHeight;
   
   private boolean transientMode;
   
   private RectF srcRect = new RectF();
   private RectF dstRect = new RectF();
   
   private Context context;

   public CollageGridElementView(Context context, AttributeSet attrs, int defStyleAttr)
   {
      super(context, attrs, defStyleAttr);
      this.context = context;
   }


   public CollageGridElementView(Context context, AttributeSet attrs)
   {
      super(context, attrs);
      this.context = context;
   }
   
   /**
    * Detaches the old drawable's callback so it can no longer invalidate this view. The old bitmap
    * is not recycled here.
    */
   private void replaceDrawable(Drawable newDrawable)
   {
       if (drawable != null)
       {
           drawable.setCallback(null);
           unscheduleDrawable(drawable);
       }
       this.drawable = newDrawable;
       if(newDrawable != null)
       {
           newDrawable.setCallback(this);
           if(newDrawable.isStateful())
           {
              newDrawable.setState(getDrawableState());
           }
           newDrawable.setLevel(0);
       }
    }
   
   /**
    * Recycles the bitmap behind a BitmapDrawable and drops the drawable, so onDraw draws nothing
    * until a new image is set.
    */
   public void recycleDrawable()
   {

	   if (drawable == null) { return; }

	   drawable.setCallback(null);
	   unscheduleDrawable(drawable);

	   if (drawable instanceof BitmapDrawable)
	   {
		   Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();

		   if (bitmap != null && !bitmap.isRecycled())
		   {
			   bitmap.recycle();
		   }
	   }
	   drawable = null;
   }
   
   public void setViewSize(int width, int height)
   {
      this.viewWidth = width;
      this.viewHeight = height;
   }

   @Override
   protected void onAttachedToWindow()
   {
      super.onAttachedToWindow();
      
      if(drawable != null)
      {
         drawable.setVisible(getVisibility() == View.VISIBLE, false);
      }
   }

   @Override
   protected void onDetachedFromWindow()
   {
      super.onDetachedFromWindow();
      
      if(drawable != null)
      {
         // Only a non-transient view keeps its drawable for a later reattach; a transient one
         // frees the bitmap at once.
         if (transientMode == false)
         {
            drawable.setVisible(false, false);
         }
         else
         {
            recycleDrawable();
         }
      }
   }
   
   @Override
   protected void onDraw(Canvas canvas)
   {
      super.onDraw(canvas);
      
      if (drawable == null) { return; }
      
      if (imageMatrix != null)
      {
         canvas.concat(imageMatrix);
      }
      drawable.draw(canvas);
   }
   
   public Drawable getDrawable()
   {
      return drawable;
   }

   public void setImageDrawable(Drawable drawable)
   {
      replaceDrawable(drawable);
      // null clears the image: there is no size and no matrix to build.
      if (drawable == null)
      {
         invalidate();
         return;
      }
      
      intrinsicWidth = drawable.getIntrinsicWidth();
      intrinsicHeight = drawable.getIntrinsicHeight();
      
      // Bounds stay at the intrinsic size, so all scaling and offset come from imageMatrix in
      // onDraw.
      this.drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
      
      switch (scaleType)
      {
         case 0:   // scale to cover the view, centered (crop)
         {
            float dx = 0;
            float dy = 0;
            float height = viewHeight;
            float width = viewWidth;
            
            float scale = 0f;

            // Cross-multiplying compares aspect ratios. For a 400x200 image in a 100x100 view,
            // 40000 > 20000, so the image is wider: scale = 100/200 = 0.5, giving 200x100, and dx
            // = (100-200)*0.5 = -50, which crops 50 px from each side.
            if (intrinsicWidth * viewHeight > viewWidth * intrinsicHeight)
            {
               scale = height / intrinsicHeight;
               dx = (width - intrinsicWidth * scale) * 0.5f;
            }
            else
            {
               scale = width / intrinsicWidth;
               dy = (height - intrinsicHeight * scale) * 0.5f;
            }

            imageMatrix.reset();
            imageMatrix.setScale(scale, scale);
            // Adding 0.5 and casting snaps the offset to whole pixels, e.g. dy 12.3 becomes 12.
            imageMatrix.postTranslate((int)(dx + 0.5f), (int)(dy + 0.5f));

         }
            break;
            
         case 1:   // shrink only if larger than the view, centered
         {
            float scale = 1f;
            float dx = 0;
            float dy = 0;
            float height = viewHeight;
            float width = viewWidth;

            // A 50x40 image in a 100x100 view keeps scale 1, with dx 25 and dy 30. A 200x100 image
            // gets min(0.5, 1) = 0.5, becomes 100x50, and is placed at dx 0, dy 25.
            if (intrinsicWidth > width || intrinsicHeight > height)
            {
               scale = Math.min(width / intrinsicWidth, height / intrinsicHeight);
            }
            
            dx = (int) ((width - intrinsicWidth * scale) * 0.5f + 0.5f);
            dy = (int) ((height - intrinsicHeight * scale) * 0.5f + 0.5f);
            
            imageMatrix.reset();
            imageMatrix.setScale(scale, scale);
            imageMatrix.postTranslate(dx, dy);
         }
            break;
            
            
         case 2:   // Matrix.ScaleToFit.CENTER
            
            // Unlike case 1, CENTER also scales small images up, keeping the aspect ratio and
            // centering the result.
            srcRect.set(0, 0, intrinsicWidth, intrinsicHeight);
            dstRect.set(0, 0, viewWidth, viewHeight);
            
            imageMatrix.reset();
            imageMatrix.setRectToRect(srcRect, dstRect, Matrix.ScaleToFit.CENTER);
            
            break;
      }
      
      invalidate();
   }
   
   public void setImageBitmap(Bitmap bitmap)
   {
      // Uses the context from the constructor for its resources, so the bitmap's density matches
      // that context.
      setImageDrawable(new BitmapDrawable(context.getResources(), bitmap));
   }
   
   public void setScaleType(int type)
   {
      this.scaleType = type;
   }
   
   public void setTransient(boolean transientMode)
   {
	   this.transientMode = transientMode;
   }
}
