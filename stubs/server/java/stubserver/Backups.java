/*
 * Stand-in server for local runs (not part of the app): backup storage under
 * /connect/visits/backups/v1, as the app's backup and restore workers call it. A user opens a
 * session (POST /Sessions), uploads pieces (PUT /Files/{name}) and closes it (DELETE
 * /Sessions/{id}), which makes those pieces the user's backup; a restore lists them (GET /Files)
 * and reads each (GET /Files/{name}). Kept per user in <workDir>/state/backups.
 */
package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

final class Backups implements Http.Handler
{
    static final String PREFIX = "/connect/visits/backups/v1";

    private final Idp idp;
    private final Path root;

    Backups(Idp idp, Path workDir)
    {
        this.idp = idp;
        this.root = workDir.resolve("state").resolve("backups");
    }

    @Override
    public Http.Response handle(Http.Request req) throws IOException
    {
        String user = idp.userOf(req.header("Authorization"));
        if (user == null)
            return Http.Response.json(401, "{\"error\":\"A valid bearer token is required.\"}");
        String rest = req.path.substring(PREFIX.length());
        synchronized (this)
        {
            Path userDir = root.resolve(safe(user));
            if (rest.equals("/Sessions") && req.method.equals("POST"))
                return openSession(user, userDir);
            if (rest.startsWith("/Sessions/") && req.method.equals("DELETE"))
                return closeSession(user, userDir, rest.substring("/Sessions/".length()));
            if (rest.equals("/Files") && req.method.equals("GET"))
                return list(userDir.resolve("backup"));
            if (rest.startsWith("/Files/"))
            {
                String name = rest.substring("/Files/".length());
                if (!validName(name))
                    return Http.Response.json(400, "{\"error\":\"Bad file name.\"}");
                if (req.method.equals("PUT"))
                    return store(userDir, name, req.body);
                if (req.method.equals("GET"))
                {
                    Path f = userDir.resolve("backup").resolve(name);
                    if (!Files.isRegularFile(f))
                        return Http.Response.json(404, "{\"error\":\"No such backup file.\"}");
                    return new Http.Response(200).header("Content-Type", "application/octet-stream").body(Files.readAllBytes(f));
                }
            }
        }
        return Http.Response.json(404, "{\"error\":\"Not found.\"}");
    }

    private Http.Response openSession(String user, Path userDir) throws IOException
    {
        String id = UUID.randomUUID().toString();
        Files.createDirectories(userDir.resolve("sessions").resolve(id));
        Files.writeString(userDir.resolve("open-session"), id, StandardCharsets.UTF_8);
        Log.info("backup session " + id + " opened for " + user);
        return Http.Response.json(200, "{\"id\":\"" + id + "\"}");
    }

    private Http.Response store(Path userDir, String name, byte[] body) throws IOException
    {
        Path open = userDir.resolve("open-session");
        if (!Files.exists(open))
            return Http.Response.json(404, "{\"error\":\"No backup session is open.\"}");
        Path dir = userDir.resolve("sessions").resolve(Files.readString(open, StandardCharsets.UTF_8).trim());
        if (!Files.isDirectory(dir))
            return Http.Response.json(404, "{\"error\":\"No backup session is open.\"}");
        Files.write(dir.resolve(name), body);
        return new Http.Response(200);
    }

    /** Closing a session makes its pieces the user's backup, replacing the one before. */
    private Http.Response closeSession(String user, Path userDir, String id) throws IOException
    {
        if (!validName(id))
            return Http.Response.json(400, "{\"error\":\"Bad session id.\"}");
        Path dir = userDir.resolve("sessions").resolve(id);
        if (!Files.isDirectory(dir))
            return Http.Response.json(404, "{\"error\":\"No such backup session.\"}");
        Path backup = userDir.resolve("backup");
        deleteTree(backup);
        Files.move(dir, backup, StandardCopyOption.ATOMIC_MOVE);
        Path open = userDir.resolve("open-session");
        if (Files.exists(open) && Files.readString(open, StandardCharsets.UTF_8).trim().equals(id))
            Files.delete(open);
        Log.info("backup session " + id + " of " + user + " kept as the backup");
        return new Http.Response(200);
    }

    private static Http.Response list(Path backup) throws IOException
    {
        List<Path> files = new ArrayList<>();
        if (Files.isDirectory(backup))
        {
            try (DirectoryStream<Path> dir = Files.newDirectoryStream(backup))
            {
                for (Path f : dir)
                    if (Files.isRegularFile(f))
                        files.add(f);
            }
        }
        files.sort(Comparator.comparing(p -> p.getFileName().toString()));
        StringBuilder json = new StringBuilder("{\"files\":[");
        for (int i = 0; i < files.size(); i++)
        {
            json.append(i == 0 ? "" : ",").append("{\"name\":\"").append(Idp.json(files.get(i).getFileName().toString()))
                    .append("\",\"length\":").append(Files.size(files.get(i))).append('}');
        }
        return Http.Response.json(200, json.append("]}").toString());
    }

    private static boolean validName(String name)
    {
        return !name.isEmpty() && !name.equals(".") && !name.equals("..") && name.matches("[A-Za-z0-9._-]+");
    }

    private static String safe(String user)
    {
        return user.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    private static void deleteTree(Path p) throws IOException
    {
        if (!Files.exists(p))
            return;
        try (Stream<Path> walk = Files.walk(p))
        {
            for (Path f : (Iterable<Path>) walk.sorted(Comparator.reverseOrder())::iterator)
                Files.delete(f);
        }
    }
}
