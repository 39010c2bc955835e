/*
 * Reads the status and cmdline of each numeric /proc entry into a ProcessInfo and sorts the
 * records into the result lists during the walk. It then follows parent links to collect this
 * process's descendants. scan resets every result field first, so callers read the fields after
 * scan returns, and each call replaces the previous snapshot. Entries that vanish or fail to parse
 * mid-scan are skipped.
 */
package com.sellero.mobilesec.litmus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

// Snapshot of the readable /proc/<pid> entries. The selection rules are this source's own choice:
// selected = zygote, the process that Android forks apps from (pid -1 when there is none), pidMatches = app
// processes (uid >= 10000), pidLog = "|pid|...|" of this process and its descendants,
// otherMatches = root processes whose parent is neither init nor the kernel (ppid > 1).
final class ProcessScanner
{
    /**
     * Raw collections holding ProcessInfo elements; readers must cast each one.
     */
    List processes = new ArrayList();
    Collection pidMatches = new ArrayList();
    Collection otherMatches = new ArrayList();
    StringBuilder pidLog = new StringBuilder("|");
    ProcessInfo selected = new ProcessInfo();

    static final class ProcessInfo
    {
        int pid = -1;
        int ppid = -1;
        String name;    // real uid, decimal
        String exe = ""; // first word of the command line, "" when unreadable
    }

    final List scan() {
        this.processes = new ArrayList();
        this.pidMatches = new ArrayList();
        this.otherMatches = new ArrayList();
        this.pidLog = new StringBuilder("|");
        this.selected = new ProcessInfo();
        // Read before the listing. If it fails, pidLog stays "|" but the other lists still fill.
        final ProcessInfo self = read("self");
        final File[] dirs = new File("/proc").listFiles();
        // listFiles gives null when /proc cannot be listed, and the freshly reset empty lists are
        // then returned.
        if (dirs == null) {
            return this.processes;
        }
        for (final File dir : dirs) {
            // Skips non-process entries such as "self" or "cpuinfo".
            if (!dir.getName().matches("\\d+")) {
                continue;
            }
            final ProcessInfo info = read(dir.getName());
            if (info == null) {
                continue;
            }
            this.processes.add(info);
            // info.name was produced by Integer.toString in read, so this parse cannot fail.
            final int uid = Integer.parseInt(info.name);
            // The first zygote seen is kept. Which of zygote and zygote64 wins depends on listing
            // order.
            if (this.selected.pid < 0 && (info.exe.equals("zygote64") || info.exe.equals("zygote"))) {
                this.selected = info;
            }
            if (uid >= 10000) {
                this.pidMatches.add(info);
            }
            if (uid == 0 && info.ppid > 1) {
                this.otherMatches.add(info);
            }
        }
        if (self != null) {
            final List<Integer> own = new ArrayList<Integer>();
            own.add(self.pid);
            // own.size() is re-read on every pass because the list grows while it is walked. For
            // example, self 100, a child 105 (ppid 100) and a grandchild 110 (ppid 105) give
            // "|100|105|110|". The contains check prevents duplicates.
            for (int i = 0; i < own.size(); ++i) {
                for (final Object o : this.processes) {
                    final ProcessInfo info = (ProcessInfo) o;
                    if (info.ppid == own.get(i) && !own.contains(info.pid)) {
                        own.add(info.pid);
                    }
                }
            }
            for (final Integer pid : own) {
                this.pidLog.append(pid).append('|');
            }
        }
        return this.processes;
    }

    // Pid, PPid and the real Uid from /proc/<dir>/status; null when any is missing.
    private static ProcessInfo read(final String dir) {
        final ProcessInfo info = new ProcessInfo();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + dir + "/status"));
            String line;
            while ((line = reader.readLine()) != null) {
                // A line such as "Uid:\t10123\t10123\t10123\t10123" splits so that f[1] is the
                // real uid, 10123.
                final String[] f = line.trim().split("\\s+");
                if (f.length < 2) {
                    continue;
                }
                if (f[0].equals("Pid:")) {
                    info.pid = Integer.parseInt(f[1]);
                } else if (f[0].equals("PPid:")) {
                    info.ppid = Integer.parseInt(f[1]);
                } else if (f[0].equals("Uid:")) {
                    info.name = Integer.toString(Integer.parseInt(f[1]));
                }
            }
        } catch (IOException e) {
            // A process that exits mid-read raises IOException, and both failure kinds yield null
            // so scan skips the entry.
            return null;
        } catch (NumberFormatException e) {
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {}
            }
        }
        // Fields whose status line was absent keep -1 or null.
        if (info.pid < 0 || info.ppid < 0 || info.name == null) {
            return null;
        }
        info.exe = readCommand(dir);
        return info;
    }

    private static String readCommand(final String dir) {
        InputStream in = null;
        try {
            in = new FileInputStream("/proc/" + dir + "/cmdline");
            // Only the first 1024 bytes are read, so a longer first argument is cut off.
            final byte[] buffer = new byte[1024];
            final int n = in.read(buffer);
            int end = 0;
            // Arguments are NUL-separated, so "zygote64\0..." gives "zygote64". An empty cmdline
            // makes read return -1, the loop never runs, and the result is "".
            while (end < n && buffer[end] != 0) {
                ++end;
            }
            return new String(buffer, 0, end, "UTF-8");
        } catch (IOException e) {
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {}
            }
        }
    }
}
