package com.ralvenor.alpha24j.frame.request;

import com.ralvenor.alpha24j.DeviceLocator;
import com.ralvenor.alpha24j.element.Elements.CommandCodes;

import java.util.List;

/**
 * Esta classe representa o comando de leitura: READ, o número de
 * dispositivos e, para cada um, o código e o número (menos significativo
 * primeiro).
 * 
 */
public class ReadCommand extends Alpha2RequestFrame {

	private List<DeviceLocator> devices;

	public ReadCommand(byte station, List<DeviceLocator> devices) {
		super(station);
		this.devices = devices;
	}

	@Override
	public byte[] getFrame() {
		byte[] data = new byte[1 + 3 * devices.size()];
		data[0] = (byte) devices.size();
		int i = 1;
		for (DeviceLocator d : devices) {
			data[i++] = d.getCode().getCode();
			data[i++] = (byte) d.getNumber();
			data[i++] = (byte) (d.getNumber() >> 8);
		}
		return buildFormatB(CommandCodes.READ.getCode(), data);
	}

	public List<DeviceLocator> getDevices() {
		return devices;
	}

	@Override
	public boolean isReadCommandMessage() {
		return true;
	}
}
