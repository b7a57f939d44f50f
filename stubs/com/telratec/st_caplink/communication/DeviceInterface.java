// Stand-in for the host program's device interface: the serial ports hold simulated testers.
package com.telratec.st_caplink.communication;

import com.telratec.st_caplink.spi.DevicePluginProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class DeviceInterface {

	public enum DeviceCommuncationType {
		SERIAL
	}

	/**
	 * the serial ports of this machine, each with the tester on it
	 */
	public static final List<SimulatedTester> serialPorts = new ArrayList<>();

	private final Queue<String> answers = new ConcurrentLinkedQueue<>();

	private SimulatedTester port;

	public static DeviceInterface getDeviceCommuncation(DeviceCommuncationType type) {
		return new DeviceInterface();
	}

	public static void showAlertNoConnection(String deviceName) {
		System.err.println("No connection to " + deviceName);
	}

	public boolean testConnection(String message, String response) {
		if (port == null) {
			return false;
		}
		sendMessage(message);
		String answer = readMessage();
		return answer != null && answer.contains(response);
	}

	public boolean tryAutoDetect(DevicePluginProvider provider, String message, String response) {
		for (SimulatedTester serialPort : serialPorts) {
			port = serialPort;
			if (testConnection(message, response)) {
				return true;
			}
		}
		port = null;
		return false;
	}

	public void sendMessage(String message) {
		String answer = port.answer(message);
		if (answer != null) {
			answers.add(answer);
		}
	}

	public String readMessage() {
		return answers.poll();
	}
}
