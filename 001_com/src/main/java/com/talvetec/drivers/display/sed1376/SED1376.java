package com.talvetec.drivers.display.sed1376;

import com.talvetec.jem.rawJEM;

public class SED1376 {

    //----------------------------------------------------- CONSTANT DATA
    //
    static final int BASE_AJ100LCD_MEM = 0x01820000;
    static final int BASE_AJ100LCD_REG = 0x01800000;
    static final int PANEL_XSIZE = 320;
    static final int PANEL_YSIZE = 240;
    /**
     * setPalette rejects indices outside 0..255.
     */
    static final int PANEL_PALETTES = 256;

    /**
     * Indices of the standard palette entries loaded by initCLUT.
     * 8 full intensity colors followed by 8 lower intensity colors.
     */
    public static final int COLOR_BLACK = 0;
    public static final int COLOR_BLUE = 1;
    public static final int COLOR_GREEN = 2;
    public static final int COLOR_CYAN = 3;
    public static final int COLOR_RED = 4;
    public static final int COLOR_PURPLE = 5;
    public static final int COLOR_YELLOW = 6;
    public static final int COLOR_WHITE = 7;
    public static final int COLOR_BLACK2 = 8;
    public static final int COLOR_LTBLUE = 9;
    public static final int COLOR_LTGREEN = 10;
    public static final int COLOR_LTCYAN = 11;
    public static final int COLOR_LTRED = 12;
    public static final int COLOR_LTPURPLE = 13;
    public static final int COLOR_LTYELLOW = 14;
    public static final int COLOR_LTWHITE = 15;

    /**
     * Entry i is loaded at palette index i, so the order must match the COLOR_ constants. The top
     * byte must stay zero, because initCLUT adds the index there with +.
     */
    static int[] cLUT_Normal = {
        0x00000000,
        0x000000FC,
        0x0000FC00,
        0x0000FCFC,
        0x00FC0000,
        0x00FC00FC,
        0x00FCFC00,
        0x00FCFCFC,
        0x00000000,
        0x000000A8,
        0x0000A800,
        0x0000A8A8,
        0x00A80000,
        0x00A800A8,
        0x00A8A800,
        0x00A8A8A8
    };

    // softened palette, selected with the SED1376.deTwink property
    static int[] cLUT_deTwink = {
        0x00040404,
        0x000000F8,
        0x0000F800,
        0x0000F8F8,
        0x00F80000,
        0x00F800F8,
        0x00F8F800,
        0x00F8F8F8,
        0x00040404,
        0x000000A8,
        0x0000A800,
        0x0000A8A8,
        0x00A80000,
        0x00A800A8,
        0x00A8A800,
        0x00A8A8A8
    };
    //----------------------------------------------------- STATIC VARIABLES
    //
    private static int[] cLUT;
    //----------------------------------------------------- REGISTER MACROS
    //
    static final int REG_REV_CODE= 0;
    static final int REG_DISP_BUF_SIZE= 1;
    static final int REG_CONFIG_READBACK= 2;

    static final int REG_MEM_CLOCK_CONFIG= 4;
    static final int REG_PIX_CLOCK_CONFIG= 5;

    static final int REG_WR_CLUT_BLUE= 8;
    static final int REG_WR_CLUT_GREEN= 9;
    static final int REG_WR_CLUT_RED= 10;
    static final int REG_WR_CLUT_ADDR= 11;
    static final int REG_RD_CLUT_BLUE= 12;
    static final int REG_RD_CLUT_GREEN= 13;
    static final int REG_RD_CLUT_RED= 14;
    static final int REG_RD_CLUT_ADDR= 15;
    
    static final int REG_PANEL_TYPE= 16;
    static final int REG_MOD_RATE= 17;
    static final int REG_HORIZ_TOTAL= 18;
    static final int REG_HORIZ_DISP_PERIOD= 20;
    static final int REG_HORIZ_START_0= 22;
    static final int REG_HORIZ_START_1= 23;
    static final int REG_VERT_TOTAL_0= 24;
    static final int REG_VERT_TOTAL_1= 25;
    static final int REG_VERT_DISP_PERIOD_0= 28;
    static final int REG_VERT_DISP_PERIOD_1= 29;
    static final int REG_VERT_START_0= 30;
    static final int REG_VERT_START_1= 31;
    static final int REG_FPLINE_WIDTH= 32;
    static final int REG_FPLINE_START_0= 34;
    static final int REG_FPLINE_START_1= 35;
    static final int REG_FPFRAME_WIDTH= 36;
    static final int REG_FPFRAME_START_0= 38;
    static final int REG_FPFRAME_START_1= 39;
    static final int REG_GCP_INDEX= 40;
    static final int REG_GCP_DATA= 44;
    
