/*
 * Checks a Valet server for newer application and FDB files, downloads them, then installs or
 * unpacks them. checkForUpdates chooses a server and, for APK checks, reads the customer version
 * file, which sets this customer's version path and may replace the server. It then reads
 * versioninfo.xml listings and queues each file whose MD5 hash differs from the local copy. APK
 * entries go to _filesToInstall and FDB entries to _filesToUnpack. downloadUpdates, unpackUpdates
 * and installUpdates then work through these shared instance lists in that order, collecting names
 * that failed in _failedToDownload, and report progress and messages through the presenter.
 */
package com.zenlano.android.communications;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.zenlano.core.FileUtils;
import com.zenlano.core.Logger;
import com.zenlano.core.Utilities;
import com.zenlano.interfaces.IApplication;
import com.zenlano.interfaces.IBaseView;
import com.zenlano.interfaces.ISettings;
import com.zenlano.interfaces.IStorageAPI;
import com.zenlano.interfaces.ISystemAPI;
import com.zenlano.interfaces.IValetPresenter;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds the state of one update run: the resolved directories, the chosen server and version, and
 * the work queues, which the private steps fill and consume in sequence.
 */
public final class ValetUpdateThread {
    private static final String VALET_ERROR = "An error occurred while contacting the valet server.  Please try again";
    private static final String LOG_TAG = "ValetUpdateThread";
    private static final String VERSIONS_FILE = "versioninfo.xml";
    private static final String CUSTOMERS_FILE = "customerversions.android.xml";
    /**
     * The server URL is concatenated directly with this path, so the FDB listing URL is the
     * server, then "/FDB/GLOBAL_FDB/", then "versioninfo.xml".
     */
    private static final String FDB_DEFAULT_VERSION = "/FDB/GLOBAL_FDB/";

    /**
     * Empty until checkForUpdatesAux picks a server. loadCustomerVersions may then replace it with
     * the customer's own server, and both listing fetches use whatever value it holds at that
     * point.
     */
    private String _server = "";
    /**
     * Path segment of the customer's version folder. If the customer entry has no version, it
     * stays empty and the APK listing is fetched from server + "//versioninfo.xml".
     */
    private String _version = "";
    private String _downloadDir = "";
    private String _externalDir = "";
    private String _internalDir = "";
    /**
     * Mirrors _downloadDir and is substituted for the %sdcard% placeholder in listing
     * destinations.
     */
    private String _sdcardDir = "";

    /**
     * FDB files whose local hash differs from the listing. Entries that fail to download are
     * removed, so unpackUpdates only sees downloaded ones.
     */
    private final List<FileUpdate> _filesToUnpack = new ArrayList<>();
    /**
     * APK entries marked register=YES whose hash differs from the installed APK at _apkPath.
     */
    private final List<FileUpdate> _filesToInstall = new ArrayList<>();
    /**
     * Names reported to the user at the end. Any entry makes the whole run return FAILED.
     */
    private final List<String> _failedToDownload = new ArrayList<>();

    private final String _apkPath;
    private final String _name;
    private final DownloadType _downloadType;
    private final IApplication _application;
    private final IValetPresenter _presenter;
    private final ISystemAPI _system;

    /**
     * Resolves the download and placeholder directories from the storage location recommended for
     * Valet data. The presenter's view must be an Activity, because the internal directory comes
     * from its files dir.
     */
    public ValetUpdateThread(DownloadType downloadType, IValetPresenter presenter, ISystemAPI system, IApplication application, String apkPath, String ValetServerCode) {
        _downloadType = downloadType;
        _application = application;
        _presenter = presenter;
        _system = system;
        _apkPath = apkPath;
        _name = ValetServerCode;

        IStorageAPI.StorageProperties props = system.Storage().getRecommendedStorageLocationFor(IStorageAPI.DataType.VALET);
        // With no recommended location the user is told there is no space, and every directory
        // field keeps its empty-string default.
        if(props == null) {
            presenter.getView().showMessageBox("Your device is out of free space");
            return;
        }

        _internalDir = getInternalStorageDirectory();
        // On external storage, downloads go to rootDir and %external% maps to dataDir. Otherwise
        // downloads and all three placeholders resolve to the app's internal files directory.
        if(props.type == IStorageAPI.StorageType.EXTERNAL) {
             _externalDir = _downloadDir = props.rootDir;
             _externalDir = props.dataDir;
        } else {
            _externalDir = _downloadDir = _internalDir;
        }
        _sdcardDir = _downloadDir;
    }

