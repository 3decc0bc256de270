/*
 * Reports and changes the device's network state and runs the system ping binary to probe hosts. A
 * single shared instance, created on the first getInstance call, holds the ConnectivityManager and
 * WifiManager that every status query reads. The settings methods start system screens through the
 * application context. ping builds a shell command line, runs it and scans its standard output
 * with four precompiled patterns to fill a PingResult; canPing reuses ping against the loopback
 * address.
 */
package com.zenlano.android.core.android;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.zenlano.core.Logger;
import com.zenlano.core.Utilities;
import com.zenlano.interfaces.CommandResult;
import com.zenlano.interfaces.INetworkAPI;
import com.zenlano.interfaces.PingResult;
import com.zenlano.interfaces.constants.NetworkState;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NetworkAPI implements INetworkAPI
{
    /**
     * Compared case-insensitively with NetworkInfo.getTypeName() to recognise an active Wi-Fi
     * connection.
     */
    private final static String       WIFI_MODE        = "WIFI";
    /**
     * Shared singleton; set by the first getInstance call and returned unchanged after that.
     */
    private static NetworkAPI _instance        = null;
    private BaseApplication   _app             = null;
    private ConnectivityManager _connectivityManager;
    private WifiManager _wifiManager;

    private final Pattern _IPDestAddressRegex = Pattern.compile("\\((\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3})\\)", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
    /**
     * Captures the address after "From" on a reply that reports an expired time to live, i.e. the
     * hop that dropped the probe; DOTALL lets the TTL text appear anywhere after it.
     */
    private final Pattern _ttlExpiredRegex    = Pattern.compile("From\\s+(\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}).*(Time\\s+to\\s+live|TTL)", Pattern.MULTILINE | Pattern.DOTALL);
    /**
     * Group 1 is the transmitted count and group 2 the loss percentage: "3 packets transmitted, 2
     * received, 33.3% packet loss" gives 3 and 33.3. The lazy .*? followed by \D stops at the
     * first number directly followed by "%", so the received count is skipped.
     */
    private final Pattern _pingSummaryRegex   = Pattern.compile("(\\d+)\\s+packets\\s+transmitted.*?\\D((\\d+)(\\.\\d+)?)\\s*%\\s+packet\\s+loss", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
    /**
     * Decimal number with three capture groups (whole value, integer part, fraction), so each use
     * shifts later group numbers by three.
     */
    private final static String       MATCHFP                = "((\\d+)(\\.\\d+)?)";
    /**
     * Matches a line like "rtt min/avg/max/mdev = 1.2/3.4/5.6/0.7 ms"; \D* skips the rest of the
     * label and the "=", and because MATCHFP holds three groups, min, avg and max land in groups
     * 1, 4 and 7.
     */
    private final Pattern _pingRTTSummaryRegex            = Pattern.compile("^\\s*rtt\\s+min/avg/max/\\D*" + MATCHFP + "/" + MATCHFP + "/" + MATCHFP + "/", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);

    /**
     * A null application leaves every manager field null, so the first getInstance call must pass
     * a real application for the query methods to work.
     */
    private NetworkAPI(BaseApplication application)
    {
        if (application != null)
        {
            _app = application;
            _connectivityManager = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
            _wifiManager = (WifiManager) application.getSystemService(Context.WIFI_SERVICE);
        }
    }

    /**
     * Not synchronized; the application argument matters only on the call that creates the
     * instance and is ignored afterwards.
     */
    public static NetworkAPI getInstance(BaseApplication application)
    {
        if (_instance == null)
        {
            _instance = new NetworkAPI(application);
        }

        return _instance;
    }

    @Override
    public boolean areNetworksAvailable()
    {
        // getActiveNetworkInfo returns null when there is no default network, so any non-null
        // result, even one still connecting, counts as available.
        NetworkInfo networkInfo = _connectivityManager.getActiveNetworkInfo();

        if (networkInfo == null) { return false; }

        return true;
    }

    @Override
    public void enableWifi(boolean state)
    {
        _wifiManager.setWifiEnabled(state);
    }

    @Override
    public boolean launchWirelessSettings()
    {
        Intent intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);

        // resolveActivity returns null when no activity handles the action; then nothing is
        // started and false is returned.
        if (intent.resolveActivity(_app.getPackageManager()) != null)
        {
            // FLAG_ACTIVITY_NEW_TASK is required because startActivity is called on the
            // application context rather than an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            _app.startActivity(intent);
            return true;
        }

        return false;
    }

    private boolean getAirplaneModeOn()
    {
        // Reads the airplane-mode setting with a default of 0, so a missing value counts as off.
        return Settings.System.getInt(_app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
    }

    @Override
    public NetworkState getNetworkState()
    {
        NetworkInfo networkInfo = _connectivityManager.getActiveNetworkInfo();

        // By Java precedence this reads (active network is Wi-Fi) OR (airplane mode off); the
        // remaining case, a non-Wi-Fi or absent network with airplane mode on, falls through to
        // AIRPLANE_MODE_ENABLED.
        if (networkInfo != null && networkInfo.getTypeName().equalsIgnoreCase(WIFI_MODE) || !getAirplaneModeOn())
        {
            // Reached with airplane mode off and no active network, which yields
            // NO_CONNECTIONS_AVAILABLE.
            if (networkInfo != null)
            {
                if (networkInfo.getTypeName().equalsIgnoreCase(WIFI_MODE))
                {
                    // A dormant or invalid supplicant state is only logged; the method still
                    // reports Wi-Fi as available.
                    if (_wifiManager.getConnectionInfo().getSupplicantState() == SupplicantState.DORMANT
                            || _wifiManager.getConnectionInfo().getSupplicantState() == SupplicantState.INVALID)
                    {
                        Logger.info("Net", "Reassociating WIFI connection");
                    }

                    return NetworkState.WIFI_CONNECTION_AVAILABLE;
                }

                // Any active type other than Wi-Fi is reported as a mobile connection.
                return NetworkState.MOBILE_CONNECTION_AVAILABLE;
            }

            return NetworkState.NO_CONNECTIONS_AVAILABLE;
        }

        return NetworkState.AIRPLANE_MODE_ENABLED;
    }

    @Override
    public void disableAirplaneMode()
    {
        // Only opens the airplane-mode settings screen; the user has to switch the mode off there.
        launchAirplaneModeSettings();
    }

    @Override
    public void launchAirplaneModeSettings()
    {
        Intent intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        _app.startActivity(intent);
    }

    @Override
    public PingResult ping(String endIP, int numTries, int timeoutInSeconds, int ttl)
    {
        StringBuilder command = new StringBuilder("/system/bin/ping");
        StringBuffer description = new StringBuffer("Running Ping command - ");

        if (ttl > 0)
        {
            command.append(" -t").append(ttl);
            description.append(" TTL: " + ttl); 
        }

        if (timeoutInSeconds > 0)
        {
            command.append(" -W").append(timeoutInSeconds);
            description.append(" Max Wait: " + timeoutInSeconds); 
        }

        if (numTries > 0)
        {
            command.append(" -c").append(numTries);
            description.append(" Num. Packets: " + numTries); 
        }

        command.append(' ').append(endIP);
        description.append(" Destination: " + endIP);

        // Blocks the calling thread until the ping process finishes.
        CommandResult result = new ShellCommand().Shell.runWaitFor(command.toString());
        String finalDestination = null;
        String sourceAddress = null;
        // Values reported when output is missing or a line is not found: zero RTTs, zero packets
        // sent and 100% loss.
        double minRTT = 0.0;
        double maxRTT = 0.0;
        double avgRTT = 0.0;
        int sent = 0;
        double packetLoss = 100.0;

        if (result._stdout != null)
        {
            Matcher m = _IPDestAddressRegex.matcher(result._stdout);

            if (m.find())
            {
                finalDestination = m.group(1);
            }

            Matcher ttlExpiredMatch = _ttlExpiredRegex.matcher(result._stdout);

            // Found only when a hop answers with a time-to-live error, e.g. when ttl is shorter
            // than the route; otherwise sourceAddress stays null.
            if (ttlExpiredMatch.find())
            {
                sourceAddress = ttlExpiredMatch.group(1);
            }

            Matcher summaryMatch = _pingSummaryRegex.matcher(result._stdout);

            if (summaryMatch.find())
            {
                String sentStr = summaryMatch.group(1);

                if (!Utilities.isNullOrEmpty(sentStr))
                {
                    sent = Integer.parseInt(sentStr);
                }

                // Group 2 is the full decimal such as "33.3"; groups 3 and 4 hold its integer and
                // fraction parts.
                String packetLossStr = summaryMatch.group(2);

                if (!Utilities.isNullOrEmpty(packetLossStr))
                {
                    packetLoss = Double.parseDouble(packetLossStr);
                }
            }

            Matcher rttSummaryMatch = _pingRTTSummaryRegex.matcher(result._stdout);

            if (rttSummaryMatch.find())
            {
                String minRTTStr = rttSummaryMatch.group(1);

                if (!Utilities.isNullOrEmpty(minRTTStr))
                {
                    minRTT = Double.parseDouble(minRTTStr);
                }

                String avgRTTStr = rttSummaryMatch.group(4);

                if (!Utilities.isNullOrEmpty(avgRTTStr))
                {
                    avgRTT = Double.parseDouble(avgRTTStr);
                }

                String maxRTTStr = rttSummaryMatch.group(7);

                if (!Utilities.isNullOrEmpty(maxRTTStr))
                {
                    maxRTT = Double.parseDouble(maxRTTStr);
                }
            }
        }
        
        Logger.verbose("NetworkAPI", description.append(" Error: " + result._stderr).append(" Output: " + result._stdout).toString());

        // Success depends only on whether result._stderr is null, not on packet loss, so a run
        // with 100% loss and no error output still counts as successful.
        PingResult ret = new PingResult(result._stderr == null,
                                        result,
                                        endIP,
                                        finalDestination,
                                        sourceAddress,
                                        minRTT,
                                        maxRTT,
                                        avgRTT,
                                        sent,
                                        packetLoss
                );

        return ret;
    }

    @Override
    public boolean canPing()
    {
        // One packet to loopback with a 1-second wait and TTL 1, so the check exercises running
        // the ping binary rather than any outside network.
        PingResult ret = this.ping("127.0.0.1", 1, 1, 1);
        return (ret.isSuccessful());
    }

    @Override
    public boolean isWIFIConnected()
    {
        NetworkInfo networkInfo = _connectivityManager.getActiveNetworkInfo();

        // isConnectedOrConnecting means a Wi-Fi link still being set up already counts as
        // connected.
        if (networkInfo != null &&
                networkInfo.isConnectedOrConnecting() &&
                networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
        {
            return true;
        }

        return false;
    }

    @Override
    public boolean isCellNetworkConnected()
    {
        NetworkInfo networkInfo = _connectivityManager.getActiveNetworkInfo();

        // WiMAX is grouped with the mobile data types here.
        if (networkInfo != null &&
                networkInfo.isConnectedOrConnecting() &&
                (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE ||
                        networkInfo.getType() == ConnectivityManager.TYPE_MOBILE_DUN ||
                        networkInfo.getType() == ConnectivityManager.TYPE_MOBILE_HIPRI ||
                        networkInfo.getType() == ConnectivityManager.TYPE_WIMAX)
                )
        {
            return true;
        }

        return false;
    }

    @Override
    public String getMacAddress()
    {
        WifiInfo info = _wifiManager.getConnectionInfo();

        if (info != null)
        {
            // On recent Android versions this is a fixed placeholder rather than the device's real
            // address.
            return info.getMacAddress();
        }

        return null;
    }

    @Override
    public String getWifiState()
    {
        int state = _wifiManager.getWifiState();
        String ret = null;

        // Any state value not listed leaves ret null.
        switch (state)
        {
            case WifiManager.WIFI_STATE_DISABLING:
                ret = "DISABLING";
                break;

            case WifiManager.WIFI_STATE_DISABLED:
                ret = "DISABLED";
                break;

            case WifiManager.WIFI_STATE_ENABLING:
                ret = "ENABLING";
                break;

            case WifiManager.WIFI_STATE_ENABLED:
                ret = "ENABLED";
                break;

            case WifiManager.WIFI_STATE_UNKNOWN:
                ret = "UNKNOWN";
                break;
        }

        return ret;
    }
}
