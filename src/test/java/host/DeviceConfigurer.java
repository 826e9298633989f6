package host;

import org.robolectric.config.AndroidConfigurer;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptors;
import org.robolectric.internal.bytecode.ShadowProviders;

/**
 * Robolectric's set-up (found through META-INF/services), except that org.apache.http comes from the class path
 * (httpclient 4.5, which the app is built with), not from android-all, whose partial legacy copy breaks the app's
 * multipart uploads.
 */
public class DeviceConfigurer extends AndroidConfigurer {
    public DeviceConfigurer(ShadowProviders shadowProviders) {
        super(shadowProviders);
    }

    @Override
    public void configure(InstrumentationConfiguration.Builder builder, Interceptors interceptors) {
        super.configure(builder, interceptors);
        builder.doNotAcquirePackage("org.apache.http.");
    }
}