    /**
     * Brackets the whole run with two power-requirement calls, setting one before the work and 0
     * after it, and returns the outcome unchanged.
     */
    public Result checkForUpdates() {
        _system.Power().setPowerRequirements(19);
        final Result result = checkForUpdatesAux();
        _system.Power().setPowerRequirements(0);
        return result;
    }

    /**
     * Progress moves 0, 50, 75, 100. UPTODATE means both queues were empty after checking.
     * INSTALLED means work ran with no recorded failure. FAILED comes from a failed check or from
     * any failed download, hash check or install launch.
     */
    private Result checkForUpdatesAux() {
        _presenter.updateProgress(0);
        _presenter.updateText("Checking for updates");
        _server = getValetServer(_system);

        if (!checkUpdates())
            return Result.FAILED;

        _presenter.updateProgress(50);

        // Example: DOWNLOAD_FDB where every listed FDB file already matches its hash leaves both
        // queues empty, so nothing is downloaded and UPTODATE is returned.
        if (_filesToUnpack.isEmpty() && _filesToInstall.isEmpty()) {
            _presenter.updateProgress(100);
            _presenter.updateText("No updates found");
            return Result.UPTODATE;
        }

        _presenter.updateText("Downloading updates");
        downloadUpdates();

        _presenter.updateProgress(75);
        _presenter.updateText("Installing updates");
        unpackUpdates();
        installUpdates();

        _presenter.updateProgress(100);

        // Failures from all three later steps end up here. The list is cleared before FAILED is
        // returned, so a later run on this instance does not repeat the old names.
        if (!_failedToDownload.isEmpty()) {
            String fileList = "These files did not download successfully:\n" + Utilities.join(_failedToDownload, "\n");
            _presenter.showMessageBox(fileList, IBaseView.IconType.WARNING);
            _presenter.updateText("Download failed");
            _failedToDownload.clear();
            return Result.FAILED;
        }

        return  Result.INSTALLED;
    }

    private boolean checkUpdates()
    {
        // For DOWNLOAD_ALL the && short-circuits, so the FDB check is skipped when the APK check
        // fails. Running the APK check first also lets loadCustomerVersions replace _server before
        // getFDBVersionInfo uses it.
        switch (_downloadType) {
            case DOWNLOAD_ALL:
                return checkAPKUpdates() && checkFDBUpdates();
            case DOWNLOAD_APK:
                Logger.info(LOG_TAG, "FDB files skipped for downloading");
                return checkAPKUpdates();
            case DOWNLOAD_FDB:
                Logger.info(LOG_TAG, "APK files skipped for downloading");
                return checkFDBUpdates();
            default:
                throw new UnsupportedOperationException(String.format(Locale.US, "Invalid Download Type %s", _downloadType.toString()));
        }
    }

    /**
     * The customer versions must load first, because they supply _version and possibly _server,
     * both of which getAPKVersionInfo builds its URL from.
     */
    private boolean checkAPKUpdates() {
        Logger.info(LOG_TAG, "Connecting to Valet Server " + _server + " with ServerCode " + _name);
        if (!loadCustomerVersions()) {
            _presenter.updateText("Unable to download customer version file");
            return false;
        }

        if (!getAPKVersionInfo()) {
            _presenter.updateText("Unable to download versions file");
            return false;
        }

        return true;
    }

    private boolean checkFDBUpdates() {
        if (!getFDBVersionInfo()) {
            _presenter.updateText("Unable to download FDB versions file");
            return false;
        }

        return true;
    }

    /**
     * Casts the presenter's view to Activity. A view of any other type throws ClassCastException
     * here.
     */
    private String getInternalStorageDirectory() {
        return ((Activity)_presenter.getView()).getFilesDir().toString();
    }

    /**
     * Replaces the three placeholders in a listing's dest attribute. For example, "%internal%/db"
     * with _internalDir "/data/files" becomes "/data/files/db".
     */
    private String parseDirectoryLocations(String path)
    {
        path = path.replaceAll("%sdcard%", _sdcardDir);
        path = path.replaceAll("%external%", _externalDir);
        return path.replaceAll("%internal%", _internalDir);
    }

