/*
 * Reacts to two network states by showing a warning dialog, whose text is the resource string
 * keyed by the state's name, and then running the action the user picks. It returns true whenever
 * one of those two states was shown, whatever the choice, and false for every other state, so
 * callers know whether they still have to handle it.
 */
package com.zenlano.rsl.business;

import com.zenlano.interfaces.IBaseView;
import com.zenlano.interfaces.ISystemAPI;
import com.zenlano.interfaces.constants.NetworkState;

public class NetworkStateHelper
{
    public static boolean handleNetworkState(IBaseView view, NetworkState state, ISystemAPI system)
    {
        ResourceString[] actionOptions;
        boolean networkStateHandled = false;

        if (state == NetworkState.NO_CONNECTIONS_AVAILABLE)
        {
            actionOptions = new ResourceString[] {
                        ResourceString.ACTION_WIRELESS_SETTINGS,
                        ResourceString.ACTION_ENABLE_WIFI,
                        ResourceString.ACTION_CLOSE
                    };

            ResourceString result = view.showMessageBox(
                    system.Resources().getResourceString(state.toString()),
                    actionOptions,
                    IBaseView.IconType.WARNING);

            // A null result skips all actions, but the state still counts as handled.
            if (result != null) {
                switch (result) {
                    case ACTION_WIRELESS_SETTINGS:
                        // If the settings screen cannot be launched, a plain message box tells the
                        // user instead.
                        if (!system.Network().launchWirelessSettings()) {
                            view.showMessageBox(ResourceString.Prompt_Wireless_Launch_Failed.toString());
                        }
                        break;

                    case ACTION_ENABLE_WIFI:
                        system.Network().enableWifi(true);
                        break;

                    case ACTION_CLOSE:
                    default:
                        // no op
                }
            }
            networkStateHandled = true;
        }
        else if (state == NetworkState.AIRPLANE_MODE_ENABLED)
        {
            actionOptions = new ResourceString[] {
                        ResourceString.ACTION_WIRELESS_SETTINGS,
                        ResourceString.ACTION_CANCEL
                    };

            ResourceString result = view.showMessageBox(
                    system.Resources().getResourceString(state.toString()),
                    actionOptions,
                    IBaseView.IconType.WARNING);

            if (result != null) {
                switch (result) {
                    case ACTION_WIRELESS_SETTINGS:
                        // In airplane mode the wireless settings choice opens the airplane mode
                        // settings screen rather than the wireless one.
                        system.Network().launchAirplaneModeSettings();
                        break;

                    case ACTION_DISABLE_AIRPLANE_MODE:
                        system.Network().disableAirplaneMode();
                        break;

                    case ACTION_CANCEL:
                    default:
                        // no op
                }
            }
            networkStateHandled = true;
        }

        return networkStateHandled;
    }
}
