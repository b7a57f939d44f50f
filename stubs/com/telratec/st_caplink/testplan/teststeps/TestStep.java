// Stand-in for the host program's test step: its status and two measured values.
package com.telratec.st_caplink.testplan.teststeps;

public abstract class TestStep {

	private volatile String testStatus;

	private Double firstVal;

	private Double secondVal;

	public String getTestStatus() {
		return testStatus;
	}

	public void setTestStatus(String testStatus) {
		this.testStatus = testStatus;
	}

	public Double getFirstVal() {
		return firstVal;
	}

	public void setFirstVal(Double firstVal) {
		this.firstVal = firstVal;
	}

	public Double getSecondVal() {
		return secondVal;
	}

	public void setSecondVal(Double secondVal) {
		this.secondVal = secondVal;
	}
}