    /**
     * Spreads requests across the configured servers by taking the current time in milliseconds
     * modulo the server count. For example, 1000 ms with three servers gives index 1. An empty
     * server array makes the modulo throw ArithmeticException. The DEV zone or a QA environment
     * uses http, and everything else uses https.
     */
    private static String getValetServer(ISystemAPI system) {
        String[] servers = system.Application().getValetServers();
        int choice = (int) (System.currentTimeMillis() % servers.length);
        String server = servers[choice];

        String env = system.Application().getEnvironmentZone();
        if (env.equalsIgnoreCase("DEV") || system.Application().isQAEnvironment())
            return "http://" + server + ".valet.example";
        else
            return "https://" + server + ".valet.example";
    }

    /**
     * Looks up the upper-cased agency on a randomly chosen server and returns the leading dotted
     * numeric part of its version. For example, "5.2.1_release" matches "5.2." because the final 1
     * has no trailing dot, and the dot is stripped to give "5.2". A version such as "7" has no
     * match and returns null.
     */
    public static String getLatestVersion(ISystemAPI system, String agency, int timeoutSeconds) throws IOException, ValetCouldNotFindAgencyException, Exception {
        if (agency == null)
            return null;

        agency = agency.toUpperCase();
        ParsedCustomerVersion pcv = getCustomerVersionInfo(system, agency, timeoutSeconds);

        // A missing customer entry or an empty version throws, which callers can tell apart from
        // the null returned when the version text cannot be parsed.
        if (pcv == null || Utilities.isNullOrEmpty(pcv.Version)) {
            Logger.info("ValetUpdateThread", "Was unable to retrieve latest valet version number for " + agency);
            throw new ValetCouldNotFindAgencyException();
        }

        String version = null;
        Pattern p = Pattern.compile("([0-9]+\\.)+");
        Matcher m = p.matcher(pcv.Version);
        if(m.find())
            version = m.group();

        if(version != null && !Utilities.isNullOrEmpty(version)) {
            if(version.endsWith(".")) {
                version = version.substring(0, version.length()-1);
            }
            Logger.info("ValetUpdateThread", "Latest valet version: " + version);
            return version;
        }

        Logger.warning("ValetUpdateThread", "Was unable to parse version for string: " + pcv.Version);
        return null;
    }

    /**
     * Uses the already chosen _server with a 30-second timeout. A null result means no customer
     * entry matches _name. Version and server are only overwritten with non-empty values. Network
     * errors and all other errors produce different user messages, and both return false.
     */
    private boolean loadCustomerVersions() {
        try {
            ParsedCustomerVersion pcv = getCustomerVersionInfo(_system, _server, _name, 30);

            if (pcv == null) {
                _presenter.showMessageBox("Your account is currently not configured for Valet access", IBaseView.IconType.INFO);
                return false;
            }

            if (!Utilities.isNullOrEmpty(pcv.Version))
                _version = pcv.Version;

            if (!Utilities.isNullOrEmpty(pcv.Server))
                _server = pcv.Server;

        } catch (IOException e) {
            _presenter.showMessageBox("Unable to contact the Valet server", IBaseView.IconType.INFO);
            return false;
        }
        catch (Exception e) {
            _presenter.showMessageBox(VALET_ERROR, IBaseView.IconType.ERROR);
            return false;
        }

        return true;
    }

    /**
     * Passing a null server makes the full overload pick one with getValetServer.
     */
    private static ParsedCustomerVersion getCustomerVersionInfo(ISystemAPI system, String key, int timeout) throws Exception {
        return getCustomerVersionInfo(system, null, key, timeout);
    }