    static final int REG_DISP_MODE= 112;
    static final int REG_SFX= 113;
    static final int REG_MAIN_START_0= 116;
    static final int REG_MAIN_START_1= 117;
    static final int REG_MAIN_START_2= 118;
    static final int REG_MAIN_OFFSET_0= 120;
    static final int REG_MAIN_OFFSET_1= 121;
    static final int REG_SUB_START_0= 124;
    static final int REG_SUB_START_1= 125;
    static final int REG_SUB_START_2= 126;
    static final int REG_SUB_OFFSET_0= 128;
    static final int REG_SUB_OFFSET_1= 129;
    static final int REG_SUB_XLOC_0= 132;
    static final int REG_SUB_XLOC_1= 133;
    static final int REG_SUB_YLOC_0= 136;
    static final int REG_SUB_YLOC_1= 137;
    static final int REG_SUB_XEND_0= 140;
    static final int REG_SUB_XEND_1= 141;
    static final int REG_SUB_YEND_0= 144;
    static final int REG_SUB_YEND_1= 145;
    static final int REG_POWER_SAVE_CFG= 160;
    static final int REG_SW_RESET= 162;
    static final int REG_SCRATCHPAD_0= 164;
    static final int REG_SCRATCHPAD_1= 165;
    static final int REG_GPIO_CFG_0= 168;
    static final int REG_GPIO_CFG_1= 169;
    static final int REG_GPIO_STATUS_0= 172;
    static final int REG_GPIO_STATUS_1= 173;
    static final int REG_PWM_CTRL= 176;
    static final int REG_PWM_CFG= 177;
    static final int REG_PWM_BURST= 178;
    static final int REG_PWM_DUTY_CYCLE= 179;
    //----------------------------------------------------- STATIC CLASSWIDE ITEMS
    //
    private static SED1376 cLCD;
    /**
     * This shadows the last value written to REG_DISP_MODE. enablePIP and disablePIP rewrite the
     * whole register from it, so it must match what initDisplay wrote last.
     */
    private static int cDispModeReg;

    /**
     * Palette fix hw workaround flag. Normally false; when true, palette
     * values are remapped through the cPalFix array before being written.
     * 
     * Set by the system property SED1376.fixPalette with the value 1.
     */
    private static boolean cPaletteFixRequired;

    /**
     * Array used to fix palette values, if cPaletteFixRequired flag is set to
     * true.
     */
    private static int[] cPalFix;
    //----------------------------------------------------- INSTANCE DATA ITEMS
    //
    private int mDrawX1;
    private int mDrawX2;
    private int mDrawY1;
    private int mDrawY2;
    private int mMemAddr;
    private int mRegAddr;
    /**
     * This is the byte stride between rows, one byte per pixel.
     */
    private int mPitch = PANEL_XSIZE;
    static {
        // The properties are read once, when the class loads. Any value other than "1" counts as
        // unset.
        String s = System.getProperty("SED1376.deTwink");

        if (s == null) {
            cLUT = cLUT_Normal;
            System.out.println("SED1376: Using normal palette");
        } else if (s.equals("1")) {
            cLUT = cLUT_deTwink;
            System.out.println("SED1376: Using softened palette");
        } else {
            cLUT = cLUT_Normal;
            System.out.println("SED1376: Using normal palette");
        }
        // initPaletteFix must run whenever cPaletteFixRequired is set true, because fixPalette
        // indexes cPalFix.
        s = System.getProperty("SED1376.fixPalette");
        if(s == null) {
            cPaletteFixRequired = false;
            System.out.println("SED1376: Using normal color positions");
        } else if(s.equals("1")) {
            System.out.println("SED1376: Using swapped color positions for hw workaround");
            cPaletteFixRequired = true;
            initPaletteFix();
        } else {
            cPaletteFixRequired = false;
            System.out.println("SED1376: Using normal color positions");
        }
    }

    /**
     * The hardware is set up before the palette, and the palette is loaded before the first screen
     * fill.
     */
    private SED1376(int MemAddr, int RegAddr) {
        mMemAddr = MemAddr;
        mRegAddr = RegAddr;
        mPitch = PANEL_XSIZE;
        initDisplay();
        initCLUT();
        clearScreen(0);
        // Until this runs, all four bounds are 0, so the region checks would admit only pixel (0,
        // 0). clearScreen above ignores the region.
        resetDrawRegion();
    }

    /**
     * The first call builds the object and programs the chip. Later calls return the same object.
     */
    public static SED1376 getInstance() {
        if (cLCD == null) {
            cLCD = new SED1376(BASE_AJ100LCD_MEM, BASE_AJ100LCD_REG);
        }
        return (cLCD);
    }

    /**
     * Clears the whole screen with the specified color, ignoring the
     * draw region.
     *
     * @param color the screen palette index to fill the screen with
     */
    public void clearScreen(int color) {
        rawJEM.fillRect(mMemAddr, 0, PANEL_XSIZE, PANEL_YSIZE, mPitch, color);
    }

    /**
     * Draws a single pixel to the screen at an absolute address.
     * The bounds are not checked, as this is a fairly low level method.
     * @param addr  the memory address to write to.
     * @param color the color to set the pixel to
     */
    public void drawPixel(int addr, int color) {
        // There is no region or panel check; addr is absolute.
        rawJEM.fillRect(addr, 0, 1, 1, mPitch, color);
    }

    /**
     * Draws a single pixel to the screen at an x, y offset, if it falls
     * within the current draw region.
     * @param x the x offset location to write to
     * @param y the y offset location to write to
     * @param color the color to set the pixel to
     */
    public void drawPixel(int x, int y, int color) {
        // check to see if the pixel falls within the draw region
        if (x<mDrawX1 || y<mDrawY1 || x>mDrawX2 || y>mDrawY2) {
            return;
        }

        // This is reached only for x in mDrawX1..mDrawX2 and y in mDrawY1..mDrawY2, with both ends
        // inclusive.
        rawJEM.fillRect(mMemAddr + x, y, 1, 1, mPitch, color);
    }

