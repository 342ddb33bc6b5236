package com.ixvolix.applet.ca;

/**
 * PIN dialog named by saveBackupPfx(String), which declares it and leaves it unused.
 */
public class PINDialog {
}
