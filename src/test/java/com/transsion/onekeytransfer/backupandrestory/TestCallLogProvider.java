package com.transsion.onekeytransfer.backupandrestory;

/**
 * Test call log provider for the "call_log" authority.
 */
public class TestCallLogProvider extends TestTableProvider {
    /**
     * The table is "calls", with only the columns the tests read and write.
     */
    public TestCallLogProvider() {
        super("calls", "number TEXT, date INTEGER, duration INTEGER, type INTEGER");
    }
}
