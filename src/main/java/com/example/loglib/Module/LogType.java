/*
 * The three kinds of log record; their names become status text.
 */
package com.example.loglib.Module;

public enum LogType {
    Event,Status,Error
}