    /**
     * Fetches customerversions.android.xml and returns the first customer element whose name
     * attribute equals key, ignoring case, filled from its server and version children. It returns
     * null when no customer matches. A customer element without a name attribute throws
     * NullPointerException, which is logged and rethrown like every other error.
     */
    private static ParsedCustomerVersion getCustomerVersionInfo(ISystemAPI system, String valetServer, String key, int timeout) throws Exception {
        if (valetServer == null)
            valetServer = getValetServer(system);

        InputStream inputStream = null;
        try {
            URLConnection connection = new URL(valetServer + "/" + CUSTOMERS_FILE).openConnection();
            if (timeout > 0) {
                // The timeout is given in seconds, so 30 becomes 30000 ms for both connect and
                // read. Zero or a negative value leaves the connection's own defaults.
                int tout = 1000 * timeout;
                connection.setConnectTimeout(tout);
                connection.setReadTimeout(tout);
            }

            inputStream = connection.getInputStream();

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = dbf.newDocumentBuilder();
            Document doc = docBuilder.parse(inputStream);

            NodeList customers = doc.getElementsByTagName("customer");
            for (int s = 0; s < customers.getLength(); s++) {

                Node customer = customers.item(s);
                NamedNodeMap attributes = customer.getAttributes();

                String name = attributes.getNamedItem("name").getNodeValue();
                if (name.equalsIgnoreCase(key)) {
                    ParsedCustomerVersion pcv = new ParsedCustomerVersion();
                    NodeList values = customer.getChildNodes();
                    for (int t = 0; t < values.getLength(); t++) {
                        Node current = values.item(t);
                        if (current.getNodeName().equalsIgnoreCase("server")) {
                            // The server entry comes without a scheme; it uses the scheme of the valet server
                            pcv.Server = connection.getURL().getProtocol() + "://" + current.getTextContent();
                        } else if (current.getNodeName().equalsIgnoreCase("version"))
                            pcv.Version = current.getTextContent();
                    }
                    return pcv;
                }
            }
        } catch (Exception e) {
            Logger.warning(LOG_TAG, e);
            throw e;
        }
        finally {
            // The stream is closed on every path, and a failure while closing is ignored so it
            // cannot hide the result or the original exception.
            if(inputStream != null)
                try { inputStream.close();} catch(IOException ex) {}
        }
        return null;
    }

    /**
     * Reads server/version/versioninfo.xml. Every file element must carry name, dest, hash,
     * zipname and register attributes, or the NullPointerException ends in the generic error
     * message. Only entries with register=YES are compared, against the installed APK at _apkPath.
     * Other entries are ignored.
     */
    private boolean getAPKVersionInfo() {
        try {
            InputStream inputStream = new URL(_server + "/" + _version + "/" + VERSIONS_FILE).openStream();

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(inputStream);
            inputStream.close();

            NodeList fileList = doc.getElementsByTagName("file");
            String url = _server + "/" + _version;

            for (int i = 0; i < fileList.getLength(); i++) {
                Node file = fileList.item(i);
                NamedNodeMap fileAttributes = file.getAttributes();

                String name = fileAttributes.getNamedItem("name").getNodeValue();
                String dest = fileAttributes.getNamedItem("dest").getNodeValue();
                String hash = fileAttributes.getNamedItem("hash").getNodeValue();
                String zipName = fileAttributes.getNamedItem("zipname").getNodeValue();

                FileUpdate fu = new FileUpdate();
                fu.url = url;
                fu.name = name;
                fu.dest = parseDirectoryLocations(dest);
                fu.hash = hash;
                fu.zip = zipName;
                // Marked uncompressed, so the APK is fetched by its own name and saved under that
                // name, not under zipname.
                fu.compressed = false;
                fu.downloadDir = _downloadDir;

                String register = fileAttributes.getNamedItem("register").getNodeValue();
                fu.register = register.equalsIgnoreCase("YES");
                if (fu.register && !compareMD5Hash(_apkPath, fu))
                    _filesToInstall.add(fu);
            }
        } catch (IOException e) {
            Logger.warning(LOG_TAG, e);
            _presenter.showMessageBox("Unable to contact Valet server", IBaseView.IconType.INFO);
            return false;
        } catch (Exception e) {
            Logger.warning(LOG_TAG, e);
            _presenter.showMessageBox(VALET_ERROR, IBaseView.IconType.ERROR);
            return false;
        }

        return true;
    }

