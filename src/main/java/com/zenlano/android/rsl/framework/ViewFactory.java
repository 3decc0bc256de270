/*
 * Builds and launches the Android activity for a requested screen type through one static entry
 * point. startView first seeds a key-to-resource map with shared entries. A switch over either the
 * LibViewTypes or the RslViewType enum then picks the activity class, the layout, that screen's
 * own key-to-resource pairs and, for list screens, which keyed control gets which adapter class.
 * The values are packed into an Intent under fixed extra names, the presenter is registered with
 * PresenterEngine while only its hash code travels in the Intent, and the activity is started for
 * a result keyed by the enum ordinal. An unknown type throws MobileException before anything is
 * logged, registered or started.
 */
package com.zenlano.android.rsl.framework;

import android.app.Activity;
import android.content.Intent;

import com.zenlano.android.rsl.R;
import com.zenlano.android.rsl.RSLApplication;
import com.zenlano.android.rsl.adapters.AlertsExpandableListAdapter;
import com.zenlano.android.rsl.adapters.MenuExpandableListAdapter;
import com.zenlano.android.rsl.adapters.ViewlessExpandableListAdapter;
import com.zenlano.android.rsl.adapters.ViewlessHeaderListAdapter;
import com.zenlano.android.rsl.adapters.ViewlessListAdapter;
import com.zenlano.android.rsl.views.CalendarDayView;
import com.zenlano.android.rsl.views.CalendarMonthView;
import com.zenlano.android.rsl.views.CalendarWeekView;
import com.zenlano.android.rsl.views.NonLockingView;
import com.zenlano.android.rsl.views.ReferralSourcesView;
import com.zenlano.android.ui.base.AdapterHashMap;
import com.zenlano.android.ui.base.BaseView;
import com.zenlano.android.ui.base.ViewHashMap;
import com.zenlano.business.MobileException;
import com.zenlano.core.Logger;
import com.zenlano.core.presenter.PresenterEngine;
import com.zenlano.interfaces.IBasePresenter;
import com.zenlano.interfaces.IViewType;
import com.zenlano.interfaces.LibViewTypes;
import com.zenlano.rsl.interfaces.constants.RslViewType;

import java.util.HashMap;
import java.util.Locale;

/** Use this class to create Dynamic Views in RSL.
 * This encapsulates all the mappings to our various controls and packages
 * in a centralized location.
 */
public class ViewFactory
{
    /**
     * The class has only static members, and this private constructor keeps any other class from
     * creating an instance.
     */
    private ViewFactory()
    {        
    }
    
