package com.ralvenor.alpha24j.frame.request;

import com.ralvenor.alpha24j.DeviceWrite;
import com.ralvenor.alpha24j.element.Elements.CommandCodes;

import java.util.List;

/**
 * Esta classe representa o comando de escrita (formato escolhido aqui): WRITE,
 * o número de dispositivos e, para cada um, o código, o número e o valor,
 * ambos com dois bytes, o menos significativo primeiro.
 * 
 */
public class WriteCommand extends Alpha2RequestFrame {

	private List<DeviceWrite> devices;

	public WriteCommand(byte station, List<DeviceWrite> devices) {
		super(station);
		this.devices = devices;
	}

	@Override
	public byte[] getFrame() {
		byte[] data = new byte[1 + 5 * devices.size()];
		data[0] = (byte) devices.size();
		int i = 1;
		for (DeviceWrite d : devices) {
			data[i++] = d.getLocator().getCode().getCode();
			data[i++] = (byte) d.getLocator().getNumber();
			data[i++] = (byte) (d.getLocator().getNumber() >> 8);
			data[i++] = (byte) d.getValue();
			data[i++] = (byte) (d.getValue() >> 8);
		}
		return buildFormatB(CommandCodes.WRITE.getCode(), data);
	}

	@Override
	public boolean isWriteCommandMessage() {
		return true;
	}
}
