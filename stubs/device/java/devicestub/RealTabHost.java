package devicestub;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Part of the device stand-in: Robolectric's own TabHost shadow records tabs without adding their
 * indicator views, unlike Android. This empty shadow takes its place (src/test/resources/
 * robolectric.properties), so Android's own TabHost and TabSpec code runs.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup
{
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec
    {
    }
}
