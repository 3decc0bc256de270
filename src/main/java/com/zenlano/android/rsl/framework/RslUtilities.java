/*
 * Maps numeric image and animation ids used by shared UI code to Android drawable resource ids.
 * Each map is filled lazily: the first lookup that finds its map empty calls the matching load
 * method, and later lookups are plain map reads. The static getters serve callers directly, and
 * the two instance methods expose the same lookups through the IUtilities interface. Image lookups
 * are strict and throw on an unknown id, while animation lookups fall back to 0; since the
 * animation load adds nothing, every animation id gets that fallback.
 */
package com.zenlano.android.rsl.framework;

import com.zenlano.android.rsl.R;
import com.zenlano.interfaces.IUtilities;
import com.zenlano.rsl.business.presenters.base.RSLBasePresenter;

import java.util.HashMap;

public class RslUtilities implements IUtilities {
	/**
	 * The map is filled before the -1/0 check, so even a no-image call triggers the first load.
	 * For example, 304 yields R.drawable.dialog_error, 0 yields 0, and an id that was never put,
	 * such as 9999, throws.
	 */
	public static int getImageResourceID(int imageId_int) {

		if (ImageMap.isEmpty()) {
			loadRslImageMap(ImageMap);
		}

		// -1 and 0 mean no image
		if (imageId_int == -1 || imageId_int == 0) {
			return 0;
		}

		Integer ResourceId = ImageMap.get(imageId_int);

		// An id missing from the map is treated as a caller error rather than mapped to 0, so
		// every image id a screen uses must have an entry in loadRslImageMap.
		if (ResourceId == null) {
			throw new IllegalArgumentException("Invalid resource ID ("
					+ imageId_int + ")");
		}

		return ResourceId.intValue();
	}

	/**
	 * loadRslAnimationMap puts nothing, so this map stays empty, the load runs again on every
	 * call, and the result is 0 for any id.
	 */
	public static int getAnimationResourceID(int animationId) {
		if (AnimationMap.isEmpty()) {
			loadRslAnimationMap(AnimationMap);
		}

		Integer ResourceId = AnimationMap.get(animationId);

		if (ResourceId != null) {
			return ResourceId.intValue();
		} else {
			return 0;
		}
	}

	/**
	 * Keys are the numeric image ids; values are resource ids from this app's R class or, for a
	 * few menu icons, from android.R. Both maps are shared by all callers because they are static.
	 */
	private static final HashMap<Integer, Integer> ImageMap = new HashMap<Integer, Integer>();
	private static final HashMap<Integer, Integer> AnimationMap = new HashMap<Integer, Integer>();

