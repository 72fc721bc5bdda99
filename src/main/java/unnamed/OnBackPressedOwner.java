package unnamed;

import androidx.activity.OnBackPressedDispatcher;

/**
 * Defines an entity that provides an {@link OnBackPressedDispatcher}.
 */
public interface OnBackPressedOwner extends LifecycleOwner {
    /**
     * @return The {@link OnBackPressedDispatcher}.
     */
    OnBackPressedDispatcher getOnBackPressedDispatcher();
}
