// Stand-in for the host program's insulation-resistance step.
package com.telratec.st_caplink.testplan.teststeps.device;

public class InsulationResistanceTest extends DeviceTestStep {
}
