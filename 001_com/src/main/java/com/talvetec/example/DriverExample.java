package com.talvetec.example;

import java.lang.reflect.Constructor;

import com.talvetec.drivers.display.sed1376.SED1376;
import com.talvetec.drivers.ethernet.EthernetDriver;
import com.talvetec.drivers.gptc.TimerCounter;
import com.talvetec.jem.rawJEM;

/**
 * Plays the host's part for the drivers: loads an Ethernet driver's settings, brings the display
 * up and draws on it, and configures a timer. Run with -Dethernet0.platform=aj100 and the
 * ethernet0.* properties to load.
 */
public class DriverExample {

	public static void main(String[] args) throws Exception {
		// the host creates the driver; its constructor is package-private
		Class<?> cls = Class.forName("com.talvetec.drivers.ethernet.CS8900A.CirrusLan");
		Constructor<?> c = cls.getDeclaredConstructor();
		c.setAccessible(true);
		EthernetDriver lan = (EthernetDriver) c.newInstance();
		System.out.printf("ip %08x mask %08x gateway %08x mac %012x irq %d%n", lan.getEthernetIPAddr(),
				lan.getEthernetMask(), lan.getEthernetGateway(), lan.getEthernetHwAddr(),
				lan.getEthernetInterruptSrc());

		SED1376 lcd = SED1376.getInstance();
		lcd.drawBorder(0, 0, 320, 240, SED1376.COLOR_WHITE, 0);
		lcd.drawLine(10, 10, 100, 60, SED1376.COLOR_RED);
		lcd.drawCircle(160, 120, 30, SED1376.COLOR_GREEN);
		lcd.drawFilledRect(200, 40, 60, 30, SED1376.COLOR_BLUE, 0);
		lcd.drawString("Hello, JEM", 20, 200, SED1376.COLOR_YELLOW);
		// the text as the panel holds it, one character a pixel
		for (int y = 200; y < 211; y++) {
			StringBuilder row = new StringBuilder();
			for (int x = 20; x < 20 + lcd.getWidth("Hello, JEM"); x++) {
				row.append(rawJEM.getByte(lcd.getScreenAddr() + y * 320 + x) == SED1376.COLOR_YELLOW ? '#' : '.');
			}
			System.out.println(row);
		}

		TimerCounter timer = new TimerCounter(1);
		timer.setReloadRegisterValue(1000);
		timer.setTimeOutInterruptEnabled(true);
		timer.setMasterTimerEnabled(true);
		System.out.println("timer 1 reload " + timer.getReloadRegisterValue() + ", time-out interrupt "
				+ timer.isTimeOutInterruptEnabled() + ", master enables "
				+ TimerCounter.getAllMasterTimerEnabledControls());
	}
}
