/*
 * Watches touches on the menu scroll view and, when a finger lifts, posts the first offset poll to
 * ScrollHandler after 5 ms.
 */
package unnamed;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

class ScrollTouchListener
        implements View.OnTouchListener
{
    final BottomMenuFragment fragment;
    int lastScrollX;
    int scrollMessageWhat;
    Handler scrollHandler;

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        if (event.getAction() == MotionEvent.ACTION_UP)
        {
            scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(scrollMessageWhat, v), 5L);
        }
        // Returns false so the scroll view still handles every event itself.
        return false;
    }

    ScrollTouchListener(BottomMenuFragment fragment)
    {
        super();
        this.fragment = fragment;
        lastScrollX = 0;
        // Message code that ScrollHandler matches before polling.
        scrollMessageWhat = 1889;
        scrollHandler = new ScrollHandler(this);
    }
}
