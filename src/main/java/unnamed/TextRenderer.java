package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Self-contained bitmap font text renderer. Supports word wrapping by pixel
 * width, inline color control codes ({ for the red-outline palette, } to reset),
 * and ~N symbol images for icons. Also provides paged text display with
 * line-based navigation and scrolling multi-line display.
 *
 * Font rendering uses per-glyph sprite frames from the caption sprite
 * sheet, with a fallback to the system font for characters at or above
 * U+007F (rendered with a colored outline style).
 */
public final class TextRenderer {

    // ----------------------------------------------------------------
    // Font objects
    // ----------------------------------------------------------------

    /** Standard small system font used for fallback glyph rendering. */
    public static final Font smallFont =
            Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    // ----------------------------------------------------------------
    // Resource members
    // ----------------------------------------------------------------

    /** Symbol images indexed by ~N control code digit */
    public static Image[] symbolImages;

    /** Caption sprite sheet with glyph frames and metrics */
    public static Frame captionSprite;

    // ----------------------------------------------------------------
    // Draw state
    // ----------------------------------------------------------------

    /**
     * Current color state for system-font characters:
     *   0 = default palette
     *   1 = red outline (set by the { control code)
     *   Otherwise: alternate palette
     */
    public static int colorState;

    /** Extra pixel spacing between wrapped text lines */
    private static int lineSpacing;

    /** Pairs of character indices marking visual line starts and ends */
    private static int[] lineBreaks;

    /** Total number of visual lines after wrapping */
    private static int lineCount;

    /** Height of a single text line in pixels */
    private static int lineHeight;

    /** Current page index for paged text display */
    private static int pageIndex;

    /** Current scroll position in pixels for multi-line scrolling text */
    private static int scrollOffset;

    static {
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
        // Five slots, so the digit after '~' must be 0 to 4.
        symbolImages = new Image[5];
        captionSprite = null;
        colorState = 0;
        // Each visual line uses two entries, so text must wrap to at most 200 lines.
        lineBreaks = new int[400];
        lineCount = 0;
        lineHeight = 0;
        pageIndex = 0;
        scrollOffset = 0;
        System.gc();
        // Every measure and draw path reads captionSprite, so it is loaded when the class
        // initialises.
        captionSprite = new Frame(
                "/minonor/res/data/system/caption.sprite",
                "/minonor/res/picture/system/caption.png");
        System.gc();
    }

    /**
     * Reset page index and scroll offset to the start.
     */
    public static final void resetScroll() {
        pageIndex = 0;
        scrollOffset = 0;
    }

    // ----------------------------------------------------------------
    // Core text engine
    // ----------------------------------------------------------------

    /** Convert a pixel length to a line count using the current line height. */
    private static final int pixelsToLines(int pixels) {
        // lineHeight is 0 until layoutLines has run.
        return pixels / lineHeight;
    }

    /** Compute total page count given how many lines fit per page. */
    private static final int countPages(int linesPerPage) {
        // Rounds up: 7 lines at 3 per page gives 3 pages. linesPerPage must be at least 1.
        if (lineCount % linesPerPage == 0) {
            return lineCount / linesPerPage;
        }
        return lineCount / linesPerPage + 1;
    }

    // ----------------------------------------------------------------
    // Line drawing helpers
    // ----------------------------------------------------------------

