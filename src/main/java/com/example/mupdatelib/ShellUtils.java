/*
 * Runs a command through a root shell. It starts su, writes the command and an exit line to the
 * shell's standard input, and then polls for the exit code until a deadline or blocks until the
 * shell ends.
 */
package com.example.mupdatelib;

import java.io.OutputStream;

/**
 * 通过su执行命令（静默安装用）
 */
public class ShellUtils {
    /**
     * @param cmd     要执行的命令
     * @param timeout 最长等待的毫秒数，-1 为一直等到结束
     * @return 命令的退出码，失败或超时为 -1
     */
    public int run(String cmd, int timeout) {
        try {
            Process process = Runtime.getRuntime().exec("su");
            OutputStream out = process.getOutputStream();
            out.write((cmd + "\nexit\n").getBytes());
            out.flush();
            // Closing stdin after the exit line tells the shell that input has ended.
            out.close();
            // Any negative timeout skips the polling loop, and waitFor below blocks until the
            // shell finishes.
            long end = System.currentTimeMillis() + timeout;
            while (timeout >= 0) {
                try {
                    // exitValue throws IllegalThreadStateException while the process runs, so each
                    // pass either returns the code or checks the deadline. For example, a timeout
                    // of 250 checks at about 0, 100 and 200 ms; at about 300 ms it is past the
                    // deadline, so the process is destroyed and -1 is returned.
                    return process.exitValue();
                } catch (IllegalThreadStateException running) {
                    if (System.currentTimeMillis() > end) {
                        process.destroy();
                        return -1;
                    }
                    Thread.sleep(100);
                }
            }
            return process.waitFor();
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }
}
