/*
 * Stand-in server for local runs (not part of the app): its log, appended to <workDir>/stubserver.log
 * and echoed to standard error when the system property stubserver.verbose is true.
 */
package stubserver;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

final class Log
{
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");
    private static Path file;

    private Log() {}

    static synchronized void setFile(Path logFile)
    {
        file = logFile;
    }

    static void info(String message)
    {
        write("INFO ", message);
    }

    static void warn(String message)
    {
        write("WARN ", message);
    }

    static void error(String message, Throwable t)
    {
        StringWriter trace = new StringWriter();
        t.printStackTrace(new PrintWriter(trace));
        write("ERROR", message + "\n" + trace);
    }

    private static synchronized void write(String level, String message)
    {
        String line = STAMP.format(LocalDateTime.now()) + " " + level + " [" + Thread.currentThread().getName() + "] " + message + "\n";
        if (Boolean.getBoolean("stubserver.verbose") || file == null)
            System.err.print("stubserver: " + line);
        if (file != null)
        {
            try
            {
                Files.writeString(file, line, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            }
            catch (IOException e)
            {
                System.err.print("stubserver: " + line);
            }
        }
    }
}