    /**
     * Draw a line of text at the computed aligned position.
     *
     * Skips lines that lie well outside the screen vertically. Otherwise
     * uppercases the input, applies flag-based alignment, then walks each
     * character (from start offset to end offset) dispatching to color
     * tokens, symbol codes, bitmap glyph frames, or outlined system-font
     * characters.
     *
     * Flags: 8 = right-aligned, 1 = horizontally centered,
     *        0x20 = bottom-aligned, 2 = vertically centered.
     */
    private static void drawLineSegment(
            Graphics graphics, String text, int x, int y,
            int flags, Font font, int streamOffset, int endOffset) {
        // Lines more than 20px above or below the screen are skipped before any other work.
        if (y < -20 || y > ScreenSoftKeys.screenHeight + 20) return;
        String upper = text.toUpperCase();
        // 0x2b is 0x20|8|2|1, so any alignment bit triggers the measurement.
        if ((flags & 0x2b) != 0) {
            // Horizontal alignment
            int lineWidth = measureWidth(upper, streamOffset, endOffset, font);
            if ((flags & 8) != 0) {
                // With flag 8, x is the right edge of the line.
                x -= lineWidth;
            } else if ((flags & 1) != 0) {
                // Centered: a 60px line moves x left by 30.
                x -= lineWidth >> 1;
            }

            // Vertical adjustment
            if ((flags & 0x20) != 0) {
                y -= font.getHeight();
            } else if ((flags & 2) != 0) {
                y -= font.getHeight() >> 1;
            }
        }
        int penX = x;
        int penY = y;
        // A negative offset means the start or end of the whole string.
        int i = streamOffset < 0 ? 0 : streamOffset;
        int j = endOffset < 0 ? upper.length() : endOffset;
        // This seeds the state that glyphYOffset uses to place a quote that is the first glyph.
        boolean afterWideChar = startsWithWideChar(upper, streamOffset, endOffset);
        int prevGlyph = 0;

        for (; i < j; ++i) {
            char c = upper.charAt(i);
            int offset;

            // Color control tokens
            if (c == '{') { colorState = 1; continue; }
            if (c == '}') { colorState = 0; continue; }

            // Symbol code: ~N selects symbolImages[N]
            if (c == '~') {
                // The character after '~' must exist and be a digit 0 to 4.
                int symbol = upper.charAt(++i) - 48;
                graphics.drawImage(symbolImages[symbol], penX,
                        penY + captionSprite.getFrameHeight(0, 0) - 5, 20);
                // A symbol advances three space widths. measureWidth and layoutLines must use the
                // same amount.
                penX += captionSprite.getFrameWidth(0, 0) * 3;
                continue;
            }

            // Find glyph index in index string
            if ((offset = charToGlyphIndex(c)) == -1) {
                // Characters with no glyph advance like a space, which is frame 0.
                penX += captionSprite.getFrameWidth(0, 0);
                continue;
            }

            // Render character
            int fill = 4199168;
            int outline;
            // Code points from U+007F up use the system font, except U+00A9 and U+00AA, which have
            // bitmap frames.
            if (c >= '\u007f' && c != '\u00a9' && c != '\u00aa') {
                // System font with 4-layer outline style
                if (colorState == 0) {
                    outline = 5587986;  // 0x554412
                    fill = 13352562;    // 0xCBBE72
                } else if (colorState == 1) {
                    outline = 16252928; // 0xF80000 red
                } else {
                    outline = 4199168;  // 0x401300 brown
                    fill = 16576942;    // 0xFCF1AE
                }
                drawOutlinedChar(c, graphics, font, outline, fill, penX, penY);
                penX += font.charWidth(c);
                // Marks the next glyph as following a system-font character, which changes quote
                // placement.
                afterWideChar = true;
            } else {
                // Bitmap glyph from sprite sheet
                captionSprite.drawFrame(graphics, offset, 0, penX,
                        penY + glyphYOffset(offset, afterWideChar, prevGlyph), 0, 0, 0);
                penX += captionSprite.getFrameWidth(offset, 0);
                afterWideChar = false;
                prevGlyph = offset;
            }
        }
    }

    /**
     * Measure the pixel width of a text line.
     *
     * Mirrors drawLineSegment's dispatch: color tokens contribute zero width,
     * symbol codes add triple symbol width, bitmap glyphs use the sprite's
     * per-frame width, and outlined system-font characters use font metrics.
     */
    private static final int measureWidth(String text, int streamOffset, int endOffset, Font font) {
        int totalWidth = 0;
        int i = streamOffset < 0 ? 0 : streamOffset;
        int j = endOffset < 0 ? text.length() : endOffset;
        while (i < j) {
            char c = text.charAt(i);
            if (c == '{') {
                // Color token — no width contribution
            } else if (c == '}') {
                // Color token — no width contribution
            } else if (c == '~') {
                // The digit after '~' is consumed with the marker, as in drawLineSegment.
                ++i; // skip the digit
                totalWidth += captionSprite.getFrameWidth(0, 0) * 3;
            } else {
                int offset;
                if ((offset = charToGlyphIndex(c)) == -1) {
                    totalWidth += captionSprite.getFrameWidth(0, 0);
                } else if (c >= '\u007f' && c != '\u00a9' && c != '\u00aa') {
                    // System font character
                    totalWidth += font.charWidth(c);
                } else {
                    // Bitmap glyph
                    totalWidth += captionSprite.getFrameWidth(offset, 0);
                }
            }
            ++i;
        }
        return totalWidth;
    }

