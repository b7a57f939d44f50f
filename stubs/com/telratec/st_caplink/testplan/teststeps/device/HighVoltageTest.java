// Stand-in for the host program's high-voltage step.
package com.telratec.st_caplink.testplan.teststeps.device;

public class HighVoltageTest extends DeviceTestStep {
}