    /**
     * invert the color of the screen pixel at the address
     * (a zero pixel becomes 3, any other value becomes 0)
     *
     * @param addr the absolute memory address of the pixel to invert
     */
    public void invertPixel(int addr) {
        // A zero pixel becomes 3 and any other value becomes 0. So the operation undoes itself
        // only for pixels that hold 0 or 3.
        int word;
        int newWord;

        // Pixels are one byte each. The aligned 32-bit word holding this pixel is read so that
        // only its byte lane is changed.
        word = rawJEM.getInt(addr&(~0x03));

        // addr & 3 picks the lane, and lane 0 is the low byte. For example, with lane 2 and word
        // 0x00050000, the byte is nonzero and becomes 0, giving 0x00000000.
        switch (addr & 0x03) {
            case 0:
                if ((word&0x000000ff) == 0x00000000) {
                    newWord = (word &0xffffff00) | ((0x00000003)&0x000000ff);
                } else {
                    newWord = (word &0xffffff00) | ((0x00000000)&0x000000ff);
                }
                break;

            case 1:
                if ((word&0x0000ff00) == 0x00000000) {
                    newWord = (word &0xffff00ff) | (((0x00000003)<<8)&0x0000ff00);
                } else {
                    newWord = (word &0xffff00ff) | (((0x00000000)<<8)&0x0000ff00);
                }
                break;

            case 2:
                if ((word&0x00ff0000) == 0x00000000) {
                    newWord = (word &0xff00ffff) | (((0x00000003)<<16)&0x00ff0000);
                } else {
                    newWord = (word &0xff00ffff) | (((0x00000000)<<16)&0x00ff0000);
                }
                break;

            case 3:
            default:
                if ((word&0xff000000) == 0) {
                    newWord = (word &0x00ffffff) | ((0x00000003<<24)&0xff000000);
                } else {
                    newWord = (word &0x00ffffff) | ((0x00000000<<24)&0xff000000);
                }
                break;
        }
        // The other three pixels of the word are written back unchanged.
        rawJEM.set(addr&(~0x03), newWord);
    }

    /**
     * Draws a line to the screen using the Bresenham line algorithm
     * @param x1 the x offset of the starting location
     * @param y1 the y offset of the starting location
     * @param x2 the x offset of the ending location
     * @param y2 the y offset of the ending location
     * @param color the color to draw the line
     */
    public void drawLine(int x1, int y1, int x2, int y2, int color) {
        int purgeX = 0;
        int purgeY = 0;
        int linetmp;

        if (x1 < mDrawX1) {
            x1 = mDrawX1;
            purgeX++;
        }
        if (x2 < mDrawX1) {
            x2 = mDrawX1;
            purgeX++;
        }
        if (y1 < mDrawY1) {
            y1 = mDrawY1;
            purgeY++;
        }
        if (y2 < mDrawY1) {
            y2 = mDrawY1;
            purgeY++;
        }

        if (x1 > mDrawX2) {
            x1 = mDrawX2;
            purgeX++;
        }
        if (x2 > mDrawX2) {
            x2 = mDrawX2;
            purgeX++;
        }
        if (y1 > mDrawY2) {
            y1 = mDrawY2;
            purgeY++;
        }
        if (y2 > mDrawY2) {
            y2 = mDrawY2;
            purgeY++;
        }
        // Each endpoint coordinate outside the region is clamped. If two clamps fall on the same
        // axis, the whole line is skipped. A clamp on one end per axis still draws.
        if (purgeY > 1 || purgeX > 1) {
            return;
        }
        // we make the convention that x1,y1 is always the left pixel
        if (x2 < x1) {
            linetmp = x1;
            x1 = x2;
            x2 = linetmp;
            linetmp = y1;
            y1 = y2;
            y2 = linetmp;
        }

        // check for a single pixel
        if (x1 == x2 && y1 == y2) {
            drawPixel(x1, y1, color);
            return;
        }

        // check for vertical line
        if (x1 == x2) {
            if (y1 > y2) {
                linetmp = y1;
                y1 = y2;
                y2 = linetmp;
            }
            // The x offset is folded into the base address and the row is passed separately, as in
            // the other fillRect calls.
            rawJEM.fillRect(mMemAddr + x1, y1, 1, y2 - y1, mPitch, color);
            return;
        }

        // check for horizontal line
        if (y1 == y2) {
            rawJEM.fillRect(mMemAddr + x1, y1, x2 - x1, 1, mPitch, color);
            return;
        }

        int dx = (x2 - x1);
        if (dx < 0) {
            dx = -dx;
        }
        int dy = (y2 - y1);
        if (dy < 0) {
            dy = -dy;
        }

        int px, py;
        int inc;
        int e;

        px = x1;
        py = y1;
        if (x1 > x2) {
            inc = -1;
        } else {
            inc = 1;
        }
        int incy;
        if (y1 > y2) {
            incy = -1;
        } else {
            incy = 1;
        }

        // The x-major case steps x every pixel and steps y only when the error goes positive. The
        // error starts at 2dy - dx.
        if (dx >= dy) {
            int incStraight = dy << 1;
            int incDiagonal = incStraight - (dx << 1);
            e = incStraight - dx;
            // This runs dx + 1 times, so both endpoints are drawn. Every pixel passes the region
            // check in drawPixel.
            for (; dx >= 0; dx--) {
                drawPixel(px, py, color);
                if (e > 0) {
                    px += inc;
                    py += incy;
                    e += incDiagonal;
                } else {
                    px += inc;
                    e += incStraight;
                }
            }
            return;
        }

        int incStraight = dx << 1;
        int incDiagonal = incStraight - (dy << 1);
        e = incStraight - dy;
        for (; dy >= 0; dy--) {
            drawPixel(px, py, color);
            if (e > 0) {
                px += inc;
                py += incy;
                e += incDiagonal;
            } else {
                py += incy;
                e += incStraight;
            }
        }
    }

