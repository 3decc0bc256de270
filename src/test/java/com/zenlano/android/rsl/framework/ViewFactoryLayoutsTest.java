/*
 * For each view type from both enums that ViewFactory can start, the test starts it from a plain
 * Activity, reads the intent Robolectric recorded, and checks that intent against real inflated
 * layouts. The intent's extras carry the screen layout id, a nested control-map bundle (key to
 * resource id) and pairs of list key and adapter class name. Every id in the map must exist in the
 * screen layout or in the row layouts the map also names, and every list key must sit on the
 * matching kind of list view. All problems are collected and reported in a single assertion, along
 * with a floor on how many screens were checked.
 */
package com.zenlano.android.rsl.framework;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.zenlano.android.rsl.R;
import com.zenlano.android.ui.base.ViewHashMap;
import com.zenlano.android.ui.controls.HBaseExpandableListAdapter;
import com.zenlano.business.BasePresenter;
import com.zenlano.business.MobileException;
import com.zenlano.interfaces.IViewType;
import com.zenlano.interfaces.LibViewTypes;
import com.zenlano.rsl.interfaces.constants.RslViewType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Every screen ViewFactory starts: its layout and the row layouts it maps inflate, and every
 * control id it maps for the presenter is in them, the list keys on list views. The app
 * (RSLApplication, from the manifest) is the host, as startView logs through it.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewFactoryLayoutsTest
{
    /** Keys from addPreMapItems; their ids belong to the multi-select row and screen. */
    private static final int FIRST_MULTISELECT_KEY = 777444111;

    @Test
    public void everyMappedControlIsInTheLayoutsOfItsScreen() throws Exception
    {
        final ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class);
        controller.get().setTheme(R.style.AppTheme);    // the app's theme; HWebView needs an Activity as its context
        // setup() takes the activity through create, start and resume, so it can start other
        // activities and its shadow records them.
        final Activity starter = controller.setup().get();
        final LayoutInflater inflater = LayoutInflater.from(starter);
        final Resources res = starter.getResources();
        // These are inflated once and shared by every screen. A key at or above
        // FIRST_MULTISELECT_KEY is looked up only in these views, never in the screen's own
        // layouts.
        final List<View> multiSelect = Arrays.asList(inflate(inflater, R.layout.multiselect_row),
                                                     inflate(inflater, R.layout.multiselect));

        // This is copied into an ArrayList because the list Arrays.asList returns is fixed-size
        // and addAll on it would throw.
        final List<IViewType> types = new ArrayList<IViewType>(Arrays.asList(LibViewTypes.values()));
        types.addAll(Arrays.asList(RslViewType.values()));

        // Failures are gathered instead of asserted one by one, so a single run lists every
        // missing id of every screen.
        final List<String> problems = new ArrayList<String>();
        int screens = 0;
        for (IViewType type : types)
        {
            try
            {
                ViewFactory.startView(type, new BasePresenter() { }, starter);
            }
            catch (MobileException unmapped)
            {
                continue;   // ViewFactory has no case for this type
            }
            // Only types that startView accepted are counted, which is what the floor at the end
            // checks.
            screens++;

            // getNextStartedActivity takes the intent off the shadow's queue, so each pass of the
            // loop reads the intent of its own screen.
            final Bundle extras = shadowOf(starter).getNextStartedActivity().getExtras();
            final ViewHashMap map = new ViewHashMap();
            map.parseBundle(extras.getBundle("BaseView_ControlTag"));

            final List<View> layouts = new ArrayList<View>();
            // The screen layout plus every map value whose resource type is "layout" (such as row
            // layouts), so ids that live only inside rows are found too.
            layouts.add(inflate(inflater, extras.getInt("BaseView_LayoutTag")));
            for (int resourceId : map.getMap().values())
                if ("layout".equals(res.getResourceTypeName(resourceId)))
                    layouts.add(inflate(inflater, resourceId));

            for (Map.Entry<Integer, Integer> entry : map.getMap().entrySet())
            {
                // Only id entries are checked here; layout entries were already inflated above.
                if (!"id".equals(res.getResourceTypeName(entry.getValue())))
                    continue;
                // For example, a key of 777444111 is searched for only in the multi-select row and
                // screen.
                if (find(entry.getKey() >= FIRST_MULTISELECT_KEY ? multiSelect : layouts, entry.getValue()) == null)
                    problems.add(type.name() + ": key " + entry.getKey() + " -> id/" + res.getResourceEntryName(entry.getValue()) + " not found");
            }

            // The array alternates between a list key (as a string) at even indexes and an adapter
            // class name at odd indexes; it is null when the screen has no lists.
            final String[] adapters = extras.getStringArray("BaseView_ListAdapterTag");
            for (int i = 0; adapters != null && i < adapters.length; i += 2)
            {
                final View list = find(layouts, map.getMap().get(Integer.valueOf(adapters[i])));
                // An adapter assignable to HBaseExpandableListAdapter needs an ExpandableListView;
                // any other adapter needs a ListView. An ExpandableListView also passes the
                // ListView check, since it is a subclass.
                final Class<?> expected = HBaseExpandableListAdapter.class.isAssignableFrom(Class.forName(adapters[i + 1]))
                        ? ExpandableListView.class : ListView.class;
                // A list id that no layout contains gives null here, which fails isInstance and is
                // reported as "null".
                if (!expected.isInstance(list))
                    problems.add(type.name() + ": list key " + adapters[i] + " is " + list + ", needs a " + expected.getSimpleName());
            }
        }

        // Comparing the joined text with "" makes a failure print every problem, one per line.
        assertEquals("", String.join("\n", problems));
        // Without this floor the test would pass if startView threw MobileException for nearly
        // every type.
        assertTrue("screens checked: " + screens, screens >= 70);
    }

    private static View inflate(final LayoutInflater inflater, final int layoutId)
    {
        // The throwaway FrameLayout only supplies layout params. With attachToRoot false, the
        // inflated root itself is returned.
        return inflater.inflate(layoutId, new FrameLayout(inflater.getContext()), false);
    }

    /**
     * Returns the first match, searching the roots in list order, or null if no root holds the id.
     */
    private static View find(final List<View> roots, final int id)
    {
        for (View root : roots)
        {
            final View found = root.findViewById(id);
            if (found != null)
                return found;
        }
        return null;
    }
}
