/*
 * Checked exception that carries only a message string for player failures.
 */
package com.example.uad.advertisingcontrol.MyPlayView;

/**
 * 播放器设置数据源或播放失败时抛出
 */
public class MPlayerException extends Exception {
    public MPlayerException(String message) {
        super(message);
    }
}
