/*
 * Referral sources view contract exposing only whether its slider is scrolling.
 */
package com.zenlano.rsl.interfaces;

public interface IReferralSourcesView
{
    boolean isScrollingSlider();
}