	/**
	 * Later put calls replace earlier ones with the same key, so 1091, written twice with the same
	 * drawable, ends up as one entry, and any RSLBasePresenter icon constant equal to a literal
	 * key here keeps whichever value is put last. Several ids share one drawable, such as 1 to 4
	 * all pointing at app_icon.
	 */
	public static void loadRslImageMap(HashMap<Integer, Integer> map) {
		map.put(1, R.drawable.app_icon);
		map.put(2, R.drawable.app_icon);
		map.put(3, R.drawable.app_icon);
		map.put(4, R.drawable.app_icon);

		map.put(1020,
				R.drawable.checkbox_checked);
		map.put(1021,
				R.drawable.checkbox_empty);
		map.put(1022,
				R.drawable.animated_checkbox_checked);
		map.put(1053,
				R.drawable.checkbox_checked);
		map.put(1054,
				R.drawable.checkbox_deleted);
		map.put(1055,
				R.drawable.checkbox_empty);

		map.put(1050, R.drawable.expander_ic_maximized);
		map.put(1051, R.drawable.expander_ic_minimized);

		map.put(301, R.drawable.dialog_question);
		map.put(302,
				R.drawable.dialog_information);
		map.put(303, R.drawable.dialog_warning);
		map.put(304, R.drawable.dialog_error);
		// If you get an error here, add the image to this map
		map.put(1093,
				R.drawable.maintenance);
		map.put(1090,
				R.drawable.list_contacts);
		map.put(1091,
				R.drawable.list_appointments);
		map.put(1092,
				R.drawable.list_reports);
		map.put(1094,
				R.drawable.list_calendar);
		map.put(RSLBasePresenter.Icons.ListIcons.DASHBOARD_CLIENTSEARCH_ICON,
				R.drawable.client_search);
		map.put(RSLBasePresenter.Icons.ListIcons.DASHBOARD_EHR,
				R.drawable.list_ehr);
		map.put(RSLBasePresenter.Icons.ListIcons.DASHBOARD_DOCTOR_ORDERS,
				R.drawable.list_doctors_order);
		map.put(RSLBasePresenter.Icons.ListIcons.DASHBOARD_REMINDER_ICON,
				R.drawable.list_reminder);
		map.put(2900,
				R.drawable.mini_anniversary);
		map.put(2901, R.drawable.mini_birthday);
		map.put(2902, R.drawable.mini_closed);
		map.put(2903, R.drawable.mini_open);
		map.put(2904, R.drawable.mini_other_date);
		map.put(2905, R.drawable.mini_pending);
		map.put(2906,
				R.drawable.mini_reminder);
		map.put(1091,
				R.drawable.list_appointments);
		map.put(3001, R.drawable.ic_menu_refresh);
		map.put(3002,
				R.drawable.ic_menu_people);
		map.put(3003,
				R.drawable.ic_menu_person);
		map.put(3004,
				R.drawable.ic_menu_reference);
		map.put(3005, R.drawable.ic_menu_manage);
		map.put(3008,
				R.drawable.ic_menu_development);
		map.put(3009,
				R.drawable.ic_menu_note);
		map.put(3010,
				R.drawable.ic_menu_info_details);
		map.put(3011, R.drawable.ic_menu_star);
		map.put(3013, R.drawable.ic_menu_invite);

        map.put(4001,R.drawable.arrow_goback);
        map.put(4002,R.drawable.arrow_goto);

		map.put(4003, R.drawable.sort_ascending);
		map.put(4004, R.drawable.sort_descending);

		
		// These ids resolve to the platform's built-in menu drawables rather than resources
		// bundled with the app.
		map.put(3014, android.R.drawable.ic_menu_day);
		map.put(3016, android.R.drawable.ic_menu_week);
		map.put(3015, android.R.drawable.ic_menu_month);
		map.put(3017, android.R.drawable.ic_menu_preferences);
		map.put(3018, android.R.drawable.ic_menu_add);
		map.put(3019, android.R.drawable.ic_menu_today);
		
        map.put(3006,R.drawable.sort_ascending);
        map.put(3007,R.drawable.sort_descending);

		// Button Bar 
		map.put(2100,
				R.drawable.button_add);
		map.put(2101,
				R.drawable.button_delete);
		map.put(2103, 
				R.drawable.button_calendar);
		map.put(2104, 
				R.drawable.button_timepicker);
		map.put(RSLBasePresenter.Icons.ButtonIcons.APPOINTMENTS,
				R.drawable.button_appointments);
		map.put(RSLBasePresenter.Icons.ButtonIcons.CALENDAR,
				R.drawable.button_calendar);
		map.put(RSLBasePresenter.Icons.ButtonIcons.CONTACTS,
				R.drawable.button_contacts);
		map.put(RSLBasePresenter.Icons.ButtonIcons.DOCTORS_ORDERS,
				R.drawable.button_doctors_order);
		map.put(RSLBasePresenter.Icons.ButtonIcons.EHR,
				R.drawable.button_ehr);
		map.put(RSLBasePresenter.Icons.ButtonIcons.REMINDER,
				R.drawable.button_reminder);
		map.put(RSLBasePresenter.Icons.ButtonIcons.REPORTS,
				R.drawable.button_reports);
		map.put(RSLBasePresenter.Icons.ButtonIcons.PUSHPIN,
				R.drawable.pushpin);

		// Map Icons 
		map.put(2907, R.drawable.locator_blue);
		map.put(2908, R.drawable.locator_green);
		map.put(2909, R.drawable.locator_orange);
		
		
		// Bitmap image IDs
		map.put(5001, R.drawable.dialog_error);
		map.put(5002, R.drawable.dialog_warning);
		map.put(5003, R.drawable.dialog_question);
		map.put(5004, R.drawable.dialog_information);
	    map.put(6001, R.drawable.failure_background);
        map.put(6002, R.drawable.success_background);
        map.put(6003, R.drawable.possible_conflict_critical);
        
        map.put(6100, R.drawable.circle_red);
        map.put(6101, R.drawable.circle_blue);
        map.put(6102, R.drawable.circle_green);
        map.put(6103, R.drawable.circle_purple);
        map.put(6104, R.drawable.circle_orange);
        map.put(6105, R.drawable.circle_yellow);
        map.put(6106, R.drawable.circle_grey);
	}
	/**
	 * Instance forms of the static lookups, so code holding an IUtilities reaches the same shared
	 * maps and gets the same exception on an unknown image id.
	 */
	@Override
	public int getImageRID(int icon) {
		return RslUtilities.getImageResourceID(icon);
	}
	@Override
	public int getAnimationRID(int animId) {
		return RslUtilities.getAnimationResourceID(animId);
	}

	public static void loadRslAnimationMap(HashMap<Integer, Integer> map) {
	    // No animations are mapped
	}
}