    private boolean getFDBVersionInfo() {
        try {
            String fileURL = _server + FDB_DEFAULT_VERSION;
            InputStream inputStream = new URL(fileURL + VERSIONS_FILE).openStream();

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(inputStream);
            inputStream.close();

            NodeList fileList = doc.getElementsByTagName("file");
            // An empty FDB listing counts as a failure, whereas an empty APK listing just queues
            // nothing.
            if (fileList == null || fileList.getLength() == 0) {
                Logger.warning(LOG_TAG, "Latest FDB version missing from versioninfo.xml");
                _presenter.showMessageBox("Could not find latest FDB version", IBaseView.IconType.ERROR);
                return false;
            }

            for (int i = 0; i < fileList.getLength(); i++) {
                Node file = fileList.item(i);
                NamedNodeMap fileAttributes = file.getAttributes();

                String name = fileAttributes.getNamedItem("name").getNodeValue();
                String dest = fileAttributes.getNamedItem("dest").getNodeValue();
                String hash = fileAttributes.getNamedItem("hash").getNodeValue();
                String zipName = fileAttributes.getNamedItem("zipname").getNodeValue();

                FileUpdate fu = new FileUpdate();
                fu.url = fileURL;
                fu.name = name;
                fu.dest = parseDirectoryLocations(dest);
                fu.hash = hash;
                fu.zip = zipName;
                fu.downloadDir = _downloadDir;
                fu.register = false;

                // Names containing "pem" are compared against existing FDB_PEM storage and all
                // others against FDB_DI. When no existing location is found, the expected
                // dest/name path is hashed instead. These entries keep compressed=true, so they
                // are downloaded as zipname and gunzipped later.
                IStorageAPI.DataType type = fu.name.contains("pem") ? IStorageAPI.DataType.FDB_PEM : IStorageAPI.DataType.FDB_DI;
                IStorageAPI.StorageProperties props = _system.Storage().searchForExisting(type, false);
                String path = props != null ? props.fullpath : fu.getFilePath();
                if(!compareMD5Hash(path, fu))    //new file version available
                    _filesToUnpack.add(fu);
            }
        } catch (IOException e) {
            Logger.warning(LOG_TAG, e);
            _presenter.showMessageBox("Unable to contact Valet server", IBaseView.IconType.INFO);
            return false;
        } catch (Exception e) {
            Logger.warning(LOG_TAG, e);
            _presenter.showMessageBox(VALET_ERROR, IBaseView.IconType.ERROR);
            return false;
        }

        return true;
    }

    /**
     * Uses explicit iterators so a failed download can be removed from its queue, which stops
     * unpackUpdates and installUpdates from touching it. APKs are saved under their own name, and
     * FDB files under zipname in the download directory.
     */
    private void downloadUpdates() {
        for (Iterator<FileUpdate> it = _filesToInstall.iterator(); it.hasNext();) {
            FileUpdate fi = it.next();
            Logger.info(LOG_TAG, "Downloading update " + fi.getFullURL());
            DownloaderThread dt = new DownloaderThread(_presenter, fi.getDownloadLocationFilePath(), fi.getFullURL());
            dt.setDownloadMessage("Downloading Updates", fi.name);

            try {
                dt.download();
            } catch (Exception e) {
                _failedToDownload.add(fi.name);
                it.remove();
            }
        }

        for (Iterator<FileUpdate> it = _filesToUnpack.iterator(); it.hasNext();) {
            FileUpdate fi = it.next();
            Logger.info(LOG_TAG, "Downloading update " + fi.getFullURL());
            DownloaderThread dt = new DownloaderThread(_presenter, fi.getZipPath(), fi.getFullURL());
            dt.setDownloadMessage("Downloading Updates", fi.name);

            try {
                dt.download();
            } catch (Exception e) {
                _failedToDownload.add(fi.name);
                it.remove();
            }
        }
    }

    /**
     * Compressed entries are gunzipped and verified, and the downloaded archive is then deleted
     * whatever the outcome. Uncompressed entries are only hash-checked where they were downloaded.
     * A failed entry is recorded but stays in the list.
     */
    private void unpackUpdates() {
        for (int i = 0; i < _filesToUnpack.size(); i++) {
            FileUpdate fi = _filesToUnpack.get(i);

            boolean ok;
            Logger.info(LOG_TAG, "Unpacking file " + fi.getZipPath());
            if (fi.compressed) {
                ok = unzipFile(fi);
                try {
                    File f = new File(fi.getZipPath());
                    if(!f.delete())
                        Logger.info(LOG_TAG, "Unable to delete " + fi.getZipPath());
                } catch (Exception e) {
                    Logger.info(LOG_TAG, e.getMessage());
                }
            } else {
                ok = compareMD5Hash(fi.getDownloadLocationFilePath(), fi);
            }

            if (!ok)
                _failedToDownload.add(fi.name);
        }
    }