    /**
     * Check whether the first drawable character of the range is rendered
     * with the system font rather than a bitmap glyph.
     */
    private static final boolean startsWithWideChar(String text, int streamOffset, int endOffset) {
        int i = streamOffset < 0 ? 0 : streamOffset;
        int j = endOffset < 0 ? text.length() : endOffset;
        while (i < j) {
            char c = text.charAt(i);
            if (c != '{' && c != '}' && c != '~'
                    && charToGlyphIndex(c) != -1) {
                return c >= '\u007f' && c != '\u00a9' && c != '\u00aa';
            }
            ++i;
        }
        return false;
    }

    // ----------------------------------------------------------------
    // Line breaking
    // ----------------------------------------------------------------

    /**
     * Compute visual line breaks for the given text, wrapping by pixel width.
     * Break positions are stored in the static lineBreaks array as pairs of
     * [start, end]. Explicit ^ (newline) tokens force breaks.
     *
     * Returns the total vertical offset in pixels. For bottom-aligned flags
     * (0x20) this is (lineCount-1)*lineHeight; for vertically centered flags
     * (2) it is half of that. Otherwise returns 0.
     */
    private static final int layoutLines(String text, int maxWidth, int flags, Font font) {
        int yOffset = 0;
        int i;
        // The whole array is cleared on every call, not just the entries used last time.
        for (i = 0; i < lineBreaks.length; ++i) {
            lineBreaks[i] = 0;
        }
        lineCount = 0;
        lineHeight = 0;
        int textLen = text.length();
        int breakIndex = 0;
        int lineWidth = 0;
        // The first line always starts at index 0.
        lineBreaks[breakIndex++] = 0;
        for (i = 0; i < textLen; ++i) {
            char c = text.charAt(i);
            int glyphWidth;
            if (c == '{') {
                // Color token — skip
            } else if (c == '}') {
                // Color token — skip
            } else if (c == '^') {
                // Forced line break
                lineBreaks[breakIndex++] = i;
                lineBreaks[breakIndex++] = i + 1;
                lineWidth = 0;
            } else {
                int offset;
                if (c == '~') {
                    // Symbol code: the marker and its digit, as drawn
                    ++i;
                    glyphWidth = captionSprite.getFrameWidth(0, 0) * 3;
                } else if ((offset = charToGlyphIndex(c)) < 0) {
                    glyphWidth = captionSprite.getFrameWidth(0, 0);
                } else if (c >= '\u007f' && c != '\u00a9' && c != '\u00aa') {
                    // System font character
                    glyphWidth = font.charWidth(c);
                } else {
                    // Bitmap glyph
                    glyphWidth = captionSprite.getFrameWidth(offset, 0);
                }
                lineWidth += glyphWidth;

                // Width-based break
                if (lineWidth + font.charWidth('\u554a') > maxWidth) {
                    // End offsets are exclusive, so the character that crossed the limit stays on
                    // this line.
                    lineBreaks[breakIndex] = i + 1;
                    lineBreaks[breakIndex + 1] = i + 1;
                    breakIndex += 2;
                    lineWidth = 0;
                    continue;
                }
                continue;
            }
        }
        // Closes the last line. "AB^CD" gives breaks 0,2,3,5, which is 2 lines.
        lineBreaks[breakIndex++] = textLen;
        lineCount = breakIndex >> 1;
        lineHeight = lineSpacing + font.getHeight();
        if ((flags & 0x20) != 0) {
            // Example: 4 lines of height 14 gives 42 for bottom alignment and 21 for centered.
            yOffset = lineHeight * (lineCount - 1);
        } else if ((flags & 2) != 0) {
            yOffset = lineHeight * (lineCount - 1) >> 1;
        }
        return yOffset;
    }

    // ----------------------------------------------------------------
    // Public text display methods
    // ----------------------------------------------------------------

