package com.zenlano.android.rsl.views;

import com.zenlano.android.rsl.framework.RslBaseView;

/**
 * Referral sources screen. ViewFactory binds its list to ViewlessHeaderListAdapter, which shows
 * the presenter's A-Z sections as header rows; everything else is the RslBaseView binding.
 */
public class ReferralSourcesView extends RslBaseView
{
}
