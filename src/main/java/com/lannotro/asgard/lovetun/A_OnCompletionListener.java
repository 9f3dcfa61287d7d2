package com.lannotro.asgard.lovetun;

import java.util.EventListener;

/**
 * Callback interface whose single method receives an int file number when the event fires.
 */
public interface A_OnCompletionListener extends EventListener {
    /**
     * カスタムイベント発生時に呼び出されるメソッド.
     */
    public void onCustomCompletion( int FileNo);
}
