/*
 * Stand-in server for local runs (not part of the app): a minimal HTTP/1.1 layer over the JDK's
 * sockets. The JDK's own com.sun.net.httpserver rewrites header names ("MsgId" becomes "Msgid"),
 * but the app reads reply headers with exact case, so replies are written here byte for byte.
 */
package stubserver;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class Http
{
    private static final int MAX_LINE = 16 * 1024;
    private static final int MAX_HEADERS = 200;
    private static final long MAX_BODY = 256L * 1024 * 1024;

    private Http() {}

    interface Handler
    {
        Response handle(Request request) throws Exception;
    }

    static final class Request
    {
        final String method;
        final String path;
        final String query;
        final List<String[]> headers;
        final byte[] body;
        final boolean secure;

        Request(String method, String target, List<String[]> headers, byte[] body, boolean secure)
        {
            this.method = method;
            int q = target.indexOf('?');
            this.path = q < 0 ? target : target.substring(0, q);
            this.query = q < 0 ? "" : target.substring(q + 1);
            this.headers = headers;
            this.body = body;
            this.secure = secure;
        }

        /** First value of the named header, matched without regard to case; null if absent. */
        String header(String name)
        {
            for (String[] h : headers)
                if (h[0].equalsIgnoreCase(name))
                    return h[1];
            return null;
        }

        /** Host name the client addressed, without any port. */
        String host()
        {
            String host = header("Host");
            if (host == null)
                return "";
            int colon = host.lastIndexOf(':');
            if (colon > 0 && host.indexOf(']') < colon)
                host = host.substring(0, colon);
            return host.toLowerCase();
        }
    }

    static final class Response
    {
        final int status;
        final List<String[]> headers = new ArrayList<>();
        byte[] body = new byte[0];

        Response(int status)
        {
            this.status = status;
        }

        /** Adds a header with its name exactly as given. */
        Response header(String name, String value)
        {
            headers.add(new String[] {name, value});
            return this;
        }

        Response body(byte[] body)
        {
            this.body = body == null ? new byte[0] : body;
            return this;
        }

        static Response text(int status, String text)
        {
            return new Response(status).header("Content-Type", "text/plain; charset=utf-8")
                    .body(text.getBytes(StandardCharsets.UTF_8));
        }

        static Response json(int status, String json)
        {
            return new Response(status).header("Content-Type", "application/json; charset=utf-8")
                    .body(json.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Accepts connections on one socket and serves each on a pooled thread, one request each. */
    static final class Listener
    {
        private final ServerSocket socket;
        private final Handler handler;
        private final boolean secure;
        private final ExecutorService pool;
        private final Thread acceptThread;
        private volatile boolean running = true;

        Listener(ServerSocket socket, Handler handler, boolean secure, String name)
        {
            this.socket = socket;
            this.handler = handler;
            this.secure = secure;
            this.pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, name + "-worker");
                t.setDaemon(true);
                return t;
            });
            this.acceptThread = new Thread(this::acceptLoop, name + "-accept");
            this.acceptThread.setDaemon(true);
            this.acceptThread.start();
        }

        int port()
        {
            return socket.getLocalPort();
        }

        InetAddress address()
        {
            return socket.getInetAddress();
        }

        private void acceptLoop()
        {
            while (running)
            {
                try
                {
                    final Socket s = socket.accept();
                    pool.execute(() -> serve(s));
                }
                catch (IOException e)
                {
                    if (running)
                        Log.warn("accept failed: " + e);
                }
            }
        }

        private void serve(Socket s)
        {
            try (Socket client = s)
            {
                client.setSoTimeout(120_000);
                InputStream in = new BufferedInputStream(client.getInputStream());
                OutputStream out = new BufferedOutputStream(client.getOutputStream());
                Request request = read(in, secure);
                if (request == null)
                    return;
                Response response;
                try
                {
                    response = handler.handle(request);
                }
                catch (Exception e)
                {
                    Log.error(request.method + " " + request.path + " failed", e);
                    response = Response.text(500, "Internal server error: " + e);
                }
                write(out, response, request.method.equals("HEAD"));
                out.flush();
            }
            catch (SocketException e)
            {
                // client went away
            }
            catch (IOException e)
            {
                Log.warn("connection failed: " + e);
            }
        }

        void close()
        {
            running = false;
            try
            {
                socket.close();
            }
            catch (IOException e)
            {
                // closing anyway
            }
            pool.shutdownNow();
        }
    }

    /** Reads one request; null when the peer closes before sending a request line. */
    static Request read(InputStream in, boolean secure) throws IOException
    {
        String requestLine = readLine(in);
        if (requestLine == null || requestLine.isEmpty())
            return null;
        String[] parts = requestLine.split(" ");
        if (parts.length != 3 || !parts[2].startsWith("HTTP/1."))
            throw new IOException("Bad request line: " + requestLine);

        List<String[]> headers = new ArrayList<>();
        String line;
        while ((line = readLine(in)) != null && !line.isEmpty())
        {
            if (headers.size() >= MAX_HEADERS)
                throw new IOException("Too many headers");
            int colon = line.indexOf(':');
            if (colon <= 0)
                throw new IOException("Bad header line: " + line);
            headers.add(new String[] {line.substring(0, colon).trim(), line.substring(colon + 1).trim()});
        }
        Request probe = new Request(parts[0], parts[1], headers, null, secure);
        byte[] body;
        String transferEncoding = probe.header("Transfer-Encoding");
        if (transferEncoding != null && transferEncoding.toLowerCase().contains("chunked"))
        {
            body = readChunked(in);
        }
        else
        {
            String length = probe.header("Content-Length");
            long n = length == null ? 0 : Long.parseLong(length.trim());
            if (n < 0 || n > MAX_BODY)
                throw new IOException("Bad Content-Length: " + length);
            body = in.readNBytes((int) n);
            if (body.length != n)
                throw new IOException("Request body cut short");
        }
        return new Request(parts[0], parts[1], headers, body, secure);
    }

    private static byte[] readChunked(InputStream in) throws IOException
    {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        while (true)
        {
            String sizeLine = readLine(in);
            if (sizeLine == null)
                throw new IOException("Chunked body cut short");
            int semi = sizeLine.indexOf(';');
            int size = Integer.parseInt((semi < 0 ? sizeLine : sizeLine.substring(0, semi)).trim(), 16);
            if (size == 0)
            {
                String trailer;
                while ((trailer = readLine(in)) != null && !trailer.isEmpty())
                {
                    // trailers are ignored
                }
                return body.toByteArray();
            }
            if (body.size() + (long) size > MAX_BODY)
                throw new IOException("Request body too large");
            byte[] chunk = in.readNBytes(size);
            if (chunk.length != size)
                throw new IOException("Chunk cut short");
            body.write(chunk);
            readLine(in);
        }
    }

    private static String readLine(InputStream in) throws IOException
    {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1)
        {
            if (b == '\n')
            {
                byte[] bytes = line.toByteArray();
                int n = bytes.length > 0 && bytes[bytes.length - 1] == '\r' ? bytes.length - 1 : bytes.length;
                return new String(bytes, 0, n, StandardCharsets.ISO_8859_1);
            }
            if (line.size() >= MAX_LINE)
                throw new IOException("Line too long");
            line.write(b);
        }
        return line.size() == 0 ? null : line.toString(StandardCharsets.ISO_8859_1);
    }

    static void write(OutputStream out, Response response, boolean headOnly) throws IOException
    {
        StringBuilder head = new StringBuilder();
        head.append("HTTP/1.1 ").append(response.status).append(' ').append(reason(response.status)).append("\r\n");
        for (String[] h : response.headers)
            head.append(h[0]).append(": ").append(h[1]).append("\r\n");
        head.append("Content-Length: ").append(response.body.length).append("\r\n");
        // Every reply carries Connection: close, and the socket is closed after this one request,
        // whereas HTTP/1.1 keeps a connection open for further requests by default.
        head.append("Connection: close\r\n\r\n");
        out.write(head.toString().getBytes(StandardCharsets.UTF_8));
        if (!headOnly)
            out.write(response.body);
    }

    private static String reason(int status)
    {
        switch (status)
        {
            case 200: return "OK";
            case 201: return "Created";
            case 204: return "No Content";
            case 400: return "Bad Request";
            case 401: return "Unauthorized";
            case 403: return "Forbidden";
            case 404: return "Not Found";
            case 405: return "Method Not Allowed";
            case 409: return "Conflict";
            // Codes outside this table get the generic phrase "Status", or "Server Error" from 500
            // up, rather than HTTP's registered reason phrases, such as "Internal Server Error"
            // for 500 or "Service Unavailable" for 503; the number in the status line is
            // unaffected.
            default: return status >= 500 ? "Server Error" : "Status";
        }
    }
}
