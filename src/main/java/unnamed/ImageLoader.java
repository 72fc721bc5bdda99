/*
 * Thin wrappers over Glide.with, so callers get a RequestManager tied to the lifecycle of the
 * given activity or fragment.
 */
package unnamed;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * Image loading through Glide.
 */
public class ImageLoader {

    public static RequestManager with(Activity activity) {
        return Glide.with(activity);
    }

    public static RequestManager with(Fragment fragment) {
        return Glide.with(fragment);
    }
}