    /** All views should be started via this method.
     *
     * @param viewType the type of view to start
     * @param presenter the presenter driving the view
     * @param activity the activity that starts the view and receives its result
     */
    public static void startView(IViewType viewType, IBasePresenter presenter, Activity activity)
    {
        // Flat array of alternating entries: a control-map key written as a string, then the fully
        // qualified name of the adapter class for the control under that key. It stays null for
        // screens without a list, and then no list-adapter extra goes into the Intent. CallsEditor
        // fills three pairs, giving six elements.
        String[] view_ListAdapter = null;
        // Every case that does not throw assigns this. It is used both as the Intent target and,
        // through getSimpleName, as the "v" property in the start log.
        Class  viewClass = null;
        // Layout resource for the new screen. Zero means none was chosen, and the layout extra is
        // then left out of the Intent.
        int    viewLayoutId = 0;
        Intent myIntent;
        
        // Filled by every case with integer keys mapped to resource ids. The values are mostly
        // R.id control ids, but also R.layout row layouts and, in the shared pre-map, an R.string
        // resource, all passed through the same put call.
        ViewHashMap vbhm = new ViewHashMap();
        // Created here and sent, through its getBundle result, under BaseView_AdapterTag at the
        // end, whichever case runs.
        AdapterHashMap lbhm = new AdapterHashMap();
        
        // Shared entries go in before any case runs, so every screen's map carries them. Their
        // keys, 1600000 and the 777444xxx range, are larger than any key a case below uses (the
        // largest is 9006), so no per-screen entry lands on one of them.
        addPreMapItems(vbhm);
        
        // The two enums are told apart by runtime type: LibViewTypes is tested first, and every
        // other IViewType goes to the RslViewType branch. Both enums have an SQLQueryResults
        // constant, and each branch maps its own to the same web report setup.
        if (viewType instanceof LibViewTypes)
        {
            switch((LibViewTypes)viewType)
            {
            case MemTest:
                // MemTest uses the generic RslBaseView. Its keys mix small numbers for inputs (1
                // to 3), 10 and 11 for task name and progress, and 100 for the start button, so
                // key ranges carry no meaning shared across screens.
                viewClass = RslBaseView.class;
                
                vbhm.put( 1, R.id.memtest_memsize_edit);
                vbhm.put( 2, R.id.memtest_memsize_max);
                vbhm.put( 3, R.id.memtest_iterations_edit);
                vbhm.put(10, R.id.memtest_taskname);
                vbhm.put(11, R.id.memtest_progress);
                vbhm.put(100, R.id.begin_button);
                
                viewLayoutId = R.layout.memtest_view;
                
                break;
                
            case SQLQueryResults:
                // Same five-control report setup used by every RslWebBaseView case in the other
                // branch: key 1 the web view navigator, 2 the search text, 3 the search-end
                // button, 4 previous and 5 next, all inside the htmlreport layout.
                viewClass = RslWebBaseView.class;
                
                vbhm.put(2, R.id.txtSearch);
                vbhm.put(3, R.id.btnSearchEnd);                
                vbhm.put(5, R.id.btnSearchNext);
                vbhm.put(4, R.id.btnSearchPrev);
                vbhm.put(1, R.id.ctlWebViewNavigator);
                
                viewLayoutId = R.layout.htmlreport;
                break;
                
            default:
                // Any other LibViewTypes constant has no mapping. The message embeds the
                // constant's toString, e.g. Unimplemented ViewType "Foo", and is formatted with
                // Locale.US so it does not depend on the device locale.
                throw new MobileException(String.format(Locale.US, "Unimplemented ViewType \"%1$s\"", viewType.toString()));
            }
        }
        else
        {
            // Anything that is not a LibViewTypes is cast straight to RslViewType, so any other
            // IViewType implementation raises ClassCastException here. A null viewType passes the
            // cast, but switching on it then throws NullPointerException.
            RslViewType viewType2 = (RslViewType)viewType;

            switch(viewType2)
            {
            // **************************************************
            // ReferralSources
            // **************************************************
            case ReferralSources:
                // ReferralSources is the one case that starts ReferralSourcesView instead of the
                // generic RslBaseView. The keys below are what that class receives in its control
                // bundle under BaseView_ControlTag.
                viewClass = ReferralSourcesView.class;

                // Map the controls
                vbhm.put(10, R.id.rs_filter_source);
                vbhm.put(11, R.id.rs_filter_location);
                vbhm.put(16, R.id.rs_filter_specialties);
                vbhm.put(17, R.id.rs_filter_priority);
                vbhm.put(18, R.id.rs_filter_decile);
                vbhm.put(12, R.id.rs_filter_contacttype_code);
                vbhm.put(13, R.id.rs_filter_search_text);
                vbhm.put(14, R.id.rs_filter_search);
                vbhm.put(15, R.id.rs_filter_refresh);
                
                vbhm.put(19, R.id.rs_list);
                                
                // Keys 20, 21 and 26 hold R.layout row layouts rather than control ids. Keys 22 to
                // 25 and 27 hold ids found inside those rows, so one map carries both the row
                // templates and the ids to look up within them.
                vbhm.put(26, R.layout.rs_list_header_item);
                vbhm.put(27, R.id.header_text);
                vbhm.put(20, R.layout.rs_item_contact);
                vbhm.put(21, R.layout.rs_item_referralsource);
                vbhm.put(22, R.id.rs_item_title);
                vbhm.put(23, R.id.rs_item_desc);
                vbhm.put(24, R.id.rs_item_desc2);
                vbhm.put(25, R.id.rs_item_desc3);
                
                vbhm.put(28, R.id.rs_pushpin_icon);

                // Keys 1106 to 1111 hold per-filter container layouts. The put order need not
                // follow key order: 1108 and 1109 come after 1111 here.
                vbhm.put(1106, R.id.rs_location_layout);
                vbhm.put(1107, R.id.rs_specialty_layout);
                vbhm.put(1110, R.id.rs_priority_layout);
                vbhm.put(1111, R.id.rs_decile_layout);
                vbhm.put(1108, R.id.rs_type_layout);
                vbhm.put(1109, R.id.rs_source_layout);
                
                vbhm.put(3, R.id.RS_unsigned_items);
                vbhm.put(4, R.id.RS_gps_readings_needed_button);
                // A section bar sits at 1100, its icon at 1101 and its body at 1102. The same
                // pattern (bar at K, icon at K+1, body at K+2) recurs in ReferralRequests,
                // CallsEditor and ContactsEditor, though not in ClientSearch.
                vbhm.put(1101, R.id.rs_sectionbar_icon_2);
                vbhm.put(1102, R.id.rs_filter_section_body);
                vbhm.put(1100, R.id.rs_sectionbar);
                
                // The string "19" is the key under which rs_list was put above, which links that
                // list to ViewlessHeaderListAdapter. This is the only case using the header
                // adapter, and the only one that registers a header row layout (key 26) and header
                // text id (key 27).
                view_ListAdapter = new String[] { String.valueOf(19), ViewlessHeaderListAdapter.class.getName() };
                
                viewLayoutId = R.layout.referral_sources;
                
                break;
            case ReferralSourcesGPSNeeded:
                // Reuses the referral-source row ids under the same keys, 22 to 25 and 28, as
                // ReferralSources. The list, empty view and row layout, however, go under 10, 11
                // and 12. Keys belong to one screen: 10 is a filter control on ReferralSources but
                // the list here.
                viewClass = RslBaseView.class;

                vbhm.put(50, R.id.gps_needed_title);
                vbhm.put(10, R.id.gps_list_view);
                vbhm.put(11, R.id.gps_list_empty);
                vbhm.put(12, R.layout.rs_item_referralsource);
                vbhm.put(22, R.id.rs_item_title);
                vbhm.put(23, R.id.rs_item_desc);
                vbhm.put(24, R.id.rs_item_desc2);
                vbhm.put(25, R.id.rs_item_desc3);
                                
                vbhm.put(28, R.id.rs_pushpin_icon);
                
                // "10" matches the key of gps_list_view above. The adapter pair names the list by
                // its key in this same map, not by its resource id.
                view_ListAdapter = new String[] { String.valueOf(10), ViewlessListAdapter.class.getName() };
                
                viewLayoutId = R.layout.gps_list_view;
                
                break;

            // **************************************************
            // GeocodeCapture
            // **************************************************
            case GeocodeCapture:
                // Key 100 holds gps_reading_capture, the same layout also passed as the screen
                // layout below, so the layout id reaches the view both in the control bundle and
                // as BaseView_LayoutTag.
                viewClass = RslBaseView.class;
                
                vbhm.put(100, R.layout.gps_reading_capture);
                vbhm.put(1, R.id.gps_reading_progress);
                vbhm.put(2, R.id.gps_progress_bar);
                vbhm.put(3, R.id.cancel_gps_reading_btn);
                vbhm.put(4, R.id.start_gps_reading_btn);
                
                viewLayoutId = R.layout.gps_reading_capture;
                
                break;
                
            // **************************************************
            // DiagnosesSelect
            // **************************************************
            case DiagnosesSelect:
                viewClass = RslBaseView.class;
                
                // As in GeocodeCapture, a key (here 1) holds the screen's own layout. The list is
                // under key 2, the key named in the adapter pair, and its row layout is under 7,
                // with the row's ids under 8 and 9.
                vbhm.put(1, R.layout.diagnoses_select);
                
                vbhm.put(3, R.id.diag_select_type);
                vbhm.put(4, R.id.diag_select_search_type);
                vbhm.put(5, R.id.diag_select_search_text);
                vbhm.put(6, R.id.diag_select_search_button);
                vbhm.put(2, R.id.diag_select_list);
                vbhm.put(7, R.layout.diagnoses_select_item);
                
                vbhm.put(8, R.id.diag_select_item_procedure);
                vbhm.put(9, R.id.diag_select_item_code);
                                
                view_ListAdapter = new String[] { String.valueOf(2), ViewlessListAdapter.class.getName() };
                
                viewLayoutId = R.layout.diagnoses_select;
                
                break;
                
            // **************************************************
            // ViewType.SalesProgramsList
            // **************************************************
            case SalesProgramsList:
            {
                viewClass = RslBaseView.class;
                
                // Two row layouts are registered, 101 for a plain row and 102 for a selected row,
                // along with ids 103 to 110 found inside them. LocationsAssignment and
                // LocationCheck register plain and selected rows in the same way.
                vbhm.put(101, R.layout.sales_program_list_item);
                vbhm.put(102, R.layout.sales_program_list_item_selected);
                vbhm.put(104, R.id.sp_refsourcename);
                vbhm.put(100, R.id.sp_listview);
                vbhm.put(103, R.id.splist_item_name);
                vbhm.put(105, R.id.startDateTextView);
                vbhm.put(106, R.id.endDateTextView);
                vbhm.put(107, R.id.introducedLabelTextView);
                vbhm.put(108, R.id.introducedDateTextView);
                vbhm.put(109, R.id.closedLabelTextView);
                vbhm.put(110, R.id.closedDateTextView);
                
                // Key 100 is the sp_listview control here. The adapter pair again refers to the
                // control by its map key, written as the string "100".
                view_ListAdapter = new String[] { String.valueOf(100), ViewlessListAdapter.class.getName() };
                
                viewLayoutId = R.layout.sales_program_list;
                
                break;
            }
            
            // **************************************************
            // ViewType.SalesProgramsEditor
            // **************************************************
            case SalesProgramsEditor:
            {
                // btnSave and btnDiscard are the same resource ids that SalesProgramsNotesEdit
                // maps under keys 2 and 3, but here they sit under 7 and 8. A key's meaning comes
                // only from the case that registers it.
                viewClass = RslBaseView.class;
                
                vbhm.put(1, R.id.splist_start_date);
                vbhm.put(2, R.id.splist_end_date);
                vbhm.put(5, R.id.splist_introduced);
                // Keys 3 to 6 do not follow control order: the introduced and closed toggles are 5
                // and 6, while their date fields are 3 and 4.
                vbhm.put(3, R.id.splist_introduced_date);
                vbhm.put(6, R.id.splist_closed);
                vbhm.put(4, R.id.splist_closed_date);
                vbhm.put(7, R.id.btnSave);
                vbhm.put(8, R.id.btnDiscard);
                vbhm.put(9, R.id.titleTextView);
                vbhm.put(10, R.id.descriptionTextView);
                vbhm.put(11, R.id.sp_refsourcename);
                
                viewLayoutId = R.layout.salesprograms_editor;
                
                break;
            }

            case SalesProgramsMessages:
            {
                // No list control is registered, so view_ListAdapter stays null and the Intent
                // carries no BaseView_ListAdapterTag extra for this screen.
                viewClass = RslBaseView.class;
                
                vbhm.put(100, R.id.spm_refsourcename);
                vbhm.put(101, R.id.spm_name);
                vbhm.put(102, R.id.spm_desc);
                vbhm.put(103, R.id.spm_presented);
                vbhm.put(104, R.id.spm_presented_date);
                vbhm.put(105, R.id.spm_count);
                vbhm.put(106, R.id.spm_next);
                vbhm.put(107, R.id.spm_previous);
                
                viewLayoutId = R.layout.sales_program_messages;
                
                break;
            }
                
            // **************************************************
            // ViewType.SalesProgramsNotesList
            // **************************************************
            case SalesProgramsNotesList:
            {
                viewClass = RslBaseView.class;
                
                // List, empty-state view and row layout take 100, 101 and 102. ACNotesList uses
                // the same three keys for its own list, empty view and row, but puts btnNotesAdd
                // under 106 instead of 104.
                vbhm.put(100, R.id.spnl_list);
                vbhm.put(101, R.id.spnl_empty);
                vbhm.put(102, R.layout.sales_program_note_item);
                vbhm.put(103, R.id.spnl_item_text);
                vbhm.put(105, R.id.spnl_refsourcename);
                vbhm.put(106, R.id.spnl_name);
                vbhm.put(104, R.id.btnNotesAdd);
                
                view_ListAdapter = new String[] { String.valueOf(100), ViewlessListAdapter.class.getName() };
                
                viewLayoutId = R.layout.sales_program_note_list;
                
                break;
            }
                
            // **************************************************
            // ViewType.SalesProgramsNotesEdit
            // **************************************************
            case SalesProgramsNotesEdit:
            {
                // A three-key editor: the text field and two buttons, with no list and so no
                // adapter pair.
                viewClass = RslBaseView.class;
                
                vbhm.put(1, R.id.note_edit_text);
                vbhm.put(2, R.id.btnSave);
                vbhm.put(3, R.id.btnDiscard);
                
                viewLayoutId = R.layout.sales_program_note_editor;
                
                break;
            }
                
            // **************************************************
            // ViewType.CallsReport
            // **************************************************
            case CallsReport:
            {
                // This case and each report case through CallActivityGuidanceReport carry their
                // own copy of the five-entry mapping with RslWebBaseView and htmlreport. So do
                // both SQLQueryResults blocks, LocationsViewAssignment and GenericReport. Changing
                // the report controls therefore means editing every copy.
                viewClass = RslWebBaseView.class;
                
                vbhm.put(2, R.id.txtSearch);
                vbhm.put(3, R.id.btnSearchEnd);                
                vbhm.put(5, R.id.btnSearchNext);
                vbhm.put(4, R.id.btnSearchPrev);
                vbhm.put(1, R.id.ctlWebViewNavigator);
                
                viewLayoutId = R.layout.htmlreport;

                break;
            }
            
            // **************************************************
            // ViewType.UnsignedItemsReport
            // **************************************************
            case UnsignedItemsReport:
            {
                viewClass = RslWebBaseView.class;
                
                vbhm.put(2, R.id.txtSearch);
                vbhm.put(3, R.id.btnSearchEnd);                
                vbhm.put(5, R.id.btnSearchNext);
                vbhm.put(4, R.id.btnSearchPrev);
                vbhm.put(1, R.id.ctlWebViewNavigator);
                
                viewLayoutId = R.layout.htmlreport;

                break;
            }
                
            case UnsignedItemsSummaryReport:
            {
                // Identical to UnsignedItemsReport above. The two screens differ only in the enum
                // constant, which changes the logged name and the request code, and in the
                // presenter passed in.
                viewClass = RslWebBaseView.class;
                
                vbhm.put(2, R.id.txtSearch);
                vbhm.put(3, R.id.btnSearchEnd);                
                vbhm.put(5, R.id.btnSearchNext);
                vbhm.put(4, R.id.btnSearchPrev);
                vbhm.put(1, R.id.ctlWebViewNavigator);
                
                viewLayoutId = R.layout.htmlreport;

                break;
            }
            
            case SalesProgramReport:
            {
                viewClass = RslWebBaseView.class;
                
                vbhm.put(2, R.id.txtSearch);
                vbhm.put(3, R.id.btnSearchEnd);                
                vbhm.put(5, R.id.btnSearchNext);
                vbhm.put(4, R.id.btnSearchPrev);
                vbhm.put(1, R.id.ctlWebViewNavigator);

                viewLayoutId = R.layout.htmlreport;
                
                break;
            }
            
            case HCCUseReport:
            {
                viewClass = RslWebBaseView.class;
                
                vbhm.put(2, R.id.txtSearch);
                vbhm.put(3, R.id.btnSearchEnd);                
                vbhm.put(5, R.id.btnSearchNext);
                vbhm.put(4, R.id.btnSearchPrev);
                vbhm.put(1, R.id.ctlWebViewNavigator);
                
                viewLayoutId = R.layout.htmlreport;
  
                break;
            }
            
            case ActivitySummaryReport:
            {
                viewClass = RslWebBaseView.class;
                
                vbhm.put(2, R.id.txtSearch);
                vbhm.put(3, R.id.btnSearchEnd);                
                vbhm.put(5, R.id.btnSearchNext);
                vbhm.put(4, R.id.btnSearchPrev);
                vbhm.put(1, R.id.ctlWebViewNavigator);
                
                viewLayoutId = R.layout.htmlreport;
  
                break;
            }

            case ReferralSourceReferralsReport:
            {
                viewClass = RslWebBaseView.class;
                
                vbhm.put(2, R.id.txtSearch);
                vbhm.put(3, R.id.btnSearchEnd);                
                vbhm.put(5, R.id.btnSearchNext);
                vbhm.put(4, R.id.btnSearchPrev);
                vbhm.put(1, R.id.ctlWebViewNavigator);
                
                viewLayoutId = R.layout.htmlreport;
  
                break;
            }
            case ReferralSourceReport:
            {
                viewClass = RslWebBaseView.class;
                
                vbhm.put(2, R.id.txtSearch);
                vbhm.put(3, R.id.btnSearchEnd);                
                vbhm.put(5, R.id.btnSearchNext);
                vbhm.put(4, R.id.btnSearchPrev);
                vbhm.put(1, R.id.ctlWebViewNavigator);
                
                viewLayoutId = R.layout.htmlreport;
  
                break;
            }
                
            case ContactsViewReport:
            {
                viewClass = RslWebBaseView.class;
                
                vbhm.put(2, R.id.txtSearch);
                vbhm.put(3, R.id.btnSearchEnd);                
                vbhm.put(5, R.id.btnSearchNext);
                vbhm.put(4, R.id.btnSearchPrev);
                vbhm.put(1, R.id.ctlWebViewNavigator);
                
                viewLayoutId = R.layout.htmlreport;
  
                break;
            }
            
            case SpecialDatesReport:
            {
                viewClass = RslWebBaseView.class;
                
                vbhm.put(2, R.id.txtSearch);
                vbhm.put(3, R.id.btnSearchEnd);                
                vbhm.put(5, R.id.btnSearchNext);
                vbhm.put(4, R.id.btnSearchPrev);
                vbhm.put(1, R.id.ctlWebViewNavigator);

                viewLayoutId = R.layout.htmlreport;
                
                break;
            }
            
            case CompetitiveInfoReport:
            {
                viewClass = RslWebBaseView.class;
                
                vbhm.put(2, R.id.txtSearch);
                vbhm.put(3, R.id.btnSearchEnd);                
                vbhm.put(5, R.id.btnSearchNext);
                vbhm.put(4, R.id.btnSearchPrev);
                vbhm.put(1, R.id.ctlWebViewNavigator);

                viewLayoutId = R.layout.htmlreport;
                
                break;
            }
                
            // AlertsReport falls through to the ClearedAlertsReport label, so both run the same
            // block and open the same report setup.
            case AlertsReport:
            case ClearedAlertsReport:
            {
                viewClass = RslWebBaseView.class;
                
                vbhm.put(2, R.id.txtSearch);
                vbhm.put(3, R.id.btnSearchEnd);                
                vbhm.put(5, R.id.btnSearchNext);
                vbhm.put(4, R.id.btnSearchPrev);
                vbhm.put(1, R.id.ctlWebViewNavigator);

                viewLayoutId = R.layout.htmlreport;
                
                break;
            }
                
            case CallActivityGuidanceReport:
            {
                viewClass = RslWebBaseView.class;
                
                vbhm.put(2, R.id.txtSearch);
                vbhm.put(3, R.id.btnSearchEnd);                
                vbhm.put(5, R.id.btnSearchNext);
                vbhm.put(4, R.id.btnSearchPrev);
                vbhm.put(1, R.id.ctlWebViewNavigator);

                viewLayoutId = R.layout.htmlreport;
                
                break;
            }
                
            // **************************************************
            // AllDayEvents
            // **************************************************
            case AllDayEvents:
                // Keys 21 to 23 hold the text fields and 30 to 32 the icon ids inside the row
                // layout under key 12. The list under key 10 is the one paired with
                // ViewlessListAdapter.
                viewClass = RslBaseView.class;

                vbhm.put(10, R.id.alldayvents_list_view);
                vbhm.put(11, R.id.alldayevents_list_empty);
                vbhm.put(12, R.layout.alldayevents_list_item);
                vbhm.put(21, R.id.alldayevent_item_type);
                vbhm.put(22, R.id.alldayevent_item_title);
                vbhm.put(23, R.id.alldayevent_item_desc);
                
                vbhm.put(30, R.id.allday_anniversary_icon);
                vbhm.put(31, R.id.allday_birthday_icon);
                vbhm.put(32, R.id.allday_reminder_icon);
                
                view_ListAdapter = new String[] { String.valueOf(10), ViewlessListAdapter.class.getName() };
                
                viewLayoutId = R.layout.alldayevents_list_view;
            
                break;

            // **************************************************
            // ReferralRequestsList
            // **************************************************
            case ReferralRequestsList:
                viewClass = RslBaseView.class;
                // Uses the 100s range, with list 100, new button 101, row layout 102 and row
                // fields 103 to 105, and links list 100 to ViewlessListAdapter.
                vbhm.put(100, R.id.rr_list);
                vbhm.put(101, R.id.rr_new);
                vbhm.put(102, R.layout.rr_item);
                vbhm.put(103, R.id.rr_item_name);
                vbhm.put(104, R.id.rr_item_address);
                vbhm.put(105, R.id.rr_item_refsrc);
                view_ListAdapter = new String[] { String.valueOf(100), ViewlessListAdapter.class.getName() };
                viewLayoutId = R.layout.referral_requests_list;
            
                break;
            
            case ReferralRequests:
                viewClass = RslBaseView.class;
                // Keys 10 to 29 are not put in numeric order: 29 sits between 17 and 18, and 25
                // and 26 come before 19 and 20. What matters is which resource each key holds.
                vbhm.put(10, R.id.rr_serviceline);
                vbhm.put(11, R.id.rr_branch);
                vbhm.put(12, R.id.rr_firstname);
                vbhm.put(13, R.id.rr_lastname);
                vbhm.put(14, R.id.rr_dob_button);
                vbhm.put(15, R.id.rr_gender);
                vbhm.put(16, R.id.rr_phone);
                vbhm.put(17, R.id.rr_payortypespinner);
                vbhm.put(29, R.id.rr_payorsourcespinner);
                vbhm.put(18, R.id.rr_discipline);
                vbhm.put(25, R.id.rr_diagnosis_code);
                vbhm.put(19, R.id.rr_diagnosis_code_select);
                vbhm.put(26, R.id.rr_diagnosis_description);
                vbhm.put(20, R.id.rr_diagnosis_oe_radio_group);
                vbhm.put(21, R.id.rr_diagnosis_onset_button);
                vbhm.put(22, R.id.rr_diagnosis_exacerbation_button);
                vbhm.put(23, R.id.rr_diagnosis_date_select);
                vbhm.put(24, R.id.rr_ordered_services);
                vbhm.put(27, R.id.rr_refsrc_select);
                vbhm.put(28, R.id.rr_refsrc);
                
                // Four sections each take three keys in bar/icon/body order: patient 1100 to 1102,
                // payor 1103 to 1105, diagnosis 1106 to 1108, and ordered services 1112 to 1114.
                // Keys 1109 to 1111 are not used in this case.
                vbhm.put(1101, R.id.rr_patient_sectionbar_icon);
                vbhm.put(1102, R.id.rr_patient_section_body);
                vbhm.put(1100, R.id.rr_patient_sectionbar);
                
                vbhm.put(1104, R.id.rr_payor_sectionbar_icon);
                vbhm.put(1105, R.id.rr_payor_section_body);
                vbhm.put(1103, R.id.rr_payor_sectionbar);
                
                vbhm.put(1107, R.id.rr_diagnosis_sectionbar_icon);
                vbhm.put(1108, R.id.rr_diagnosis_section_body);
                vbhm.put(1106, R.id.rr_diagnosis_sectionbar);
                
                vbhm.put(1113, R.id.rr_os_sectionbar_icon);
                vbhm.put(1114, R.id.rr_os_section_body);
                vbhm.put(1112, R.id.rr_os_sectionbar);
                
                vbhm.put(100, R.id.rr_button_save);
                
                viewLayoutId = R.layout.referral_requests;
                break;

            case CallsEditor:
                // Keys are grouped by thousands per section: 1000s schedule, 2000s purpose, 3000s
                // contacts, 4000s deliverables, 5000s details, 6000s sales programs, 7000s
                // expenses and 8000s duration. The 9000s hold the close buttons and two duration
                // text fields, 950 is the title, and a separate 1500 block serves the call-type
                // section.
                viewClass = RslBaseView.class;
                
                vbhm.put(1001, R.id.ce_schedule_sectionbar_icon);
                vbhm.put(950, R.id.ce_title);
                vbhm.put(1002, R.id.ce_schedule_section_body);
                vbhm.put(1000, R.id.ce_schedule_sectionbar);
                vbhm.put(1009, R.id.ce_refsrc_layout);
                vbhm.put(1003, R.id.ce_schedule_refsrc_select);
                vbhm.put(1004, R.id.ce_schedule_refsrc);
                // db_gps_imagebutton is also mapped by Dashboard and NonCallTimeEdit, each under a
                // key of its own (1010 here).
                vbhm.put(1010, R.id.db_gps_imagebutton);
                vbhm.put(1005, R.id.ce_schedule_calldate_button);
                vbhm.put(1006, R.id.ce_schedule_call_date);
                vbhm.put(1501, R.id.ce_schedule_calltype_sectionbar_icon);
                vbhm.put(1500, R.id.ce_schedule_calltype_sectionbar);
                vbhm.put(1007, R.id.ce_schedule_calltype);
                vbhm.put(1502, R.id.ce_schedule_calltype_section_body);
                
                vbhm.put(2001, R.id.ce_purpose_sectionbar_icon);
                vbhm.put(2002, R.id.ce_purpose_section_body);
                vbhm.put(2000, R.id.ce_purpose_sectionbar);
                vbhm.put(2003, R.id.ce_purpose_table);
                vbhm.put(2004, R.layout.ce_purpose_item);
                vbhm.put(2005, R.id.ce_purpose_item_image);
                vbhm.put(2006, R.id.ce_purpose_item_label);
                
                vbhm.put(3001, R.id.ce_contacts_sectionbar_icon);
                vbhm.put(3002, R.id.ce_contacts_section_body);
                vbhm.put(3000, R.id.ce_contacts_sectionbar);
                vbhm.put(3003, R.id.ce_contacts_table);
                // Key 3004 is the ce_contacts_table layout, which CallsEditorContacts below uses
                // as its whole screen layout. The ce_contacts_item row under 3006 is also that
                // screen's row layout, there under key 1001.
                vbhm.put(3004, R.layout.ce_contacts_table);
                vbhm.put(3005, R.id.ce_contacts_list);
                vbhm.put(3006, R.layout.ce_contacts_item);
                vbhm.put(3007, R.id.ce_contacts_item_name);
                vbhm.put(3008, R.id.ce_contacts_item_title);
                vbhm.put(3009, R.id.ce_contacts_new);
                vbhm.put(3010, R.id.ce_contacts_has_refsrc);
                vbhm.put(3011, R.id.ce_contacts_no_refsrc);
                
                vbhm.put(4001, R.id.ce_deliverables_sectionbar_icon);
                vbhm.put(4002, R.id.ce_deliverables_section_body);
                vbhm.put(4000, R.id.ce_deliverables_sectionbar);
                vbhm.put(4003, R.id.ce_deliverables_list);
                vbhm.put(4004, R.id.ce_deliverables_new);
                vbhm.put(4005, R.layout.ce_deliverables_item);
                vbhm.put(4006, R.id.ce_deliverables_item_label);
                vbhm.put(4007, R.id.ce_deliverables_item_qty);

                vbhm.put(5001, R.id.ce_details_sectionbar_icon);
                vbhm.put(5002, R.id.ce_details_section_body);
                vbhm.put(5000, R.id.ce_details_sectionbar);
                vbhm.put(5003, R.id.ce_details_asterisk);
                vbhm.put(5004, R.id.ce_details_table);
                vbhm.put(5005, R.id.ce_details_new);
                vbhm.put(5006, R.layout.ce_details_item);
                vbhm.put(5007, R.id.ce_details_item_label);
                
                vbhm.put(6001, R.id.ce_sp_sectionbar_icon);
                vbhm.put(6002, R.id.ce_sp_section_body);
                vbhm.put(6000, R.id.ce_sp_sectionbar);
                vbhm.put(6003, R.id.btnSalesPrograms);
                
                vbhm.put(7001, R.id.ce_expenses_sectionbar_icon);
                vbhm.put(7002, R.id.ce_expenses_section_body);
                vbhm.put(7000, R.id.ce_expenses_sectionbar);
                vbhm.put(7003, R.id.ce_expenses_list);
                vbhm.put(7004, R.id.ce_expenses_new);
                vbhm.put(7005, R.layout.ce_expenses_item);
                vbhm.put(7006, R.id.ce_expenses_item_label);
                vbhm.put(7007, R.id.ce_expenses_item_vendor);
                vbhm.put(7008, R.id.ce_expenses_item_reason);
                vbhm.put(7009, R.id.ce_expenses_total);
                
                vbhm.put(8001, R.id.ce_duration_sectionbar_icon);
                vbhm.put(8002, R.id.ce_duration_section_body);
                vbhm.put(8000, R.id.ce_duration_sectionbar);
                vbhm.put(8003, R.id.ce_duration_hours);
                vbhm.put(8004, R.id.ce_duration_minutes);
                vbhm.put(8005, R.id.ce_duration_odometer_start);
                vbhm.put(8006, R.id.ce_duration_odometer_end);
                vbhm.put(8007, R.id.ce_duration_no_mileage);
                vbhm.put(8008, R.id.ce_duration_mileage);
                
                // Keys 9005 and 9006 sit in the 9000 group though they belong to the duration
                // section. 9001 is not assigned in this case.
                vbhm.put(9005, R.id.ce_duration_minutes_text);
                vbhm.put(9006, R.id.ce_duration_hours_text);

                vbhm.put(8009, R.id.ce_duration_title_asterisk);
                vbhm.put(8010, R.id.ce_duration_call_asterisk);
                vbhm.put(8011, R.id.ce_duration_start_asterisk);
                vbhm.put(8012, R.id.ce_duration_end_asterisk);
                
                vbhm.put(9002, R.id.ce_close_save);
                vbhm.put(9004, R.id.ce_close_schedule_next);
                vbhm.put(9003, R.id.ce_close_pending);
                
                // Three of the lists share one adapter class: contacts (3005), deliverables (4003)
                // and expenses (7003). The array holds six strings read as key/class pairs. The
                // purpose table (2003) and details table (5004) get no adapter pair.
                view_ListAdapter = new String[] { String.valueOf(3005), ViewlessListAdapter.class.getName(),
                        String.valueOf(4003), ViewlessListAdapter.class.getName(),
                        String.valueOf(7003), ViewlessListAdapter.class.getName() };
                
                viewLayoutId = R.layout.calls_editor;
                break;
            
            case CallCommentsEditor:
                viewClass = RslBaseView.class;
                // A single-entry screen: key 1000 is the comment field, and no list or adapter is
                // involved.
                vbhm.put(1000, R.id.call_comment_note);
                viewLayoutId = R.layout.call_comments_editor;
                break;
            case CallsEditorContacts:
                viewClass = RslBaseView.class;
                // The list at 1000 gets ViewlessListAdapter. Row layout and row ids follow at 1001
                // to 1003, the same resources CallsEditor maps under 3006 to 3008.
                vbhm.put(1000, R.id.ce_contacts_table_list);
                vbhm.put(1001, R.layout.ce_contacts_item);
                vbhm.put(1002, R.id.ce_contacts_item_name);
                vbhm.put(1003, R.id.ce_contacts_item_title);
                
                view_ListAdapter = new String[] { String.valueOf(1000), ViewlessListAdapter.class.getName() };
                
                viewLayoutId = R.layout.ce_contacts_table;
                
                break;
                
            case CallExpenseEditor:
                viewClass = RslBaseView.class;
                
                // Key 1002 (vendor) is put after 1003 (reason). Only the key values matter, not
                // the order of the put calls.
                vbhm.put(1000, R.id.expense_type);
                vbhm.put(1001, R.id.expense_amount);
                vbhm.put(1003, R.id.expense_reason);
                vbhm.put(1002, R.id.expense_vendor);
                
                viewLayoutId = R.layout.expense_editor;
                
                break;
                
            case DeliverableEditor:
                viewClass = RslBaseView.class;
                
                vbhm.put(1000, R.id.deliverable_type);
                // Two-control editor for a deliverable's type and quantity, with keys 1000 and
                // 1001 and no list.
                vbhm.put(1001, R.id.deliverable_quantity);
                
                viewLayoutId = R.layout.deliverable_editor;
                
                break;
                
            case ContactsEditor:
                viewClass = RslBaseView.class;
                // Field keys run from 1 to 34 with gaps: 2, 5, 6, 12, 13 and 15 are absent. Five
                // collapsible sections follow, using the bar/icon/body trio at 1100 through 1500.
                vbhm.put( 18, R.id.contacts_editor_referral_source_select);
                vbhm.put( 19, R.id.contacts_editor_referral_source);
                vbhm.put( 14, R.id.contacts_edit_contact_referralsourcelabel);
                vbhm.put( 3, R.id.contacts_editor_firstname);
                vbhm.put( 4, R.id.contacts_editor_lastname);
                vbhm.put( 16, R.id.contacts_editor_birthday_select);
                vbhm.put( 17, R.id.contacts_editor_anniversary_select);
                vbhm.put( 7, R.id.contacts_editor_contact_title_spinner);
                vbhm.put( 8, R.id.contacts_editor_contactdetails);
                vbhm.put( 23, R.id.contacts_editor_schedule);
                vbhm.put( 22, R.id.contacts_editor_besttime);
                vbhm.put( 21, R.id.contacts_editor_extension);
                vbhm.put( 10, R.id.contacts_editor_homephone);
                vbhm.put( 11, R.id.contacts_editor_workphone);
                vbhm.put( 20, R.id.contacts_editor_mobilephone);
                vbhm.put( 9, R.id.contacts_editor_email);
                vbhm.put( 7, R.id.contacts_editor_contact_title_spinner);
                vbhm.put( 1, R.id.contacts_editor_contact_type_spinner);
                vbhm.put( 24, R.id.contacts_editor_date1_select);
                vbhm.put( 25, R.id.contacts_editor_date2_select);
                vbhm.put( 26, R.id.contacts_editor_date1desc);
                vbhm.put( 27, R.id.contacts_editor_date2desc);
                vbhm.put( 28, R.id.contacts_editor_companion);
                vbhm.put( 29, R.id.contacts_editor_children);
                vbhm.put( 30, R.id.contacts_editor_favoritefoods);
                vbhm.put( 31, R.id.contacts_editor_restaurants);
                vbhm.put( 32, R.id.contacts_editor_hobbies);
                vbhm.put( 33, R.id.contacts_editor_education);
                vbhm.put( 34, R.id.contacts_editor_professionalorganizations);
                
                
                // Section k uses key k*100+1000 for its bar, +1 for its icon and +2 for its body.
                // For k=3 that gives 1300, 1301 and 1302.
                vbhm.put(1101, R.id.contact_sectionbar_icon_1);
                vbhm.put(1102, R.id.contact_section_body_1);
                vbhm.put(1100, R.id.contact_editor_sectionbar1);
                
                vbhm.put(1201, R.id.contact_sectionbar_icon_2);
                vbhm.put(1202, R.id.contact_section_body_2);
                vbhm.put(1200, R.id.contact_editor_sectionbar2);
                
                vbhm.put(1301, R.id.contact_sectionbar_icon_3);
                vbhm.put(1302, R.id.contact_section_body_3);
                vbhm.put(1300, R.id.contact_editor_sectionbar3);
                
                vbhm.put(1401, R.id.contact_sectionbar_icon_4);
                vbhm.put(1402, R.id.contact_section_body_4);
                vbhm.put(1400, R.id.contact_editor_sectionbar4);
                
                vbhm.put(1501, R.id.contact_sectionbar_icon_5);
                vbhm.put(1502, R.id.contact_section_body_5);
                vbhm.put(1500, R.id.contact_editor_sectionbar5);
                                
                viewLayoutId = R.layout.contacts_editor;
                break;
                
            case RemindersEditor:
                viewClass = RslBaseView.class;
                
                // The text field at 1000, a date-picker control at 1001 and the date display at
                // 1002 make up the whole map for this screen.
                vbhm.put(1000, R.id.reminder_text);
                vbhm.put(1001, R.id.reminder_select_date);
                vbhm.put(1002, R.id.reminder_date);
                
                viewLayoutId = R.layout.reminder_editor;
                
                break;
                
            case LocationsList:
                viewClass = RslBaseView.class;

                // A title at 1000 and the list at 1001 come before the row layout at 1003. The
                // adapter pair names "1001", the list, not the row layout.
                vbhm.put(1000, R.id.locations_title);
                vbhm.put(1001, R.id.locations_list);
                vbhm.put(1002, R.id.locations_new);
                vbhm.put(1003, R.layout.locations_item);
                vbhm.put(1004, R.id.locations_item_label);
                vbhm.put(1005, R.id.locations_item_sync);
                
                view_ListAdapter = new String[] { String.valueOf(1001), ViewlessListAdapter.class.getName() };
                
                viewLayoutId = R.layout.location_list;
                
                break;
            case LocationsEditor:
                viewClass = RslBaseView.class;
                
                vbhm.put(1000, R.id.location_text);
                
                viewLayoutId = R.layout.location_editor;
                
                break;
            case LocationsAssignment:
                viewClass = RslBaseView.class;
                
                // A spinner at 1000 sits above the list at 1001. Plain and selected row layouts
                // are under 1002 and 1006, and the ids inside them are under 1003 to 1005.
                vbhm.put(1000, R.id.location_spinner);
                vbhm.put(1001, R.id.location_assignment_list);
                vbhm.put(1002, R.layout.location_assignment_item);
                vbhm.put(1006, R.layout.location_assignment_item_selected);
                vbhm.put(1003, R.id.la_item_name);
                vbhm.put(1004, R.id.la_item_address);
                vbhm.put(1005, R.id.la_item_assignment);
                
                view_ListAdapter = new String[] { String.valueOf(1001), ViewlessListAdapter.class.getName() };
                
                viewLayoutId = R.layout.location_assignment;
                
                break;
                
            case LocationCheck:
                viewClass = RslBaseView.class;
                
                // Same plain/selected row arrangement as LocationsAssignment, but the selected
                // layout is under 1005 and the extra keys 1006 and 1007 hold the description and a
                // pushpin icon.
                vbhm.put(1000, R.id.location_check_title);
                vbhm.put(1006, R.id.location_check_description);
                vbhm.put(1001, R.id.location_check_list);
                vbhm.put(1002, R.layout.location_check_item);
                vbhm.put(1005, R.layout.location_check_item_selected);
                vbhm.put(1003, R.id.lc_item_name);
                vbhm.put(1004, R.id.lc_item_address);
                vbhm.put(1007, R.id.lc_pushpin_icon);
                
                view_ListAdapter = new String[] { String.valueOf(1001), ViewlessListAdapter.class.getName() };
                
                viewLayoutId = R.layout.locations_check;
                
                break;
                
            case ACNotesList:
                viewClass = RslBaseView.class;
                
                // Keys 103 to 105 are the date, type and text fields inside the note_item row
                // registered under 102.
                vbhm.put(100, R.id.acnl_list);
                vbhm.put(101, R.id.acnl_empty);
                vbhm.put(102, R.layout.note_item);
                vbhm.put(103, R.id.note_item_date);
                vbhm.put(104, R.id.note_item_type);
                vbhm.put(105, R.id.note_item_text);
                vbhm.put(106, R.id.btnNotesAdd);
                
                view_ListAdapter = new String[] { String.valueOf(100), ViewlessListAdapter.class.getName() };
                
                viewLayoutId = R.layout.note_list;
                
                break;
            case ACNotesEditor:
                viewClass = RslBaseView.class;
                
                // note_edit_text is the same id SalesProgramsNotesEdit maps under key 1. Here it
                // is key 101, next to the note type spinner at 100.
                vbhm.put(100, R.id.note_type_spinner);
                vbhm.put(101, R.id.note_edit_text);
                
                viewLayoutId = R.layout.notes_editor;
                
                break;
            case CalendarMonthView:
                // The three calendar screens use their own view classes and put no entries, so
                // their control bundle holds only the shared pre-map entries from addPreMapItems.
                viewClass = CalendarMonthView.class;
                viewLayoutId = R.layout.month_activity;
                break;
            case CalendarWeekView:
                viewClass = CalendarWeekView.class;
                viewLayoutId = R.layout.week_activity;
                break;
            case CalendarDayView:
                viewClass = CalendarDayView.class;
                viewLayoutId = R.layout.day_activity;
                break;

            case Dashboard:
                // This case registers many row layouts for one screen: item row 11, group row 15,
                // and the per-tab rows 20, 40, 50 and 60. Yet only the list under key 10 is paired
                // with an adapter class.
                viewClass = RslBaseView.class;

                vbhm.put(1, R.id.ctlTabHost);
                // top section
                vbhm.put(7, R.id.ctlColumnHeadersSection);
                vbhm.put(6, R.id.ctlProdVisitDetailsSection);
                vbhm.put(10, R.id.dbList);  // listview
                vbhm.put(11, R.layout.dashboard_item);
                vbhm.put(12, R.id.db_item_icon);
                vbhm.put(14, R.id.db_item_desc);
                vbhm.put(13, R.id.db_item_title);
                // filling Daily tab
                vbhm.put(20, R.layout.dashboard_call_item);
                
                vbhm.put(30, R.id.db_icon_layout);
                
                vbhm.put(131, R.id.db_gps_imagebutton);
                
                vbhm.put(21, R.id.db_provider_icon);
                vbhm.put(23, R.id.db_specialdate_icon);
                vbhm.put(22, R.id.db_order_icon);
                vbhm.put(24, R.id.db_ftf_icon);
                vbhm.put(123, R.id.db_pushpin_icon);
                
                vbhm.put(26, R.id.db_today_item_time);
                vbhm.put(25, R.id.db_today_item_name);
                vbhm.put(27, R.id.db_today_item_calltype);
                vbhm.put(29, R.id.db_today_item_callstatus);
                vbhm.put(28, R.id.db_today_item_phone);

                // filling Contacts tab
                vbhm.put(30, R.layout.dashboard_contact_item);
                vbhm.put(31, R.id.db_contact_item_name);
                vbhm.put(32, R.id.db_contact_item_source);
                vbhm.put(33, R.id.db_contact_item_phone);
                // filling Reminders tab
                vbhm.put(40, R.layout.dashboard_reminder_item);
                vbhm.put(41, R.id.db_reminder_text);
                // filling Open tab
                vbhm.put(50, R.layout.dashboard_opencall_item);
                
                vbhm.put(132, R.id.db_gps_imagebutton);
                
                vbhm.put(51, R.id.db_oc_item_name);
                vbhm.put(52, R.id.db_oc_item_date);
                vbhm.put(53, R.id.db_oc_item_time);
                vbhm.put(54, R.id.db_oc_item_calltype);
                vbhm.put(55, R.id.db_oc_item_callstatus);
                // filling Next tab
                vbhm.put(60, R.layout.dashboard_nextcall_item);
                vbhm.put(61, R.id.db_nc_item_name);
                vbhm.put(65, R.id.db_nc_item_street);
                vbhm.put(66, R.id.db_nc_item_csz);
                vbhm.put(62, R.id.db_nc_item_date);
                vbhm.put(63, R.id.db_nc_item_time);
                vbhm.put(64, R.id.db_nc_item_calltype);
                // Keys 15 to 18 (group row layout, icon, count and title) are put after the
                // Next-tab entries, even though their numbers are lower.
                vbhm.put(15, R.layout.dashboard_group_item);
                vbhm.put(16, R.id.db_group_icon);
                vbhm.put(17, R.id.db_group_count);
                vbhm.put(18, R.id.db_group_title);
                
                // filling Results tab
                vbhm.put(80, R.id.dbResults);
                // Keys 82 to 96 form three groups of five, for MTD actual, projection and YTD
                // actual. Each group holds four progress ids (red, yellow, green, blue) followed
                // by a value id. Key 81 is the monthly budget, 97 the report button and 98 to 100
                // the three titles.
                vbhm.put(81, R.id.db_results_monthly_budget);
                vbhm.put(82, R.id.db_results_mtdactual_progress_red);
                vbhm.put(83, R.id.db_results_mtdactual_progress_yellow);
                vbhm.put(84, R.id.db_results_mtdactual_progress_green);
                vbhm.put(85, R.id.db_results_mtdactual_progress_blue);
                vbhm.put(86, R.id.db_results_mtdactual_value);
                vbhm.put(87, R.id.db_results_projection_progress_red);
                vbhm.put(88, R.id.db_results_projection_progress_yellow);
                vbhm.put(89, R.id.db_results_projection_progress_green);
                vbhm.put(90, R.id.db_results_projection_progress_blue);
                vbhm.put(91, R.id.db_results_projection_value);
                vbhm.put(92, R.id.db_results_ytdactual_progress_red);
                vbhm.put(93, R.id.db_results_ytdactual_progress_yellow);
                vbhm.put(94, R.id.db_results_ytdactual_progress_green);
                vbhm.put(95, R.id.db_results_ytdactual_progress_blue);
                vbhm.put(96, R.id.db_results_ytdactual_value);
                vbhm.put(97, R.id.db_results_report_button); 
                
                vbhm.put(98, R.id.db_results_mtdactual_title);
                vbhm.put(99, R.id.db_results_ytdactual_title);
                vbhm.put(100, R.id.db_results_projection_title);
                
                // Key 101 is the last Dashboard entry, mapping the db_launch_cag control.
                vbhm.put(101, R.id.db_launch_cag);
                
                view_ListAdapter = new String[] { String.valueOf(10), ViewlessListAdapter.class.getName() };
                viewLayoutId = R.layout.dashboard;
                break;
                
            case TextEntry:
                // Identical to RslTextEntry below: same class, the same five keys and the
                // text_entry layout. The two differ only in enum constant, and therefore in
                // request code and logged name.
                viewClass = RslBaseView.class;
                
                vbhm.put(1, R.id.textentry_label);
                vbhm.put(2, R.id.textentry_edit);
                vbhm.put(3, R.id.PositiveButton);
                vbhm.put(4, R.id.NegativeButton);
                vbhm.put(5, R.id.textentry_questiontext);
                
                viewLayoutId = R.layout.text_entry;
                
                break;

            case RslTextEntry:
                viewClass = RslBaseView.class;
                
                vbhm.put(1, R.id.textentry_label);
                vbhm.put(2, R.id.textentry_edit);
                vbhm.put(3, R.id.PositiveButton);
                vbhm.put(4, R.id.NegativeButton);
                vbhm.put(5, R.id.textentry_questiontext);
                
                viewLayoutId = R.layout.text_entry;
                
                break;
                
            // RslViewType.SQLQueryResults, LocationsViewAssignment and GenericReport share one
            // block with the same report setup as the other web report cases.
            case SQLQueryResults:
            case LocationsViewAssignment:
            case GenericReport:
                viewClass = RslWebBaseView.class;
                
                vbhm.put(2, R.id.txtSearch);
                vbhm.put(3, R.id.btnSearchEnd);                
                vbhm.put(5, R.id.btnSearchNext);
                vbhm.put(4, R.id.btnSearchPrev);
                vbhm.put(1, R.id.ctlWebViewNavigator);
                
                viewLayoutId = R.layout.htmlreport;
                break;
                
            case Registration:
                // The login-related screens (Registration, ResetPassword, LoginChangePassword,
                // LoginChangeAccount and Login) are the only cases that start NonLockingView.
                // Every other case uses RslBaseView or RslWebBaseView, apart from ReferralSources
                // and the three calendar views.
                viewClass = NonLockingView.class;
                
                vbhm.put(101, R.id.login_Server);
                vbhm.put(102, R.id.login_Username);
                vbhm.put(103, R.id.registration_code);
                vbhm.put(104, R.id.changepassword_NewPassword);
                vbhm.put(105, R.id.changepassword_ConfirmPassword);
                vbhm.put(200, R.id.register_button);
                vbhm.put(201, R.id.cancel_button);
                
                viewLayoutId = R.layout.registration;
                
                break;
                
            case ResetPassword:
                viewClass = NonLockingView.class;
                
                // These are the same login_Server, NewPassword and ConfirmPassword ids
                // Registration uses, but under keys 1, 3 and 4 instead of 101, 104 and 105, while
                // the cancel button keeps 201 in both.
                vbhm.put(1, R.id.login_Server);
                vbhm.put(5, R.id.login_Username);
                vbhm.put(2, R.id.setup_code);
                vbhm.put(3, R.id.changepassword_NewPassword);
                vbhm.put(4, R.id.changepassword_ConfirmPassword);
                vbhm.put(200, R.id.reset_password_button);
                vbhm.put(201, R.id.cancel_button);
                
                viewLayoutId = R.layout.reset_password;
                
                break;
                
            case LoginChangePassword:
                viewClass = NonLockingView.class;
                
                // Keys 1 to 5 cover the three password fields and then the save and cancel
                // buttons.
                vbhm.put(1, R.id.changepassword_Password);  // map id to layout id
                vbhm.put(2, R.id.changepassword_NewPassword);
                vbhm.put(3, R.id.changepassword_ConfirmPassword);
                vbhm.put(4, R.id.changepassword_Save);
                vbhm.put(5, R.id.changepassword_Cancel);
                
                viewLayoutId = R.layout.change_password;
                
                break;
                
            case LoginChangeAccount:
                viewClass = NonLockingView.class;
                
                // The buttons take 101 and 102 while the fields take 1 to 5, and the version label
                // at 6 is put last.
                vbhm.put( 1, R.id.server);         // map id to layout id
                vbhm.put( 2, R.id.accountID);
                vbhm.put( 3, R.id.setupCode);
                vbhm.put( 4, R.id.password1);
                vbhm.put( 5, R.id.password2);
                vbhm.put(102, R.id.validate);
                vbhm.put(101, R.id.cancel);
                vbhm.put(  6, R.id.App_Version);

                viewLayoutId = R.layout.change_sharedpreferences;
                
                break;
                
            case Login:
                viewClass = NonLockingView.class;
                // Keys 3 to 7 hold the login button, password, account id, server and version.
                // Keys 1 and 2 are not assigned.
                vbhm.put(4, R.id.login_Login);
                vbhm.put(3, R.id.login_Password);
                vbhm.put(5, R.id.login_AccountID);
                vbhm.put(6, R.id.login_Server);
                vbhm.put(7, R.id.login_Version);
                
                viewLayoutId = R.layout.login;
                break;
                
            case Valet:
                viewClass = RslBaseView.class;
                // Key 3 is the progress spinner, noted inline. Keys 1, 2, 4 and 5 are the server
                // code input, update button, status text and the checkbox.
                vbhm.put(1, R.id.valet_serverCode);
                vbhm.put(2, R.id.valet_updateButton);
                vbhm.put(3, R.id.valet_progress);       // spinner
                vbhm.put(4, R.id.valet_text);
                vbhm.put(5, R.id.valet_includefdb_checkbox);
                viewLayoutId = R.layout.valet;
                break;
                
            case SyncTestView:
                // SyncTestView and MaintenanceSelectiveRefresh map the same ids under 1001 to
                // 1005. Their step checkboxes under 12 onward differ, though: key 13 is
                // check_uploading_item here but check_downloading there.
                viewClass = RslBaseView.class;
                vbhm.put(1003, R.id.sync_text);
                vbhm.put(1001, R.id.sync_progress);       // spinner
                vbhm.put(1002, R.id.sync_button);
                vbhm.put(1004, R.id.status_box);
                vbhm.put(1005, R.id.status_text);
                vbhm.put(12, R.id.check_connecting);
                vbhm.put(13, R.id.check_uploading_item);
                vbhm.put(14, R.id.check_uploading);
                vbhm.put(15, R.id.check_downloading);
                vbhm.put(16, R.id.check_verifying);
                viewLayoutId = R.layout.synctest;
                break;
                
            case MaintenanceSelectiveRefresh:
                viewClass = RslBaseView.class;
                // Four step checkboxes under 12 to 15, compared with five under 12 to 16 in
                // SyncTestView, with the last step mapped to check_clean_up.
                vbhm.put(1003, R.id.sync_text);
                vbhm.put(1001, R.id.sync_progress);       // spinner
                vbhm.put(1002, R.id.sync_button);
                vbhm.put(1004, R.id.status_box);
                vbhm.put(1005, R.id.status_text);
                vbhm.put(12, R.id.check_connecting);
                vbhm.put(13, R.id.check_downloading);
                vbhm.put(14, R.id.check_indexing);
                vbhm.put(15, R.id.check_clean_up);
                viewLayoutId = R.layout.selective_refresh;
                break;
                
            case MaintenanceRenewView:
                viewClass = RslBaseView.class;
                // The renew screen uses keys 1 to 5 for its step checkboxes rather than the
                // 12-based keys of the two sync screens above. Keys 1001 to 1005 follow the same
                // layout as there.
                vbhm.put(1003, R.id.renew_text);
                vbhm.put(1001, R.id.renew_progress);       // spinner
                vbhm.put(1002, R.id.renew_button);
                vbhm.put(1004, R.id.status_box);
                vbhm.put(1005, R.id.status_text);
                vbhm.put(1, R.id.check_connecting);
                vbhm.put(2, R.id.check_uploading);
                vbhm.put(3, R.id.check_downloading);
                vbhm.put(4, R.id.check_indexing);
                vbhm.put(5, R.id.check_clean_up);
                viewLayoutId = R.layout.renew;
                break;
                
            case MaintenanceDatabase:
                viewClass = RslBaseView.class;
                // MaintenanceDatabase and AlertSubscriptions below have identical mappings: one
                // expandable list under key 1, paired with MenuExpandableListAdapter, in the
                // fullscreen_expandable_list layout.
                vbhm.put(1, R.id.ctrlExpandableListView);
                view_ListAdapter = new String[] { String.valueOf(1), MenuExpandableListAdapter.class.getName() };
                viewLayoutId = R.layout.fullscreen_expandable_list;
                break;
            
            case AlertSubscriptions:
                viewClass = RslBaseView.class;
                vbhm.put(1, R.id.ctrlExpandableListView);  // map id to resource
                view_ListAdapter = new String[] { String.valueOf(1), MenuExpandableListAdapter.class.getName() };
                viewLayoutId = R.layout.fullscreen_expandable_list;
                break;
                
            case AboutRsl:
                viewClass = RslBaseView.class;
                // Keys 1, 3, 5 and 6 are used, and 2 and 4 are left unassigned.
                vbhm.put(1, R.id.device_model);
                vbhm.put(3, R.id.rsl_version);
                vbhm.put(5, R.id.rsl_agentinfo);
                vbhm.put(6, R.id.LicenseButton);
                viewLayoutId = R.layout.about_rsl;
                break;
                
            case LicenseInformation:
                viewClass = RslBaseView.class;
                // The expandable list at 10 is paired with ViewlessExpandableListAdapter. Group
                // row layout and its name id are at 11 and 12, and the child row layout and its
                // text id at 13 and 14.
                vbhm.put(10, R.id.ctrlExpandableListView);
                vbhm.put(11, R.layout.menu_group_layout);
                vbhm.put(12, R.id.MenuGroup_Name);
                vbhm.put(13, R.layout.license_row);
                vbhm.put(14, R.id.LicenseText);
                view_ListAdapter = new String[] { String.valueOf(10), ViewlessExpandableListAdapter.class.getName() };
                viewLayoutId = R.layout.license_info;
                break;
                
            case AlertSelections:
                viewClass = RslBaseView.class;
                
                // The list at 1 gets AlertsExpandableListAdapter. Group rows use 10 to 13 and
                // child rows 30 to 33, with image, count and name in the same relative order in
                // both.
                vbhm.put(1, R.id.ctrlAlertsExpandableListView);              
                vbhm.put(2, R.id.alerts_expandable_list_emptyMessage);
                
                vbhm.put(10, R.layout.alerts_category_grouprow);
                vbhm.put(11, R.id.AlertCategory_Image);
                vbhm.put(12, R.id.AlertCategory_Count);
                vbhm.put(13, R.id.AlertCategory_Name);
                
                vbhm.put(30, R.layout.alerts_type_childrow);
                vbhm.put(31, R.id.AlertType_Image);
                vbhm.put(32, R.id.AlertType_Count);
                vbhm.put(33, R.id.AlertType_Name);
                
                view_ListAdapter = new String[] { String.valueOf(1), AlertsExpandableListAdapter.class.getName() };
                viewLayoutId = R.layout.alerts_expandable_list;
                break;
                
            case Ping:
                viewClass = RslBaseView.class;
                // Three keys: destination field, start button and output area, in that order from
                // 1 to 3.
                vbhm.put(1, R.id.ping_url);
                vbhm.put(2, R.id.ping_button);
                vbhm.put(3, R.id.ping_output);
                viewLayoutId = R.layout.ping;
                break;
                
            case TraceRoute:
                viewClass = RslBaseView.class;
                // Keys 1 to 4 are put out of order (2, 4, 3, 1). The destination field is 1 and
                // the cancel button 4.
                vbhm.put(2, R.id.trace_button);
                vbhm.put(4, R.id.cancel_button);
                vbhm.put(3, R.id.trace_output);
                vbhm.put(1, R.id.trace_destination);
                viewLayoutId = R.layout.trace_route;
                break;
                
            case Reports:
                viewClass = RslBaseView.class;
                // The list at 1 is paired with ViewlessListAdapter. Its row layout is at 2 and the
                // row's single text id at 3.
                vbhm.put(1, R.id.reportsListView);  // map id to resource
                vbhm.put(2, R.layout.reports_list_item);
                vbhm.put(3, R.id.report_type);

                view_ListAdapter = new String[] { String.valueOf(1), ViewlessListAdapter.class.getName() };
                viewLayoutId = R.layout.reports_list;
                break;
                
            case NonCallTime:
                viewClass = RslBaseView.class;
                // Keys 50 to 55 are put in reverse. The list is 54, its row layout 55, and the
                // four row fields 53 down to 50. The add button sits at 9, well outside that
                // range.
                vbhm.put(54, R.id.nvt_listview);
                vbhm.put(55, R.layout.noncall_time_item);
                vbhm.put(53, R.id.nvd_item_type);
                vbhm.put(52, R.id.nvd_item_service_line);
                vbhm.put(51, R.id.nvd_item_start);
                vbhm.put(50, R.id.nvd_item_end);
                vbhm.put(9, R.id.add);
                view_ListAdapter = new String[] { String.valueOf(54), ViewlessListAdapter.class.getName() };
                viewLayoutId = R.layout.noncall_time_list;
                break;
                
            case NonCallTimeEdit:
                viewClass = RslBaseView.class;
                // Key 0 is used here for the service line spinner, so zero is an ordinary key in
                // this map. Keys 2 and 12 are not assigned in this case.
                vbhm.put(16, R.id.db_gps_imagebutton);
                vbhm.put(0, R.id.service_line_spinner);
                vbhm.put(11, R.id.type_spinner);
                vbhm.put(1, R.id.branch_spinner);
                vbhm.put(100, R.id.ok);
                vbhm.put(101, R.id.cancel);
                vbhm.put(3, R.id.nvt_travel_info_button);
                vbhm.put(6, R.id.nvt_travel_info);
                vbhm.put(7, R.id.nvt_details_button);
                vbhm.put(8, R.id.nvt_details);
                vbhm.put(9, R.id.quantity_spinner);
                vbhm.put(10, R.id.nvt_date);
                vbhm.put(4, R.id.nvt_start_date);
                vbhm.put(5, R.id.nvt_end_date);
                vbhm.put(13, R.id.nvt_edit_date);
                vbhm.put(14, R.id.nvt_edit_start_date);
                vbhm.put(15, R.id.nvt_edit_end_date);
                viewLayoutId = R.layout.noncall_time_edit;
                break;
                
            case NonCallMileageInfo:
                viewClass = RslBaseView.class;
                // The entries pair layouts with their controls: method layout 2 and spinner 3,
                // fees 4 and 5, odometer layout 6 with start, end and total at 7 to 9. Buttons sit
                // at 16 and 17, and the destination group at 18 to 21.
                vbhm.put(2, R.id.mileage_tracker_method_layout);
                vbhm.put(3, R.id.mileage_tracker_method_spinner);
                vbhm.put(4, R.id.mileage_tracker_fees_layout);
                vbhm.put(5, R.id.mileage_tracker_fees_spinner);
                vbhm.put(6, R.id.mileage_tracker_odometer_layout);
                vbhm.put(7, R.id.mileage_tracker_odo_starting_edit);
                vbhm.put(8, R.id.mileage_tracker_odo_ending_edit);
                vbhm.put(9, R.id.mileage_tracker_odo_total_text);
                vbhm.put(16, R.id.ok);
                vbhm.put(17, R.id.cancel);
                vbhm.put(18, R.id.mileage_tracker_destination_layout);
                vbhm.put(19, R.id.mileage_tracker_desination_type);
                vbhm.put(20, R.id.mileage_tracker_destination_description);
                vbhm.put(21, R.id.mileage_tracker_destination_set);
                viewLayoutId = R.layout.non_visit_mileage_info;
                break;
                
            case NonCallMileageFacility:
                viewClass = RslBaseView.class;
                // Address form with fields at keys 1 to 5 and the ok and cancel buttons at 6 and
                // 7.
                vbhm.put(1, R.id.other_name);
                vbhm.put(2, R.id.street);
                vbhm.put(3, R.id.city);
                vbhm.put(4, R.id.state);
                vbhm.put(5, R.id.zip);
                vbhm.put(6, R.id.ok);
                vbhm.put(7, R.id.cancel);
                viewLayoutId = R.layout.noncall_mileage_facility;
                break;
                
            case NonCallFacilitySearch:
                viewClass = RslBaseView.class;
                // The list at 1 is paired with ViewlessListAdapter and uses the row layout at 2.
                // Keys 9 to 14 are two filter groups, each a parent control followed by its two
                // options.
                vbhm.put(1, R.id.facility_list);
                vbhm.put(2, R.layout.noncall_facility_search_list_item);
                vbhm.put(4, R.id.address);
                vbhm.put(3, R.id.name);
                vbhm.put(5, R.id.search_button);
                vbhm.put(6, R.id.search_text);
                vbhm.put(7, R.id.cancel);
                vbhm.put(8, R.id.facility_type);
                vbhm.put(9, R.id.client_heuristics);
                vbhm.put(11, R.id.all_clients);
                vbhm.put(10, R.id.clients_with_visits);
                vbhm.put(12, R.id.physician_heuristics);
                vbhm.put(13, R.id.all_physicians);
                vbhm.put(14, R.id.physicians_with_clients);
                view_ListAdapter = new String[] { String.valueOf(1), ViewlessListAdapter.class.getName() };
                viewLayoutId = R.layout.noncall_facility_search;
                break;
                
            case ClientSearch:
                viewClass = RslBaseView.class;
                
                // The leading zeros make 04, 05, 06 and 07 octal literals. Digits 1 to 7 give the
                // same values as decimal, so the keys are 4 to 7, but writing 08 or 09 would not
                // compile.
                vbhm.put(04, R.id.client_search_startofepisodedatefrom_button);
                vbhm.put(05, R.id.client_search_startofepisodedateto_button);
                vbhm.put(06, R.id.client_search_referraldatefrom_button);
                vbhm.put(07, R.id.client_search_referraldateto_button);
                vbhm.put(8, R.id.client_search_serviceline);
                vbhm.put(9, R.id.client_search_diagnoses_values);
                vbhm.put(11, R.id.client_search_referralsource);
                vbhm.put(12, R.id.client_search_clientname_edittext);
                vbhm.put(13, R.id.client_search_button);
                vbhm.put(14, R.id.client_search_clearallfilters_button); 
                vbhm.put(12, R.id.client_search_clientname_edittext);
                vbhm.put(21, R.id.client_list_empty);
                // The list at 15 is the one paired with the adapter below. Its empty view is at
                // 21, and the row layout and row fields are at 18 to 20.
                vbhm.put(15, R.id.client_search_listview);
                
                vbhm.put(18, R.layout.client_search_list_row);
                vbhm.put(19, R.id.client_list_row_clientname);
                vbhm.put(20, R.id.client_list_row_dob);
                
                // The trio here is bar 2, icon 1 and body 3, not the bar/icon/body order at K, K+1
                // and K+2 used by the other sectioned screens.
                vbhm.put(02, R.id.client_search_sectionbar);
                vbhm.put(01, R.id.client_search_sectionbar_filter_icon);
                vbhm.put(03, R.id.client_search_filter_section_body);
                
                view_ListAdapter = new String[] { String.valueOf(15), ViewlessListAdapter.class.getName() };
                viewLayoutId = R.layout.client_search;
                break;
        
            case SQLRunner:
                viewClass = RslBaseView.class;
                // Octal literals again, valued 4, 6, 7 and 3. The run button at 2 is written in
                // decimal.
                vbhm.put(04, R.id.script);
                vbhm.put(06, R.id.prev);
                vbhm.put(07, R.id.next);
                vbhm.put(03, R.id.database);
                vbhm.put(2, R.id.run);
                viewLayoutId = R.layout.sql_script_runner;
                break;
                
            case ReferralsByPriorityCode:
                viewClass = RslBaseView.class;
                
                // Same key arrangement as ReferralSourcesGPSNeeded: title 50, list 10, empty view
                // 11, row layout 12, and the referral-source row ids at 22 to 25 and 28.
                vbhm.put(50, R.id.referrals_priority_title);
                vbhm.put(10, R.id.referrals_priority_list_view);
                vbhm.put(11, R.id.referrals_priority_list_empty);
                vbhm.put(12, R.layout.rs_item_referralsource);
                vbhm.put(22, R.id.rs_item_title);
                vbhm.put(23, R.id.rs_item_desc);
                vbhm.put(24, R.id.rs_item_desc2);
                vbhm.put(25, R.id.rs_item_desc3);
                vbhm.put(28, R.id.rs_pushpin_icon);
                
                view_ListAdapter = new String[] { String.valueOf(10), ViewlessListAdapter.class.getName() };
                
                viewLayoutId = R.layout.referrals_priority_list_view;
                
                break;
                
            default:
                // Any RslViewType constant without a case ends here with the same Locale.US
                // message format as the LibViewTypes branch. The throw happens before the Intent
                // is built, the presenter is registered or anything is logged.
                throw new MobileException(String.format(Locale.US, "Unimplemented ViewType \"%1$s\"", viewType.toString()));
            }
        }
        
        // Start the view
        myIntent = new Intent(activity,viewClass);
        // The Intent just built targets viewClass. The control map is attached as the Bundle
        // returned by vbhm.getBundle under the fixed name BaseView_ControlTag.
        myIntent.putExtra("BaseView_ControlTag",vbhm.getBundle());
        // Every case above assigns a layout, so in the shown cases this extra is always added. The
        // check only keeps a zero from being sent as a layout id.
        if (viewLayoutId != 0)
            myIntent.putExtra("BaseView_LayoutTag",viewLayoutId);
        myIntent.putExtra("BaseView_AdapterTag", lbhm.getBundle());
        
        // Only the presenter's int hashCode goes into the Intent. The presenter object itself is
        // handed to PresenterEngine.addPresenter a few statements later.
        myIntent.putExtra("BaseView_PresenterTag", presenter.hashCode());
        // Screens without a list leave view_ListAdapter null and get no such extra. Otherwise the
        // whole key/class-name String array goes in, e.g. six elements for CallsEditor.
        if (view_ListAdapter != null)
            myIntent.putExtra("BaseView_ListAdapterTag", view_ListAdapter);
        
        // Log properties: "v" is the started activity class's simple name, e.g.
        // ReferralSourcesView, and "p" is the presenter's simple class name. The message reads
        // "Start " plus the enum constant name, e.g. "Start ReferralSources".
        final HashMap<String,String> props = new HashMap<String,String>();
        props.put("v", viewClass.getSimpleName());
        props.put("p", presenter.getClass().getSimpleName());
        // name() here and ordinal() at the launch call are called through IViewType, and for the
        // enum constants both follow the declared constant.
        Logger.info("ViewFactory", "Start " + viewType.name(), props);
        ((RSLApplication) activity.getApplication()).getSystem().Memory().log();
        // Registration comes after logging and before the launch. Since unknown types throw
        // earlier, a failed lookup never leaves a presenter registered.
        PresenterEngine.addPresenter(presenter);

        // The enum ordinal becomes the request code returned to the caller's onActivityResult.
        // LibViewTypes and RslViewType each count from 0, so one constant of each enum can share a
        // code, and reordering an enum's constants changes the codes.
        activity.startActivityForResult(myIntent, viewType.ordinal());

        // Set after the launch request. startActivityForResult returns without waiting for the new
        // activity to be created, so the flag is already set when this method returns.
        BaseView.ThreadLock.setViewIsInitializing(true);
    }

    /** Items at this end of this map should not really be added - but to support view types like select_MultiSelectList
     * they need to be available, etc
     */
    private static void addPreMapItems(ViewHashMap vhm)
    {
        // Content needed for select_MultiSelectList
        vhm.put(777444111, R.layout.multiselect_row);
        // Entries in this block use keys from 777444111 upward, grouped by their last digits: 11x
        // for the row and its parts, 12x for the button layout and its three buttons, and 13x for
        // the extra-text layout and field.
        vhm.put(777444112, R.id.multiselect_selector);
        vhm.put(777444113, R.id.multiselect_layout_holder);
        vhm.put(777444121, R.id.multiselect_button_layout);
        vhm.put(777444122, R.id.btnMultiSelectPositive);
        vhm.put(777444123, R.id.btnMultiSelectNeutral);
        vhm.put(777444124, R.id.btnMultiSelectNegative);
        vhm.put(777444131, R.id.multiselect_extra_text_layout);
        vhm.put(777444132, R.id.multiselect_extra_text);
        // The value here is an R.string resource, not a view or layout id. The map stores any int
        // resource id under an int key.
        vhm.put(1600000, R.string.Tag_FindViewByIDHolder);
    }
}