    /**
     * Draw word-wrapped text that scrolls vertically. Lines auto-advance
     * by 5px per frame unless key mask 65568 is held. Resets scroll when
     * the last line scrolls out of the region.
     */
    public static final void drawWrapped(
            Graphics graphics, String text, int x, int y,
            int width, int height, int flags, Font font) {
        // The stripped flags reach layoutLines as well, so it returns 0 here and vertical
        // alignment bits have no effect on scrolling text.
        int[] savedClip = setClipRegion(graphics, x, y, width, height, flags);
        flags = savedClip[4];
        y -= layoutLines(text, width, flags, font);
        // Raised to one line only after the clip was set with the original height.
        if (height < lineHeight) {
            height = lineHeight;
        }
        for (int line = 0; line < lineCount; ++line) {
            int start = lineBreaks[line << 1];
            int end = lineBreaks[(line << 1) + 1];
            // Lines start at the region bottom and move up by scrollOffset, so text enters from
            // below.
            int drawY = height + y + line * lineHeight - scrollOffset;
            drawLineSegment(graphics, text, x, drawY, flags, font, start, end);
        }
        graphics.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
        // Scrolling pauses while mask 65568 is held.
        if (!KeyState.wasHeld(65568)) {
            scrollOffset += 5;
        }
        // Wraps once the last line has left the top. For example, 5 lines of 14px in a 60px region
        // wraps at 130, after 26 frames.
        if (scrollOffset >= lineHeight * lineCount + height) {
            scrollOffset = 0;
        }
    }

    /**
     * Set a clip region based on alignment flags and return the previous
     * clip coordinates for later restoration. The last entry holds the
     * flags with the vertical alignment bits removed.
     */
    private static final int[] setClipRegion(
            Graphics graphics, int x, int y, int width, int height, int flags) {
        // The flags are masked with 0xdf and then 0xfd, which also drops every bit above 0xFF.
        int[] state = new int[5];
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();

        // Strip the bottom-alignment bit
        flags &= 0xdf;
        // Strip the vertical-center bit
        flags &= 0xfd;

        // Horizontal alignment offset
        if ((flags & 8) != 0) {
            // With flag 8, x is the right edge of the region.
            x -= width;
        } else if ((flags & 1) != 0) {
            x -= width / 2;
        }

        // setClip replaces the current clip rather than intersecting it. The old values are
        // returned so the caller can restore them.
        graphics.setClip(x, y, width, height);
        state[0] = clipX;
        state[1] = clipY;
        state[2] = clipWidth;
        state[3] = clipHeight;
        state[4] = flags;
        return state;
    }

    /**
     * Draw word-wrapped text as discrete pages. Each page shows as many
     * lines as fit in the given region. Pressing key mask 327712 advances
     * to the next page, or from the last page back to the first.
     */
    public static final void drawPage(
            Graphics graphics, String text, int x, int y,
            int width, int height, int flags, Font font) {
        // The vertical offset covers all lines of the text, not just one page.
        y -= layoutLines(text, width, flags, font);
        if (height < lineHeight) {
            height = lineHeight;
        }
        // Floors: 50px at 14px per line fits 3 lines. height is at least lineHeight, so this is at
        // least 1.
        int linesThisPage = pixelsToLines(height);
        int pages = countPages(linesThisPage);
        int linesOnPage = 0;
        // pageIndex persists across calls and across texts. Only resetScroll, or paging on from
        // the last page, returns it to 0.
        if (pageIndex >= pages - 1) {
            // Last page holds the remainder: 7 lines at 3 per page leaves 1 on page 2.
            linesOnPage = lineCount - pageIndex * linesThisPage;
        } else {
            linesOnPage = linesThisPage;
        }
        // Draw lines on current page
        for (int line = pageIndex * linesThisPage;
                line < pageIndex * linesThisPage + linesOnPage; ++line) {
            int start = lineBreaks[line << 1];
            int end = lineBreaks[(line << 1) + 1];
            // Lines are placed from the top of the page, not from the first line of the text.
            int drawY = y + (line - pageIndex * linesThisPage) * lineHeight;
            drawLineSegment(graphics, text, x, drawY, flags, font, start, end);
        }
        if (pageIndex >= pages - 1) {
            // Last page - loop back to first page
            if (KeyState.isHeld(327712)) {
                pageIndex = 0;
            }
        } else {
            if (KeyState.isHeld(327712)) {
                ++pageIndex;
            }
        }
    }