    /**
     * invert pixel blit for drawing lines, must be horizontal!
     * @param x1 the x offset of the starting location
     * @param y1 the y offset of the starting location
     * @param x2 the x offset of the ending location
     * @param y2 the y offset of the ending location
     * @param color the color to draw the line
     */
    public void drawInvertLine(int x1, int y1, int x2, int y2, int color) {
        int purgeX = 0;
        int purgeY = 0;
        int linetmp;

        // make sure we have a horizontal line
        if (y1 != y2) {
            return;
        }

        if (x1 < mDrawX1) {
            x1 = mDrawX1;
            purgeX++;
        }
        if (x2 < mDrawX1) {
            x2 = mDrawX1;
            purgeX++;
        }
        if (y1 < mDrawY1) {
            y1 = mDrawY1;
            purgeY++;
        }
        if (y2 < mDrawY1) {
            y2 = mDrawY1;
            purgeY++;
        }

        if (x1 > mDrawX2) {
            x1 = mDrawX2;
            purgeX++;
        }
        if (x2 > mDrawX2) {
            x2 = mDrawX2;
            purgeX++;
        }
        if (y1 > mDrawY2) {
            y1 = mDrawY2;
            purgeY++;
        }
        if (y2 > mDrawY2) {
            y2 = mDrawY2;
            purgeY++;
        }
        if (purgeY > 1 || purgeX > 1) {
            return;
        }
        // we make the convention that x1,y1 is always the left pixel
        if (x2 < x1) {
            linetmp = x1;
            x1 = x2;
            x2 = linetmp;
            linetmp = y1;
            y1 = y2;
            y2 = linetmp;
        }

        // Rows are addressed 320 bytes apart. For example, x1 = 10 and y1 = 2 start at mMemAddr +
        // 650.
        int memaddr = mMemAddr + x1 + (y1*PANEL_XSIZE);
        // x2 is inclusive.
        for (int i = x1; i <= x2; i++) {
            invertPixel(memaddr++);
        }
    }

    /**
     * Draws a circle to the screen
     * @param cx the x offset of the center of the circle
     * @param cy the y offset of the center of the circle
     * @param r the radius of the circle in pixels
     * @param color the color of the line to draw the circle
     */
    public void drawCircle(int cx, int cy, int r, int color) {
        // midpoint circle algorithm
        int x = 0, y = r, d = 1 - r, deltaE = 3, deltaSE = -2 * r + 5;
        // The four axis points are drawn before the loop, because the loop starts at x = 1.
        drawPixel(cx + x, cy + y, color);
        drawPixel(cx + x, cy - y, color);
        drawPixel(cx + y, cy + x, color);
        drawPixel(cx - y, cy + x, color);
        // Midpoint stepping keeps deltaE at 2x + 3 and deltaSE at 2(x - y) + 5. It stops once x
        // reaches y, having covered one octant mirrored eight ways. For example, r = 10 starts
        // with d = -9 and deltaSE = -15.
        while (x < y) {
            if (d < 0) {
                d += deltaE;
                deltaE += 2;
                deltaSE += 2;
            } else {
                d += deltaSE;
                deltaE += 2;
                deltaSE += 4;
                y--;
            }
            x++;
            drawPixel(cx + x, cy + y, color);
            drawPixel(cx + x, cy - y, color);
            drawPixel(cx - x, cy + y, color);
            drawPixel(cx - x, cy - y, color);
            drawPixel(cx + y, cy + x, color);
            drawPixel(cx + y, cy - x, color);
            drawPixel(cx - y, cy + x, color);
            drawPixel(cx - y, cy - x, color);
        }
    }

    /**
     * Draws a rectangle to the screen
     *
     * @param x the x offset of the upper left of the rectangle
     * @param y the y offset of the upper left of the rectangle
     * @param w the width of the rectangle in pixels
     * @param h the height of the rectangle in pixels
     * @param color the screen palette index of the drawn rectangle
     * @param r the radius of curves to draw rounded corners (or 0 for none)
     */
    public void drawFilledRect(int x, int y, int w, int h, int color, int r) {
        if (r == 0) {   // if an unrounded rectangle is what we are drawing,
                        // use the 'super blit'
            if ((w <= 0) || (h <= 0)) {
                return;
            }
            rawJEM.fillRect(mMemAddr + x, y, w, h, mPitch, color);
            return;
        }

        // Corner centers sit r inside each edge. Every step draws four horizontal spans, two
        // across the top arcs and two across the bottom arcs.
        int cx = 0, cy = r, d = 1 - r, deltaE = 3, deltaSE = -2 * r + 5;
        int xl = x + r;
        int xr = x + w - r;
        int yt = y + r;
        int yb = y + h - r;

        drawLine(xl-cx, yt-cy, xr+cx, yt-cy, color);
        drawLine(xl-cy, yt-cx, xr+cy, yt-cx, color);
        drawLine(xl-cy, yb+cx, xr+cy, yb+cx, color);
        drawLine(xl-cx, yb+cy, xr+cx, yb+cy, color);

        while (cx < cy) {
            if (d < 0) {
                d += deltaE;
                deltaE += 2;
                deltaSE += 2;
            } else {
                d += deltaSE;
                deltaE += 2;
                deltaSE += 4;
                cy--;
            }
            cx++;

            drawLine(xl-cx, yt-cy, xr+cx, yt-cy, color);
            drawLine(xl-cy, yt-cx, xr+cy, yt-cx, color);
            drawLine(xl-cy, yb+cx, xr+cy, yb+cx, color);
            drawLine(xl-cx, yb+cy, xr+cx, yb+cy, color);
        }

        // fill in the rest of the rectangle, if present
        if ((w != 0) && (h-(r<<1)) > 0) {
            // This fills the straight middle band of h - 2r rows from y + r. It is skipped when
            // the arcs already meet.
            rawJEM.fillRect(mMemAddr + x, y + r, w, h - (r << 1), mPitch, color);
        }
    }