    /**
     * For each queued APK, builds an install intent, clears LastRenewTable when the RenewFailure
     * flag is set, records LastMinVersion, then starts the installer and prepares the app for
     * shutdown. It returns true when nothing is queued or when at least one installer was started.
     */
    private boolean installUpdates() {
        boolean success = false;

        if(_filesToInstall.isEmpty())
            return true;

        for(int i = 0; i < _filesToInstall.size(); i++) {
            FileUpdate fi = _filesToInstall.get(i);
            Logger.info(LOG_TAG, "Installing update " + fi.getFilePath());

            File file = new File(fi.getDownloadLocationFilePath());
            Intent intent = _system.RunningApplication().generateInstallIntent(getApkUri(file));

            try {
                ISettings settings = _application.getSettings();

                // Settings errors are only logged, so a bad setting does not block the install.
                if(settings.getValueAsBoolean("RenewFailure", ISettings.SettingType.DB)) {
                    String lastRenewTable = settings.getValue("LastRenewTable", ISettings.SettingType.DB);

                    if(!Utilities.isNullOrEmpty(lastRenewTable)) {
                        settings.setValue("LastRenewTable", null, ISettings.SettingType.DB);
                    }
                }
            }
            catch (Exception ex) {
                Logger.warning("Valet", ex);
            }

            saveLastMinVersionInstalled(_application.getSettings());
            // A null intent starts nothing and is not recorded as a failure.
            if (intent != null) {
                try {
                    ((Activity) _presenter.getView()).startActivity(intent);
                    _application.prepareApplicationForShutdown();
                    success = true;
                } catch (ActivityNotFoundException e) {
                    Logger.error(LOG_TAG, e);
                    _failedToDownload.add(fi.name);
                }
            }
        }

        return success;
    }

