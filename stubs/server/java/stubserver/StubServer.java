/*
 * Stand-in server for local runs (not part of the app). The app talks to four servers that cannot
 * be had here; this one program stands in for all of them, on HTTPS port 443 of this machine:
 *   POST /RSL/v19/MobileDeviceHandler.fal      the sync server (Sync)
 *   POST /connect/token                        the sign-in token service (Idp)
 *   /connect/visits/backups/v1/Sessions|Files  backup storage (Backups)
 *   GET  anything else                         app-update files from stubs/server/data/valet
 * The app's host names resolve to the loopback address through the hosts file written here (for
 * -Djdk.net.hosts.file) and its certificate is trusted through the trust store written here (for
 * -Djavax.net.ssl.trustStore). See stubs/server/README.md.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

public final class StubServer
{
    static final String SYNC_HOST = "sync1.servers.example";

    /** The host names the app uses (rsl.config and the app's fallbacks); all resolve to this machine. */
    private static final List<String> HOSTS = List.of(
            SYNC_HOST, "login.servers.example", "api.servers.example", "valet1.valet.example", "valet2.valet.example");

    private static final String STORE_PASSWORD = "stubserver";
    private static final String KEY_ALIAS = "stubserver";
    private static final int HTTPS_PORT = 443;
    private static final int HTTP_PORT = 80;
    private static final String RUNNING_PROPERTY = "stubserver.running";

    private static StubServer running;

    private final Path workDir;
    private final List<Http.Listener> listeners = new ArrayList<>();

    private StubServer(Path workDir)
    {
        this.workDir = workDir;
    }

    // ---------------------------------------------------------------- public API

    /**
     * Starts the server for this work folder (once per JVM: a second call with the same folder
     * returns the running server). Calls {@link #prepare(Path)} first.
     */
    public static synchronized StubServer start(Path workDir) throws IOException
    {
        workDir = workDir.toAbsolutePath().normalize();
        if (running != null)
        {
            if (running.workDir.equals(workDir))
                return running;
            throw new IllegalStateException("The stand-in server already runs for " + running.workDir);
        }
        // Started already through another class loader of this JVM (e.g. another test sandbox).
        String startedFor = System.getProperty(RUNNING_PROPERTY);
        if (startedFor != null)
        {
            if (startedFor.equals(workDir.toString()))
                return new StubServer(workDir);
            throw new IllegalStateException("The stand-in server already runs for " + startedFor);
        }
        prepare(workDir);
        StubServer server = new StubServer(workDir);
        server.open();
        running = server;
        System.setProperty(RUNNING_PROPERTY, workDir.toString());
        return server;
    }

    /** Stops the listeners; the state in the work folder stays. */
    public synchronized void stop()
    {
        if (listeners.isEmpty())
            return;
        for (Http.Listener l : listeners)
            l.close();
        listeners.clear();
        synchronized (StubServer.class)
        {
            if (running == this)
            {
                running = null;
                System.clearProperty(RUNNING_PROPERTY);
            }
        }
        Log.info("stopped");
    }

    /**
     * Writes into workDir, before anything opens a TLS connection: the hosts file, the server's key
     * store (a self-signed certificate for the app's host names, made with the JDK's keytool) and a
     * trust store holding that certificate, and the device profile of this machine's device.
     * Existing files are kept, so a JVM that has already loaded the trust store keeps trusting.
     */
    public static synchronized void prepare(Path workDir) throws IOException
    {
        workDir = workDir.toAbsolutePath().normalize();
        Files.createDirectories(workDir);
        Log.setFile(workDir.resolve("stubserver.log"));
        writeHostsFile(workDir);
        ensureCertificate(workDir);
        State state = new State(dataDir(), workDir);
        writeDeviceProfile(workDir, state, state.ensureLocalDevice());
    }

    /** For -Djdk.net.hosts.file: maps the app's host names (and localhost) to the loopback address. */
    public static Path hostsFile(Path workDir)
    {
        return workDir.toAbsolutePath().normalize().resolve("hosts");
    }

    /** For -Djavax.net.ssl.trustStore: holds the server's certificate. */
    public static Path trustStore(Path workDir)
    {
        return workDir.toAbsolutePath().normalize().resolve("truststore.p12");
    }

    /** For -Djavax.net.ssl.trustStorePassword. */
    public static String trustStorePassword()
    {
        return STORE_PASSWORD;
    }

    /** For -Djavax.net.ssl.trustStoreType. */
    public static String trustStoreType()
    {
        return "PKCS12";
    }

    /** The server's key store (private key and self-signed certificate). */
    public static Path keyStore(Path workDir)
    {
        return workDir.toAbsolutePath().normalize().resolve("server.p12");
    }

    /**
     * The device profile of this machine's device, as properties: agencyCode, deviceId,
     * deviceToken, devicePublicKey, deviceEncryptionKey, deviceSignatureKey (the three keys as
     * {@code <RSAKeyValue>} XML) - the arguments of the app's
     * DeviceManagementHelper.createOrReplaceDeviceManagementEntry, in that order.
     */
    public static Path deviceProfileFile(Path workDir)
    {
        return workDir.toAbsolutePath().normalize().resolve("device-profile.properties");
    }

    public static Properties deviceProfile(Path workDir) throws IOException
    {
        Properties p = new Properties();
        State.load(deviceProfileFile(workDir), p);
        return p;
    }

    /** The host names the server answers for. */
    public static List<String> hostNames()
    {
        return HOSTS;
    }

    /**
     * The server's shipped data: the system property stubserver.data, else stubs/server/data in the
     * current folder or the nearest parent that has it.
     */
    public static Path dataDir()
    {
        String configured = System.getProperty("stubserver.data");
        if (configured != null && !configured.isEmpty())
            return Paths.get(configured).toAbsolutePath().normalize();
        for (Path dir = Paths.get("").toAbsolutePath(); dir != null; dir = dir.getParent())
        {
            Path candidate = dir.resolve("stubs").resolve("server").resolve("data");
            if (Files.isDirectory(candidate))
                return candidate;
        }
        throw new IllegalStateException("stubs/server/data not found from " + Paths.get("").toAbsolutePath()
                + "; set -Dstubserver.data");
    }

    public Path workDir()
    {
        return workDir;
    }

    /** The port the HTTPS listener is on. */
    public int port()
    {
        return HTTPS_PORT;
    }

    /** Runs the server in this process until it is killed: {@code StubServer <workDir>}. */
    public static void main(String[] args) throws Exception
    {
        Path workDir = Paths.get(args.length > 0 ? args[0] : "target/stubserver");
        StubServer server = start(workDir);
        System.out.println("Stand-in server running on port " + server.port() + ", work folder " + server.workDir);
        System.out.println("  -Djdk.net.hosts.file=" + hostsFile(workDir));
        System.out.println("  -Djavax.net.ssl.trustStore=" + trustStore(workDir) + " -Djavax.net.ssl.trustStorePassword="
                + trustStorePassword() + " -Djavax.net.ssl.trustStoreType=" + trustStoreType());
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- running

    /** The handlers of the secure port, rebuilt by {@link #reset()}. */
    private volatile Http.Handler secureRouter;

    private void build() throws IOException
    {
        State state = new State(dataDir(), workDir);
        Tables tables = new Tables(dataDir(), workDir);
        Sync sync = new Sync(state, tables, workDir);
        Idp idp = new Idp(state);
        Backups backups = new Backups(idp, workDir);
        Path valet = dataDir().resolve("valet");
        Log.info("data " + dataDir() + ": " + state.usernames().size() + " users, " + tables.tableCount()
                + " tables, agency " + state.agencyCode());

        secureRouter = req -> {
            String path = req.path;
            if (path.equalsIgnoreCase("/RSL/v19/MobileDeviceHandler.fal"))
                return sync.handle(req);
            if (path.equals("/connect/token"))
                return idp.handle(req);
            if (path.startsWith(Backups.PREFIX + "/"))
                return backups.handle(req);
            return staticFile(valet, req);
        };
    }

    /**
     * Back to the shipped data, as a fresh server: forgets registered passwords, used setup codes,
     * uploaded rows and backups. This machine's device stays. Each run of the start command and
     * each test that needs it calls this, as each starts with a freshly installed app.
     */
    public synchronized void reset() throws IOException
    {
        if (listeners.isEmpty())
            throw new IllegalStateException("The stand-in server runs in another class loader of this JVM");
        Path state = workDir.resolve("state");
        try (java.util.stream.Stream<Path> files = Files.walk(state))
        {
            for (Path f : (Iterable<Path>) files.sorted(java.util.Comparator.reverseOrder())::iterator)
                if (!f.equals(state) && !f.getFileName().toString().equals("devices.properties"))
                    Files.delete(f);
        }
        build();
        Log.info("reset to the shipped data");
    }

    private void open() throws IOException
    {
        build();
        Path valet = dataDir().resolve("valet");
        Http.Handler secureRouter = req -> this.secureRouter.handle(req);

        InetAddress loopback = address();
        try
        {
            SSLServerSocket tls = (SSLServerSocket) sslContext(workDir).getServerSocketFactory().createServerSocket();
            tls.setReuseAddress(true);
            tls.bind(new InetSocketAddress(loopback, HTTPS_PORT), 50);
            listeners.add(new Http.Listener(tls, secureRouter, true, "stubserver-https"));
        }
        catch (IOException | RuntimeException e)
        {
            throw new IOException("Cannot listen on " + loopback.getHostAddress() + ":" + HTTPS_PORT + " (" + e + ")", e);
        }
        // The app asks valet servers over plain HTTP in its DEV and QA zones; only update files are served there.
        try
        {
            ServerSocket plain = new ServerSocket();
            plain.setReuseAddress(true);
            plain.bind(new InetSocketAddress(loopback, HTTP_PORT), 50);
            listeners.add(new Http.Listener(plain, req -> staticFile(valet, req), false, "stubserver-http"));
        }
        catch (IOException e)
        {
            Log.warn("No plain HTTP listener on port " + HTTP_PORT + ": " + e);
        }
        Log.info("started in " + workDir + " with data " + dataDir());
    }

    /** App-update files (customerversions.android.xml, version info files and the files they name). */
    private static Http.Response staticFile(Path root, Http.Request req) throws IOException
    {
        if (!req.method.equals("GET") && !req.method.equals("HEAD"))
            return Http.Response.text(404, "Not found");
        String path = java.net.URLDecoder.decode(req.path, StandardCharsets.UTF_8);
        Path file = root.resolve(path.replaceFirst("^/+", "")).normalize();
        if (!file.startsWith(root) || !Files.isRegularFile(file))
        {
            Log.info("no file for " + req.method + " " + req.host() + req.path);
            return Http.Response.text(404, "Not found");
        }
        String name = file.getFileName().toString().toLowerCase();
        String type = name.endsWith(".xml") ? "application/xml"
                : name.endsWith(".apk") ? "application/vnd.android.package-archive"
                : name.endsWith(".txt") ? "text/plain; charset=utf-8" : "application/octet-stream";
        Log.info("valet file " + req.path);
        return new Http.Response(200).header("Content-Type", type).body(Files.readAllBytes(file));
    }

    // ---------------------------------------------------------------- preparation

    /** The loopback address, or the one -Dstubserver.bind names (another loopback address lets two runs
     *  share this machine). */
    private static InetAddress address() throws IOException
    {
        String bind = System.getProperty("stubserver.bind", "");
        return bind.isEmpty() ? InetAddress.getLoopbackAddress() : InetAddress.getByName(bind);
    }

    private static void writeHostsFile(Path workDir) throws IOException
    {
        String address = address().getHostAddress();
        StringBuilder hosts = new StringBuilder("# Stand-in server for local runs: the app's host names resolve to this machine.\n");
        hosts.append(address).append(" localhost\n");
        for (String host : HOSTS)
            hosts.append(address).append(' ').append(host).append('\n');
        writeIfChanged(hostsFile(workDir), hosts.toString());
    }

    private static void ensureCertificate(Path workDir) throws IOException
    {
        Path keyStore = keyStore(workDir);
        Path trustStore = trustStore(workDir);
        Path names = workDir.resolve("certificate-hosts.txt");
        String wanted = String.join(",", HOSTS);
        if (Files.exists(keyStore) && Files.exists(trustStore) && Files.exists(names)
                && Files.readString(names, StandardCharsets.UTF_8).trim().equals(wanted))
            return;

        Path tmp = Files.createTempDirectory(workDir, "tls");
        try
        {
            StringBuilder san = new StringBuilder("SAN=");
            for (String host : HOSTS)
                san.append(san.length() > 4 ? "," : "").append("dns:").append(host);
            keytool(Arrays.asList("-genkeypair", "-alias", KEY_ALIAS, "-keyalg", "RSA", "-keysize", "2048",
                    "-validity", "3650", "-dname", "CN=" + SYNC_HOST + ", O=Stand-in server for local runs",
                    "-ext", san.toString(), "-ext", "EKU=serverAuth",
                    "-keystore", tmp.resolve("server.p12").toString(), "-storetype", "PKCS12",
                    "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD));
            keytool(Arrays.asList("-exportcert", "-rfc", "-alias", KEY_ALIAS,
                    "-keystore", tmp.resolve("server.p12").toString(), "-storetype", "PKCS12",
                    "-storepass", STORE_PASSWORD, "-file", tmp.resolve("server.crt").toString()));
            keytool(Arrays.asList("-importcert", "-noprompt", "-alias", KEY_ALIAS,
                    "-file", tmp.resolve("server.crt").toString(),
                    "-keystore", tmp.resolve("truststore.p12").toString(), "-storetype", "PKCS12",
                    "-storepass", STORE_PASSWORD));
            Files.move(tmp.resolve("server.crt"), workDir.resolve("server.crt"), StandardCopyOption.REPLACE_EXISTING);
            Files.move(tmp.resolve("server.p12"), keyStore, StandardCopyOption.REPLACE_EXISTING);
            Files.move(tmp.resolve("truststore.p12"), trustStore, StandardCopyOption.REPLACE_EXISTING);
            Files.writeString(names, wanted + "\n", StandardCharsets.UTF_8);
        }
        finally
        {
            try (var files = Files.list(tmp))
            {
                for (Path f : (Iterable<Path>) files::iterator)
                    Files.deleteIfExists(f);
            }
            Files.deleteIfExists(tmp);
        }
    }

    private static void keytool(List<String> args) throws IOException
    {
        List<String> command = new ArrayList<>();
        command.add(keytoolPath());
        command.addAll(args);
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        byte[] output;
        try (InputStream in = p.getInputStream())
        {
            output = in.readAllBytes();
        }
        try
        {
            if (!p.waitFor(60, TimeUnit.SECONDS) || p.exitValue() != 0)
                throw new IOException("keytool " + args.get(0) + " failed: " + new String(output, StandardCharsets.UTF_8));
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
            throw new IOException("Interrupted while running keytool", e);
        }
    }

    private static String keytoolPath()
    {
        String exe = System.getProperty("os.name", "").startsWith("Windows") ? "keytool.exe" : "keytool";
        for (String home : new String[] {System.getProperty("java.home"), System.getenv("JAVA_HOME")})
        {
            if (home != null && !home.isEmpty() && Files.isExecutable(Paths.get(home, "bin", exe)))
                return Paths.get(home, "bin", exe).toString();
        }
        return exe;
    }

    private static SSLContext sslContext(Path workDir) throws IOException
    {
        try (InputStream in = Files.newInputStream(keyStore(workDir)))
        {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, STORE_PASSWORD.toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, STORE_PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, Crypto.RANDOM);
            return context;
        }
        catch (java.security.GeneralSecurityException e)
        {
            throw new IOException("Cannot load the server key store", e);
        }
    }

    private static void writeDeviceProfile(Path workDir, State state, String deviceId) throws IOException
    {
        Properties p = new Properties()
        {
            @Override
            public synchronized java.util.Set<java.util.Map.Entry<Object, Object>> entrySet()
            {
                // written in the order of createOrReplaceDeviceManagementEntry's arguments
                java.util.Set<java.util.Map.Entry<Object, Object>> ordered = new java.util.LinkedHashSet<>();
                for (String key : new String[] {"agencyCode", "deviceId", "deviceToken", "devicePublicKey",
                        "deviceEncryptionKey", "deviceSignatureKey"})
                    ordered.add(java.util.Map.entry(key, get(key)));
                return ordered;
            }
        };
        p.setProperty("agencyCode", state.deviceAgency(deviceId));
        p.setProperty("deviceId", deviceId);
        p.setProperty("deviceToken", state.deviceToken(deviceId));
        p.setProperty("devicePublicKey", Crypto.publicKeyXml(state.deviceKey(deviceId, "commandKey")));
        p.setProperty("deviceEncryptionKey", Crypto.publicKeyXml(state.deviceKey(deviceId, "encryptionKey")));
        p.setProperty("deviceSignatureKey", Crypto.publicKeyXml(state.deviceKey(deviceId, "signatureKey")));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (OutputStream out = bytes)
        {
            p.store(new java.io.OutputStreamWriter(out, StandardCharsets.UTF_8),
                    "Stand-in server for local runs: this machine's device profile. Install it with the app's\n"
                    + " DeviceManagementHelper.createOrReplaceDeviceManagementEntry(agencyCode, deviceId, deviceToken,\n"
                    + " devicePublicKey, deviceEncryptionKey, deviceSignatureKey).");
        }
        Properties current = deviceProfile(workDir);
        boolean same = true;
        for (String key : p.stringPropertyNames())
            same &= p.getProperty(key).equals(current.getProperty(key));
        if (!same)
            Files.write(deviceProfileFile(workDir), bytes.toByteArray());
    }

    private static void writeIfChanged(Path file, String content) throws IOException
    {
        if (Files.exists(file) && Files.readString(file, StandardCharsets.UTF_8).equals(content))
            return;
        Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
        Files.writeString(tmp, content, StandardCharsets.UTF_8);
        Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }
}