    public void invertFilledRect(int x, int y, int w, int h, int color, int r) {
        if (r == 0) {   // unrounded rectangle: invert it line by line
            // drawInvertLine includes both ends, so each row covers x through x + w.
            for (int i=0; i<h; i++) {
                drawInvertLine(x, i+y, x + w, i + y, color);
            }
            return;
        }

        int cx = 0, cy = r, d = 1 - r, deltaE = 3, deltaSE = -2 * r + 5;
        int xl = x + r;
        int xr = x + w - r;
        int yt = y + r;
        int yb = y + h - r;

        // A row inverted twice is back as it was, so each row is inverted once, at its widest:
        // rows yt-cy and yb+cy at the last point before cy steps down (d >= 0), rows yt-cx and
        // yb+cx while cx <= cy. Past that, the same rows already stand as yt-cy and yb+cy.
        if (d >= 0) {
            drawInvertLine(xl-cx, yt-cy, xr+cx, yt-cy, color);
            drawInvertLine(xl-cx, yb+cy, xr+cx, yb+cy, color);
        }
        drawInvertLine(xl-cy, yt-cx, xr+cy, yt-cx, color);
        drawInvertLine(xl-cy, yb+cx, xr+cy, yb+cx, color);

        while (cx < cy) {
            if (d < 0) {
                d += deltaE;
                deltaE += 2;
                deltaSE += 2;
            } else {
                d += deltaSE;
                deltaE += 2;
                deltaSE += 4;
                cy--;
            }
            cx++;

            if (d >= 0 && cx < cy) {
                drawInvertLine(xl-cx, yt-cy, xr+cx, yt-cy, color);
                drawInvertLine(xl-cx, yb+cy, xr+cx, yb+cy, color);
            }
            if (cx <= cy) {
                drawInvertLine(xl-cy, yt-cx, xr+cy, yt-cx, color);
                drawInvertLine(xl-cy, yb+cx, xr+cy, yb+cx, color);
            }
        }

        // These are the middle rows r + 1 through h - r - 1, between the arcs' rows yt and yb.
        for (int i=r+1;i<h-r;i++) {
            drawInvertLine(x, i+y, x + w, i + y, color);
        }
    }


    /**
     * Draws a border around a rectangle with the specified parameters
     * The structure of the flags bitfield is as follows:
     *
     * 	bit0,bit1: edge detail (currently ignored)
     *	bit2,bit3: corner style (currently ignored)
     *	bit8-bit15: corner radius
     *
     * @param x the x offset of the upper left of the rectangle
     * @param y the y offset of the upper left of the rectangle
     * @param w the width of the rectangle in pixels
     * @param h the height of the rectangle in pixels
     * @param color the color of the border surrounding the rectangle
     * @param flags the bitflags describing the character of the border
     */
    public void drawBorder(int x, int y, int w, int h, int color, int flags) {
        int edge = flags&0x03;
        int corner = (flags>>2)&0x03;
        // The radius comes from bits 8..15. For example, flags 0x0500 gives radius 5, and 0 gives
        // square corners.
        int radius = (flags>>8)&0x00ff;
        // The four straight edges run between the corner arcs. The bottom and right edges sit at y
        // + h and x + w.
        drawLine(x + radius, y, x + w - radius + 1, y, color);
        drawLine(x + radius, y + h, x + w - radius + 1, y + h, color);
        drawLine(x, y + radius, x, y + h - radius + 1, color);
        drawLine(x + w, y + radius, x + w, y + h - radius + 1, color);

        if (radius == 0) {
            return;
        }

        int cx = 0, cy = radius, d = 1 - radius, deltaE = 3, deltaSE = -2 * radius + 5;
        int xl = x + radius;
        int xr = x + w - radius;
        int yt = y + radius;
        int yb = y + h - radius;

        // The arcs start at cx = 1, because the point at cx = 0 is the end of a straight edge.
        while (cx < cy) {
            if (d < 0) {
                d += deltaE;
                deltaE += 2;
                deltaSE += 2;
            } else {
                d += deltaSE;
                deltaE += 2;
                deltaSE += 4;
                cy--;
            }
            cx++;

            drawPixel(xl - cx, yt - cy, color);
            drawPixel(xl - cy, yt - cx, color);
            drawPixel(xr + cx, yt - cy, color);
            drawPixel(xr + cy, yt - cx, color);
            drawPixel(xr + cx, yb + cy, color);
            drawPixel(xr + cy, yb + cx, color);
            drawPixel(xl - cy, yb + cx, color);
            drawPixel(xl - cx, yb + cy, color);
        }
    }