    private Uri getApkUri(File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return _application.getFileProviderUri(file);
        } else {
            return Uri.fromFile(file);
        }
    }

    /**
     * Decompresses a single gzip stream, not a zip archive, from the download directory to
     * dest/name, then checks the written file against the listed hash. The destination directory
     * is created if needed, and an existing file is deleted first. Any exception is logged and
     * returns false.
     */
    private boolean unzipFile(FileUpdate fi) {
        final int BUFFER_SIZE = 10 * 1024;
        GZIPInputStream fin = null;
        BufferedOutputStream dest = null;
        try {
            // An empty dest skips directory creation, leaving the output path to buildPath with an
            // empty directory.
            if(!fi.dest.equals("")) {
                File dir = new File(fi.dest);
                if(!dir.exists()) {
                    if(dir.mkdirs() != true) {
                        Logger.error(LOG_TAG, "Unable to extract downloaded file");
                        return false;
                    }
                }
            }

            fin = new GZIPInputStream(new FileInputStream(fi.getZipPath()));
            FileOutputStream fos;
            String path;

            File file = new File(fi.getFilePath());
            if(file.exists()) {
                boolean ok = file.delete();
                if(!ok)
                    Logger.warning(LOG_TAG, "Unable to delete existing " + file.getPath());
            }

            // Exact string equality: only a dest identical to _internalDir is written through
            // openFileOutput in private mode. Any other spelling of the same directory uses a
            // plain FileOutputStream.
            if (fi.dest.equals(_internalDir)) {
                fos = ((Activity) _presenter.getView()).openFileOutput(fi.name, Context.MODE_PRIVATE);
                path = ((Activity) _presenter.getView()).getFilesDir().getAbsolutePath() + "/" + fi.name;
            } else {
                fos = new FileOutputStream(fi.getFilePath());
                path = fi.getFilePath();
            }

            try {
                dest = new BufferedOutputStream(fos, BUFFER_SIZE);
                int c;
                byte[] data = new byte[BUFFER_SIZE];

                // Copies in 10240-byte chunks until read returns -1. A zero-length read still
                // loops, because the test is >= 0.
                while ((c = fin.read(data)) >= 0) {
                    dest.write(data, 0, c);
                }
                // write out buffered data before the underlying stream is closed
                dest.flush();
            } finally {
                fin.close();
                fos.close();
            }
            dest.close();

            // Hashes the path that was actually written, which for the internal branch is the
            // Activity's files dir plus name.
            if (compareMD5Hash(path, fi)) {
                return true;
            } else {
                return false;
            }
        } catch (Exception ex) {
            Logger.error(LOG_TAG, ex);
            return false;
        } finally {
            if(fin != null)
                try {fin.close();} catch(Exception e) {Logger.warning(LOG_TAG, e);}

            if(dest != null)
                try {dest.close();} catch(Exception e) {Logger.warning(LOG_TAG, e);}
        }
    }

    /**
     * The hex hashes are compared ignoring case, so upper- and lower-case listings both match. A
     * null local hash counts as a mismatch and is logged as "null" along with the entry's details.
     */
    private static boolean compareMD5Hash(String path, FileUpdate fi) {
        String hash = FileUtils.getFileMD5Hash(path);

        if (hash == null || !hash.equalsIgnoreCase(fi.hash)) {
            hash = hash == null ? "null" : hash;
            Logger.info(LOG_TAG, fi.getLogString() + " local hash: " + hash);
            return false;
        }

        Logger.info(LOG_TAG, "Validated successfully: " + fi.name);
        return true;
    }


    /**
     * Copies the ENV MinimumVersion setting into the DB setting LastMinVersion. Errors are only
     * logged, so callers never see them.
     */
    public static void saveLastMinVersionInstalled(ISettings settings) {
        try {
            // Record minimum version installed
            settings.setValue("LastMinVersion", settings.getValue("MinimumVersion", ISettings.SettingType.ENV), ISettings.SettingType.DB);
        } catch (Exception ex) {
            Logger.warning("Valet", ex);
        }
    }

    /**
     * One file named in a versioninfo.xml listing. compressed defaults to true, which selects the
     * zip name for the download path and URL. APK entries set it to false.
     */
    private static class FileUpdate {
        public String name = "";
        public String dest = "";
        public String hash = "";
        public String zip = "";
        public String url = "";
        public String downloadDir = "";
        public boolean register = false;
        public boolean compressed = true;

        /**
         * Final installed location: dest joined with name. It is used for unpacking and as the
         * hash target when no existing storage is found.
         */
        public String getFilePath() {
            return FileUtils.buildPath(dest, name);
        }

        public String getZipPath() {
            return FileUtils.buildPath(downloadDir, zip);
        }

        public String getDownloadLocationFilePath() {
            //uncompressed files are downloaded under their own name
            String downloadFileName = compressed ? zip : name;
            return FileUtils.buildPath(downloadDir, downloadFileName);
        }

        /**
         * Appends the zip name or the plain name to the base URL. For example, url "server/5.2"
         * with uncompressed name "app.apk" gives "server/5.2/app.apk".
         */
        public String getFullURL() {
            return String.format("%s/%s", url, compressed ? zip : name);
        }

        public String getLogString() {
            return "name:     " + name + " \n" +
                    "dest:     " + dest + " \n" +
                    "zip:      " + zip + " \n" +
                    "url:      " + url + " \n" +
                    "hash:     " + hash + " \n" +
                    "register: " + register + "\n";
        }
    }

    /**
     * Selects which checks checkUpdates runs and carries the button, installed and up-to-date
     * texts that callers show for that choice.
     */
    public enum DownloadType
    {
        DOWNLOAD_ALL("Update", "All files have been downloaded and installed successfully", "All files are up to date"),
        DOWNLOAD_APK("Update PointCare", "PointCare has been installed successfully", "PointCare up to date"),
        DOWNLOAD_FDB("Update FDB", "FDB has been downloaded and installed successfully", "FDB is up to date");

        private final String _buttonText;
        private final String _installed;
        private final String _upToDate;


        DownloadType(String buttonText, String installed, String upToDate) {
            _buttonText = buttonText;
            _installed = installed;
            _upToDate = upToDate;
        }

        public String getButtonText() {
            return _buttonText;
        }

        public String getInstalledMessage() { return _installed; }
        public String getUpToDateMessage() { return _upToDate; }
    }

    /**
     * Outcome of checkForUpdates. FAILED also covers partial runs in which only some files failed.
     */
    public enum Result {
        FAILED(),
        INSTALLED(),
        UPTODATE()
    }
}
