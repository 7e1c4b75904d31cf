package com.talvetec.drivers.display.sed1376;

import static org.junit.Assert.*;

import org.junit.Test;

import com.talvetec.jem.rawJEM;

public class SED1376Test {
	private final SED1376 lcd = SED1376.getInstance();

	private int pixel(int x, int y) {
		return rawJEM.getByte(lcd.getScreenAddr() + y * lcd.getScreenWidth() + x);
	}

	@Test
	public void bringsUpTheControllerAndDrawsShapes() {
		assertSame(lcd, SED1376.getInstance());
		assertEquals(0x03, rawJEM.getByte(SED1376.BASE_AJ100LCD_REG + SED1376.REG_DISP_MODE));
		lcd.clearScreen(SED1376.COLOR_BLACK);
		lcd.drawPixel(3, 4, SED1376.COLOR_RED);
		assertEquals(SED1376.COLOR_RED, pixel(3, 4));
		lcd.drawLine(10, 20, 30, 20, SED1376.COLOR_GREEN);
		assertEquals(SED1376.COLOR_GREEN, pixel(10, 20));
		assertEquals(SED1376.COLOR_GREEN, pixel(29, 20));
		lcd.drawLine(50, 50, 60, 60, SED1376.COLOR_BLUE);
		assertEquals(SED1376.COLOR_BLUE, pixel(55, 55));
		lcd.fillRect(100, 100, 110, 105, SED1376.COLOR_WHITE);
		assertEquals(SED1376.COLOR_WHITE, pixel(105, 102));
		assertEquals(SED1376.COLOR_BLACK, pixel(110, 102));
		lcd.drawCircle(200, 100, 10, SED1376.COLOR_YELLOW);
		assertEquals(SED1376.COLOR_YELLOW, pixel(210, 100));
		assertEquals(SED1376.COLOR_BLACK, pixel(200, 100));
		lcd.drawFilledRect(20, 150, 30, 20, SED1376.COLOR_CYAN, 0);
		assertEquals(SED1376.COLOR_CYAN, pixel(35, 160));
		lcd.drawBorder(120, 150, 40, 20, SED1376.COLOR_PURPLE, 0);
		lcd.invertFilledRect(20, 150, 30, 20, SED1376.COLOR_CYAN, 0);
		assertEquals(SED1376.COLOR_BLACK, pixel(35, 160));
		// rounded: every row from y to y + h is inverted once, the corner outside the arc not at all
		lcd.invertFilledRect(200, 150, 30, 20, SED1376.COLOR_CYAN, 5);
		for (int row = 150; row <= 170; row++) {
			assertEquals("row " + row, 3, pixel(215, row));
		}
		assertEquals(SED1376.COLOR_BLACK, pixel(200, 150));
		lcd.drawInvertLine(0, 200, 10, 200, SED1376.COLOR_WHITE);
		int addr = lcd.getScreenAddr() + 230 * 320 + 2;
		lcd.invertPixel(addr);
		assertEquals(3, rawJEM.getByte(addr));
		assertEquals(0, rawJEM.getByte(addr + 1));
		lcd.invertPixel(addr);
		assertEquals(0, rawJEM.getByte(addr));
	}

	@Test
	public void drawsTextWithTheFont() {
		lcd.clearScreen(SED1376.COLOR_BLACK);
		int w = lcd.getWidth("Hi");
		assertTrue(w > 0);
		assertEquals(11, lcd.getHeight("Hi"));
		assertEquals(5 + w, lcd.drawString("Hi", 5, 5, SED1376.COLOR_WHITE));
		int lit = 0;
		for (int y = 5; y < 16; y++) {
			for (int x = 5; x < 5 + w; x++) {
				lit += pixel(x, y) == SED1376.COLOR_WHITE ? 1 : 0;
			}
		}
		assertTrue(lit > 10);
		assertEquals(0, lcd.getWidth("\u0001"));
		// only the right edge clips: a glyph past it ends the string
		assertEquals(320, lcd.drawString("abc", 316, 30, SED1376.COLOR_WHITE));
		assertEquals(7 + lcd.getWidth("ab"), lcd.drawChars(new char[] {'a', 'b', 0, 'c'}, 0, 4, 7, 60, 1));
		lcd.dumpBits(lcd.getScreenAddr() + 100 * 320, 0x05, 7, 8, SED1376.COLOR_RED);
		assertEquals(SED1376.COLOR_RED, pixel(0, 100));
		assertEquals(SED1376.COLOR_BLACK, pixel(1, 100));
		assertEquals(SED1376.COLOR_RED, pixel(2, 100));
	}

	@Test
	public void programsPaletteRegionAndPictureInPicture() {
		int reg = SED1376.BASE_AJ100LCD_REG;
		lcd.setPalette(5, 0x123456);
		assertEquals(0x05123456, rawJEM.getInt(reg + SED1376.REG_WR_CLUT_BLUE));
		lcd.setPalette(6, 0x1AB, 0x22, 0x33);
		assertEquals(0x06AB2233, rawJEM.getInt(reg + SED1376.REG_WR_CLUT_BLUE));
		lcd.setPalette(256, 0);
		assertEquals(0x06AB2233, rawJEM.getInt(reg + SED1376.REG_WR_CLUT_BLUE));
		lcd.initCLUT();
		assertEquals(0x0A000000, SED1376.fixPalette(0x0A000000));
		SED1376.initPaletteFix();

		lcd.clearScreen(SED1376.COLOR_BLACK);
		lcd.setDrawRegion(10, 10, 5, 5);
		lcd.drawPixel(15, 10, SED1376.COLOR_RED);
		lcd.drawPixel(14, 14, SED1376.COLOR_RED);
		assertEquals(SED1376.COLOR_BLACK, pixel(15, 10));
		assertEquals(SED1376.COLOR_RED, pixel(14, 14));
		lcd.resetDrawRegion();
		lcd.drawPixel(15, 10, SED1376.COLOR_RED);
		assertEquals(SED1376.COLOR_RED, pixel(15, 10));

		lcd.enablePIP();
		assertEquals(0x1003, rawJEM.getInt(reg + SED1376.REG_DISP_MODE) & 0xffff);
		lcd.disablePIP();
		assertEquals(0x0003, rawJEM.getInt(reg + SED1376.REG_DISP_MODE) & 0xffff);
		lcd.setPIPStartAddr(lcd.getPIPScreenAddr());
		assertEquals(0x4B00, rawJEM.getInt(reg + SED1376.REG_SUB_START_0));
		lcd.setPIPLineLength(320);
		assertEquals(0x50, rawJEM.getInt(reg + SED1376.REG_SUB_OFFSET_0));
		lcd.setPIPLocation(10, 20, 1020, 30);
		assertEquals(1030 & 0x3ff, rawJEM.getInt(reg + SED1376.REG_SUB_XEND_0));
		assertEquals(50, rawJEM.getInt(reg + SED1376.REG_SUB_YEND_0));
		assertEquals(256, lcd.getScreenPalettes());
		assertEquals(240, lcd.getScreenHeight());
	}
}