    /**
     * Draws a rectangle to the screen
     *
     * @param x1 the x offset of the upper left of the rectangle
     * @param y1 the y offset of the upper left of the rectangle
     * @param x2 the x offset of the lower right of the rectangle
     * @param y2 the y offset of the lower right of the rectangle
     * @param color the screen palette index of the drawn rectangle
     */
    public void fillRect(int x1, int y1, int x2, int y2, int color) {
        int temp;
        // The corners are sorted, so the width and height passed on are never negative.
        if (y1 > y2) {
            temp = y1;
            y1 = y2;
            y2 = temp;
        }
        if (x1 > x2) {
            temp = x1;
            x1 = x2;
            x2 = temp;
        }
        rawJEM.fillRect(mMemAddr + x1, y1, x2 - x1, y2 - y1, mPitch, color);
    }

    /**
     * gets the number of horizontal pixels required to show the string
     * passed.
     */
    public int getWidth(String s) {
        int total = 0;

        for (int i = 0; i < s.length(); i++) {
            int ichar = (int) (s.charAt(i)) & 0xff;

            // PalmFont.WIDTHS holds the starting bit of each glyph, so it needs at least 257
            // entries for index ichar + 1.
            total += (PalmFont.WIDTHS[ichar + 1] - PalmFont.WIDTHS[ichar]);
        }
        return total;
    }

    /**
     * gets the number of vertical pixels required to show the string
     * passed. This is the fixed height of the font.
     */
    public int getHeight(String s) {
        // The string is ignored; 11 matches the rows drawChar paints.
        return (11);
    }

    /**
     * Draws a single character to the buffer. This routine only does
     * partial clipping on the right border.
     *
     * @param ch the character to draw
     * @param x the x offset of the upper left corner of the character box
     * @param y the y offset of the upper left corner of the character box
     * @param color the screen palette index of the character
     * @return the x offset of the first pixel right of the character
     */
    public int drawChar(char ch, int x, int y, int color) {
        // Only the low 8 bits select a glyph, so characters above 0xFF reuse the glyph of their
        // low byte.
        int ichar = (int) (ch) & 0xff;
        int startbit = PalmFont.WIDTHS[ichar];
        int numpixels = PalmFont.WIDTHS[ichar + 1] - startbit;

        // Only the right panel edge is clipped. The draw region, the left edge and y are not
        // checked, because pixels go out through the absolute drawPixel. For example, x = 316 with
        // a 6-pixel glyph draws 4 columns.
        if ((x + numpixels) >= PANEL_XSIZE) {
            numpixels = PANEL_XSIZE - x;
            if (numpixels <= 0) {
                // Returning PANEL_XSIZE is the signal drawString and drawChars test to stop.
                return (PANEL_XSIZE);
            }
        }

        int bitstart = x;

        int finalx = x + numpixels;
        // bytes per font bitmap row
        int lineskip = 146;

        for (int i = 0; i < 11; i++) {
            int bitaddr;
            int bitnum = startbit;
            int romlineaddr;
            int bitsremaining = numpixels;
            int pointerdelta;
            int startbitcount;

            // The row stride is PANEL_XSIZE, which equals mPitch as set by the constructor.
            bitaddr = mMemAddr + bitstart + ((y + i) * PANEL_XSIZE);
            // Font rows are 146 bytes apart. Glyph bit n of a row lives in byte n / 8 at bit n %
            // 8, counted from the low bit.
            romlineaddr = ((bitnum / 8)) + (i * lineskip);
            pointerdelta = 0;
            startbitcount = bitnum % 8;

            // The glyph starts mid-byte. The first chunk takes at most the bits left in that byte.
            // For example, startbit 13 starts at byte 1, bit 5, and takes up to 3 pixels.
            if (startbitcount != 0) {
                pointerdelta = (bitsremaining < (8 - startbitcount)) ? bitsremaining : 8 - startbitcount;
                dumpBits(bitaddr, PalmFont.Bits[romlineaddr++], 7 - startbitcount, pointerdelta, color);
                bitaddr += pointerdelta;
                bitsremaining -= pointerdelta;
            }
            while (bitsremaining / 8 != 0) {
                dumpBits(bitaddr, PalmFont.Bits[romlineaddr++], 7, 8, color);
                bitaddr += 8;
                bitsremaining -= 8;
            }
            if (bitsremaining % 8 != 0) {
                pointerdelta = bitsremaining % 8;
                dumpBits(bitaddr, PalmFont.Bits[romlineaddr++], 7, pointerdelta, color);
                bitaddr += pointerdelta;
            }
        }
        return (finalx);
    }

    /**
     * Draws a string to the buffer.
     *
     * @param s the string to draw
     * @param x the initial x offset to start drawing chars
     * @param y the y offset to start drawing chars
     * @param color the screen palette index of the string
     * @return the x offset of the first pixel right of the last char
     */
    public int drawString(String s, int x, int y, int color) {
        for (int i = 0; i < s.length(); i++) {
            x = drawChar(s.charAt(i), x, y, color);
            if (x == PANEL_XSIZE) {
                return (PANEL_XSIZE);
            }
        }
        return (x);
    }

    /**
     * Draws a character array to the buffer.
     *
     * @param array the array of chars
     * @param start the offset to start with
     * @param count the number of chars to attempt to display
     * @param x the initial x offset to start drawing chars
     * @param y the y offset to start drawing chars
     * @param color the screen palette index of the string
     * @return the x offset immediately following the last char
     */
    public int drawChars(char[] array, int start, int count, int x, int y, int color) {
        // count is cut down to the array end, and a NUL char ends drawing early.
        int limit = start + count;
        
        if (limit > array.length) {
            limit = array.length;
        }

        for (int i = start; i < limit; i++) {
            if (array[i] == 0) {
                return (x);
            }
            x = drawChar(array[i], x, y, color);
            if (x == PANEL_XSIZE) {
                return (PANEL_XSIZE);
            }
        }

        return (x);
    }