    /**
     * Draw a single line of text without word wrapping.
     */
    public static void drawText(Graphics graphics, String text, int x, int y, int flags) {
        // Uses smallFont with no wrapping, so '^' does not break the line here.
        drawLineSegment(graphics, text, x, y, flags, smallFont, 0, text.length());
    }

    // ----------------------------------------------------------------
    // Character metric helpers
    // ----------------------------------------------------------------

    /** Glyph order of the caption sprite sheet: the index of a character
     *  in this string is its frame index in the sheet.
     */
    private static final String GLYPH_INDEX =
            " !\"#$%&'*+,_./0123456789:;<=>?@" +
            "ABCDEFGHIJKLMNOPQRSTUVWXYZ()-\u00a9\u00aa";

    /**
     * Resolve a character to its index in GLYPH_INDEX. Letters of either
     * case map to the uppercase glyphs, and characters drawn with the
     * system font map to 0. If not found, the lookup is retried with the
     * character shifted down by 32; -1 means no glyph.
     */
    private static final int charToGlyphIndex(char c) {
        int index;
        if (c >= 'A' && c <= 'Z') {
            // Shortcuts must match GLYPH_INDEX: 'A' is at 31 and '0' at 14, so 'C' maps to 33.
            index = c - 'A' + 31;
        } else if (c >= 'a' && c <= 'z') {
            index = c - 'a' + 31;
        } else if (c >= '0' && c <= '9') {
            index = c - '0' + 14;
        } else if (c >= '\u007f' && c != '\u00a9' && c != '\u00aa') {
            // System font char — no sprite index
            index = 0;
        } else {
            index = GLYPH_INDEX.indexOf(c);
        }
        if (index == -1) {
            // Example: '^' (0x5E) is not in the table and retries as '>' (0x3E), which is index
            // 28.
            index = GLYPH_INDEX.indexOf(c - 32);
        }
        return index;
    }

    /**
     * Vertical Y offset for positioning bitmap glyphs. Commas, periods and
     * underscores sit low, quotes sit high; all other characters are centered.
     */
    private static final int glyphYOffset(int glyphIndex, boolean afterWideChar, int prevIndex) {
        // Offsets use smallFont's height even when another font is passed to the draw call.
        int fontHeight = smallFont.getHeight();
        char idx = GLYPH_INDEX.charAt(glyphIndex);
        switch (idx) {
            case '"':
            case '\'':
                // After a system-font character, a quote drops by its own frame height. Otherwise
                // it is centered against the previous glyph, which is the space frame when there
                // is none.
                if (afterWideChar) {
                    return captionSprite.getFrameHeight(glyphIndex, 0);
                }
                return (fontHeight - captionSprite.getFrameHeight(prevIndex, 0)) / 2;
            case ',':
            case '.':
            case '_':
                // Example: font height 14 and frame height 3 gives 14 - 6 - 2 = 6.
                return fontHeight - captionSprite.getFrameHeight(glyphIndex, 0) * 2 - 2;
            default:
                // Example: font height 14 and frame height 10 gives 2.
                return (fontHeight - captionSprite.getFrameHeight(glyphIndex, 0)) / 2;
        }
    }

    // ----------------------------------------------------------------
    // System font character rendering
    // ----------------------------------------------------------------

    /**
     * Draw a single character using a 4-layer outline technique.
     * Draws the outline color at (x-1,y), (x,y-1), (x+1,y), (x,y+1)
     * then the fill color at (x,y).
     */
    private static final void drawOutlinedChar(
            char c, Graphics g, Font font, int outline, int fill, int x, int y) {
        // Leaves the font and the fill color set on g afterwards.
        g.setFont(font);
        g.setColor(outline);
        // Anchor 20 is Graphics.TOP | Graphics.LEFT.
        g.drawChar(c, x - 1, y, 20);
        g.drawChar(c, x, y - 1, 20);
        g.drawChar(c, x + 1, y, 20);
        g.drawChar(c, x, y + 1, 20);
        g.setColor(fill);
        g.drawChar(c, x, y, 20);
    }
}
