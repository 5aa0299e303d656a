package com.lemon.play.majiang;

/**
 * The launcher's Sichuan entry to the table: the same table, with Settings told mode 0.
 */
public class MainUI extends com.selnerio.play.majiang.MainUI {
    @Override
    protected int majiangMode() {
        return 0;
    }
}
