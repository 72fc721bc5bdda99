/*
 * Device checks backed by ActivityManager. isSupported reads the GL ES version and stores the
 * result, and hasGpuAcceleration returns that stored value, so it stays false until isSupported
 * has run. isLimited treats a low-RAM device, or a missing service, as limited.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;

import com.lanlavo.base.AppContext;

/**
 * What the device offers for filters: OpenGL ES 2 for GPUImage, and enough memory for rendered
 * thumbnails.
 */
public class DeviceCapabilities {
    private static final DeviceCapabilities INSTANCE = new DeviceCapabilities();
    private boolean gl;

    public static DeviceCapabilities getInstance() {
        return INSTANCE;
    }

    /** True when the device has OpenGL ES 2.0, which GPUImage needs. */
    public boolean isSupported(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The version packs the major number in the high 16 bits, so 0x20000 is 2.0 and 3.x also
        // passes.
        gl = am != null && am.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000;
        return gl;
    }

    public boolean hasGpuAcceleration() {
        return gl;
    }

    public boolean isLimited() {
        ActivityManager am = (ActivityManager) AppContext.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        return am == null || am.isLowRamDevice();
    }
}
