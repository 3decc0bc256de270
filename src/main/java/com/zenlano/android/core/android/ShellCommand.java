/*
 * Runs one command through a child shell process and packs its stdout, stderr, exit code and
 * elapsed time into a CommandResult. The shell program is chosen once at construction (su or sh)
 * and exposed as the Shell field. Shell.runWaitFor starts the process through run, reads both
 * output streams through getStreamLines, waits for exit, and then closes every process stream
 * through closeAllStreams.
 */
package com.zenlano.android.core.android;

import com.zenlano.core.Logger;
import com.zenlano.interfaces.CommandResult;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class ShellCommand {

    public final SH Shell;

    public ShellCommand() {
        Shell = getShell(false);
    }

    public ShellCommand(boolean useRoot) {
        Shell = getShell(useRoot);
    }

    private SH getShell(boolean useRoot) {
        if (useRoot) {
            return new SH("su"); //Root shell
        } else {
            return new SH("sh"); //Non-root shell
        }
    }

    public static class SH {
        /**
         * Overwritten at the start of every runWaitFor, so it only holds the start time of the
         * latest call.
         */
        private long _startMS = 0;
        private final String _shell;

        public SH(String shell) {
            _shell = shell;
        }

        /**
         * Sends one line, exec <command>, so the shell replaces itself with the command and the
         * exit code is the command's own. Stdin is closed in finally, so the command sees end of
         * input at once. Returns null if starting or writing throws, after closing the process
         * streams.
         */
        private Process run(String command) {
            Process process = null;
            DataOutputStream cmdStdin = null;
            try {
                process = Runtime.getRuntime().exec(_shell);
                cmdStdin = new DataOutputStream(process.getOutputStream());
                cmdStdin.writeBytes("exec " + command + "\n");
            }
            catch (Exception e) {
                closeAllStreams(process);
                return null;
            }
            finally {
                if (cmdStdin != null) {
                    try {
                        cmdStdin.close();
                    }
                    catch (Exception e) {
                        Logger.error("cmdStdin", e);
                    }
                }
            }
            return process;
        }

        /**
         * Joins lines with \n and drops the line terminators, so a\nb\n yields a\nb. Returns null
         * for an empty stream, for a single empty line, or when reading throws, because out is set
         * only after the loop ends.
         */
        private String getStreamLines(InputStream is) {

            String out = null;
            StringBuffer buffer = null;
            final String newline = "\n";
            BufferedReader br = new BufferedReader(new InputStreamReader(is), 4096);
            try {
                String line = br.readLine();
                if (line != null) {
                    buffer = new StringBuffer(line);
                    while ((line = br.readLine()) != null) {
                        buffer.append(newline).append(line);
                    }
                    out = (buffer.length() == 0 ? null : buffer.toString());
                }
            }
            catch (Exception e) {
                Logger.error("getStreamLines", e);
            }
            finally {
                try {
                    br.close();
                }
                catch (IOException e) {
                    Logger.error("getStreamLines", e);
                }
            }
            return out;
        }

        /**
         * The output is read before the exit code is waited for, so a command whose output fills
         * the pipe is not left blocked while the caller waits for it to end.
         */
        public CommandResult runWaitFor(String command) {
            Integer retvalue = null;
            String stderr = null;
            String stdout = null;
            long endMS = 0;
            _startMS = System.currentTimeMillis();
            // A null process leaves retvalue, stdout and stderr null in the result.
            Process process = run(command);
            if (process != null) {
                try {
                    stdout = getStreamLines(process.getInputStream());
                    stderr = getStreamLines(process.getErrorStream());
                    // If the wait is interrupted, retvalue stays null and endMS stays 0.
                    retvalue = process.waitFor();
                    endMS = System.currentTimeMillis();
                }
                catch (InterruptedException ignored) {
                }
                finally {
                    closeAllStreams(process);
                }
            }
            // Elapsed time runs from just before the process starts to the moment waitFor returns,
            // after the output has been read.
            long ms = endMS - _startMS;
            return new CommandResult(ms, retvalue, stdout, stderr);
        }

        /**
         * Failures are ignored so that one stream failing to close does not stop the others; a
         * null process does nothing.
         */
        private void closeAllStreams(Process process) {
            if (process == null) {
                return;
            }
            InputStream is = process.getInputStream();
            if (is != null)
                try { is.close(); } catch (Exception e) {}

            InputStream err = process.getErrorStream();
            if (err != null)
                try { err.close(); } catch (Exception e) {}

            OutputStream os = process.getOutputStream();
            if (os != null)
                try { os.close(); } catch (Exception e) {}
        }
    }
}