    /**
     * moves bits to the screen...
     */
    public void dumpBits(int dest, int source, int start, int count, int color) {
        // Pixel k of the run tests bit (7 - start + k) of source, so the low bit goes to the
        // leftmost pixel. For example, start 7 with count 8 uses bits 0..7, and start 4 with count
        // 3 uses bits 3, 4 and 5.
        for (int i = start; i > (start - count); i--) {
            if (((source >> (7 - i)) & 1) != 0) {
                drawPixel(dest, color);
            }

            dest++;
        }
    }

    /**
     * sets (changes) a position in the palette lookup table to the
     * specified 24-bit color.
     * @param index the palette index to modify
     * @param color a 24 bit RRGGBB color
     */
    public void setPalette(int index, int color) {
        if ((index < 0) || (index >= PANEL_PALETTES)) {
            return;
        }
        // A single 32-bit write at REG_WR_CLUT_BLUE covers the four byte registers from blue to
        // address. The index sits in the top byte and blue in the low byte. For example, index 5
        // with color 0x123456 writes 0x05123456 before fixPalette.
        rawJEM.set(mRegAddr + REG_WR_CLUT_BLUE, fixPalette(((index &0xff)<<24) | (color &0xffffff)));
    }

    public void setPalette(int index, int r, int g, int b) {
        // Each component is cut to 8 bits before packing as RRGGBB.
        setPalette(index, ((r << 16) & 0xff0000) | ((g << 8) & 0xff00) | (b & 0x00ff));
    }

    /**
     * defines the default drawing region of the screen. region for
     * clearscreen etc
     * 
     * @param x the x offset to start defined region
     * @param y the y offset to start defined region
     * @param w the width of the defined region
     * @param h the height of the defined region
     */
    public void setDrawRegion(int x, int y, int w, int h) {
        // Bounds are inclusive. When w or h is 0, the upper bound falls below the lower one and
        // nothing passes drawPixel. The region is not clamped to the panel.
        mDrawX1 = x;
        mDrawX2 = x + w - 1;
        mDrawY1 = y;
        mDrawY2 = y + h - 1;
    }

    /**
     * resets the drawing bounds to the full screen size
     */
    public void resetDrawRegion() {
        mDrawX1 = 0;
        mDrawX2 = PANEL_XSIZE - 1;
        mDrawY1 = 0;
        mDrawY2 = PANEL_YSIZE - 1;
    }

    public int getScreenAddr() {
        return mMemAddr;
    }

    public int getScreenWidth() {
        return PANEL_XSIZE;
    }

    public int getScreenHeight() {
        return PANEL_YSIZE;
    }

    public int getScreenPalettes() {
        return (PANEL_PALETTES);
    }

    // functions related to picture-in-picture functionality

    /**
     * enables PIP mode on the screen (must be set up prior to calling this).
     */
    public void enablePIP() {
        // A 32-bit write at REG_DISP_MODE also covers REG_SFX and the next two bytes. With the low
        // byte at the lowest offset, bit 0x1000 lands in the REG_SFX byte.
        cDispModeReg |= 0x1000;
        rawJEM.set(mRegAddr+REG_DISP_MODE, cDispModeReg);
    }

    /**
     * disables PIP mode
     */
    public void disablePIP() {
        cDispModeReg &= ~0x1000;
        rawJEM.set(mRegAddr+REG_DISP_MODE, cDispModeReg);
    }

    /**
     * This function computes the start address of the PIP buffer on screen.
     * Get it and draw on it and do what you want with it.
     *
     * @return returns the absolute address of the screen (only) PIP buffer
     */
    public int getPIPScreenAddr() {
        // This is the first byte past the main frame, 320 * 240 = 76800 bytes in at one byte per
        // pixel.
        return (mMemAddr + (PANEL_XSIZE * PANEL_YSIZE));
    }

    // functions for setting PIP attributes

    /**
     * sets the start address of the PIP memory space.
     *
     * @param addr the absolute address of the memory space for the PIP
     */
    public void setPIPStartAddr(int addr) {
        // The register takes the offset from the frame buffer in 32-bit words, 17 bits wide, and
        // the low two bits are dropped. For example, getPIPScreenAddr() gives 76800 bytes, which
        // is 19200 words (0x4B00).
        int delta = addr-mMemAddr;
        delta >>= 2;
        delta &= 0x1ffff;

        rawJEM.set(mRegAddr+REG_SUB_START_0, delta);
    }

    /**
     * sets the line width of the PIP buffer. The line width must be in
     * bytes and must be a multiple of 4. 
     *
     * @param linewidth the width in bytes of the sub-image display
     */
    public void setPIPLineLength(int linewidth) {
        // Bytes are converted to 32-bit words, 10 bits wide. For example, 320 bytes becomes 80
        // (0x50), the same as the main line offset.
        linewidth >>= 2;
        linewidth &= 0x3ff;

        rawJEM.set(mRegAddr+REG_SUB_OFFSET_0, linewidth);
    }

