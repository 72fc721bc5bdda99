/*
 * Polls a scrolled view's horizontal offset on the handler's looper until two reads match, then
 * stores that offset in AppConfig for BottomMenuFragment to restore on its next layout.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class ScrollHandler extends Handler
{
    final ScrollTouchListener touchListener;

    // Polls the scroll position until it settles, then stores it
    @Override
    public void handleMessage(Message msg)
    {
        super.handleMessage(msg);
        View view = (View) msg.obj;
        if (msg.what == touchListener.scrollMessageWhat)
        {
            // Settled when the offset equals the previous read: reads of 300, 420 and 420 store
            // 420.
            if (touchListener.lastScrollX == view.getScrollX())
            {
                AppConfig.getInstance().setMenuScrollX(touchListener.lastScrollX);
            }
            else
            {
                touchListener.lastScrollX = view.getScrollX();
                // Re-polls after 1 ms with the same message code and view, recording the latest
                // offset first.
                touchListener.scrollHandler.sendMessageDelayed(touchListener.scrollHandler
                        .obtainMessage(touchListener.scrollMessageWhat, view), 1L);
            }
        }
    }

    ScrollHandler(ScrollTouchListener listener)
    {
        super();
        touchListener = listener;
    }
}
