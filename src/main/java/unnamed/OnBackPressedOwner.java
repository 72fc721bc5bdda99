package unnamed;

import androidx.activity.OnBackPressedDispatcher;
import androidx.lifecycle.LifecycleOwner;

/**
 * Defines an entity that provides an {@link OnBackPressedDispatcher}.
 */
public interface OnBackPressedOwner extends LifecycleOwner {
    /**
     * @return The {@link OnBackPressedDispatcher}.
     */
    OnBackPressedDispatcher getOnBackPressedDispatcher();
}