    /**
     * sets the location and size of the PIP within the display area.
     * If the location falls outside of the display area, there may
     * be trouble. Just be sensible.
     *
     * @param x	the x offset of the upper left corner of the PIP
     * @param y the y offset of the upper left corner of the PIP
     * @param w the width of the PIP (pixels)
     * @param h the height of the PIP (scan lines)
     */
    public void setPIPLocation(int x, int y, int w, int h) {
        // Each value is kept to 10 bits, so ends of 1024 or more wrap. The end is x + w and y + h.
        rawJEM.set(mRegAddr+REG_SUB_XLOC_0, x & 0x3ff);
        rawJEM.set(mRegAddr+REG_SUB_YLOC_0, y & 0x3ff);
        rawJEM.set(mRegAddr+REG_SUB_XEND_0, (x + w) & 0x3ff);
        rawJEM.set(mRegAddr+REG_SUB_YEND_0, (y + h) & 0x3ff);
    }

    //----------------------------------------------------- INITIALIZATION METHODS
    //

    void initDisplay() {
        // Each 32-bit write sets four consecutive byte registers, so one call programs several
        // named fields. The mode register is written three times, ending at 0x03.
        rawJEM.set(mRegAddr+REG_DISP_MODE, 0x80);

        // clock and panel timing configuration
        rawJEM.set(mRegAddr+REG_MEM_CLOCK_CONFIG, 0x4200);
        rawJEM.set(mRegAddr+REG_PANEL_TYPE, 0x2B0061);
        rawJEM.set(mRegAddr+REG_HORIZ_DISP_PERIOD, 0x160027);
        rawJEM.set(mRegAddr+REG_VERT_TOTAL_0, 0x00f8);
        rawJEM.set(mRegAddr+REG_VERT_DISP_PERIOD_0, 0x0700ef);
        rawJEM.set(mRegAddr+REG_FPLINE_WIDTH, 0x100002);
        rawJEM.set(mRegAddr+REG_FPFRAME_WIDTH, 0x0002);

        rawJEM.set(mRegAddr+REG_DISP_MODE, 0x83);

        // frame buffer
        rawJEM.set(mRegAddr+REG_MAIN_START_0, 0);

        // screen offset (0x50 is 80 longs, 320 pixels)
        rawJEM.set(mRegAddr+REG_MAIN_OFFSET_0, 0x50);
        // sub window (PIP) start address
        rawJEM.set(mRegAddr+REG_SUB_START_0, 0);
        // sub window (PIP) line offset
        rawJEM.set(mRegAddr+REG_SUB_OFFSET_0, 0);
        // sub window (upper left X)
        rawJEM.set(mRegAddr+REG_SUB_XLOC_0, 0);
        // sub window (upper left Y)
        rawJEM.set(mRegAddr+REG_SUB_YLOC_0, 0);
        // sub window (lower right X)
        rawJEM.set(mRegAddr+REG_SUB_XEND_0, 0);
        // sub window (lower right Y)
        rawJEM.set(mRegAddr+REG_SUB_YEND_0, 0);
        // GPIO status
        rawJEM.set(mRegAddr+REG_GPIO_STATUS_0, 0x8000);
        // power save configuration
        rawJEM.set(mRegAddr+REG_POWER_SAVE_CFG, 0);
        
        // turn on the chip
        rawJEM.set(mRegAddr+REG_DISP_MODE, 0x03);
        // This must equal the final mode write above; see cDispModeReg.
        cDispModeReg = 0x03;
    }

    public void initCLUT() {
        // This loads only the 16 entries of cLUT, so COLOR_BLACK..COLOR_LTWHITE line up with
        // indices 0..15. Indices 16..255 are not written here.
        for (int i = 0; i < cLUT.length; i++) {
            // palette index in the top byte, RGB in the lower three bytes
            rawJEM.set(mRegAddr + REG_WR_CLUT_BLUE, fixPalette(cLUT[i] + (i << 24)));
        }
    }

    /**
     * This is the identity unless the fixPalette property was "1". cPalFix is only built in that
     * case, so it is read only when the flag is true.
     */
    public static int fixPalette(int color) {

        if (!cPaletteFixRequired) {
            return color;
        }
        // The palette index in the top byte passes through unchanged. The low and high color bytes
        // trade places, and each byte goes through cPalFix. For example, 0x05FC00A8 becomes 0x0554
        // 00FC, written 0x055400FC, because 0xA8 maps to 0x54 and 0xFC maps to 0xFC.
        return (color &0xff000000) |
                ((cPalFix[color &0xff]<<16) & 0x00ff0000) |
                ((cPalFix[(color>>8) & 0xff]<<8) & 0x0000ff00) |
                (cPalFix[(color >>16) & 0xff] & 0x000000ff);
    }

    /**
     * Each entry holds its index with the upper six bits reversed into bits 7..2, and bits 1 and 0
     * dropped. For example, 0x80 maps to 0x04, 0x04 maps to 0x80, 0xA8 maps to 0x54, and 0x03 maps
     * to 0.
     */
    public static void initPaletteFix() {
        cPalFix = new int[256];
        for(int i=0; i<256; i++) {
            int index = 0;
            if ((i&0x80) != 0) index |= 4;
            if ((i&0x40) != 0) index |= 8;
            if ((i&0x20) != 0) index |= 0x10;
            if ((i&0x10) != 0) index |= 0x20;
            if ((i&0x08) != 0) index |= 0x40;
            if ((i&0x04) != 0) index |= 0x80;
            cPalFix[i] = index;
        }
    }
}
