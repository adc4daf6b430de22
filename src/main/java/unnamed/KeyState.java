/*
 * Tracks key input as bit flags. press and release accumulate events between frames, and endFrame
 * latches them into the per-frame sets that isHeld, isTapped, isReleased and checkCombo read.
 * keyToFlag turns key codes into bits through ResourceLoader lookups, and an unmatched code gives
 * 0. endFrame must run once per frame for streak and tap timing to advance.
 */
package unnamed;

public final class KeyState {
	
	// 连招按键序列
	private final static int[] comboKeys = {0x0008, 0x0002, 0x0080, 0x0200, 0x0008, 0x0002, 0x0080, 0x0008, 0x0020};
	
	/**
	 * Counts endFrame calls with keys held since a held key was last released; a release sets it
	 * back to 0.
	 */
	public static int streak;
	
	// 按键状态 对应着按键事件产生情况下的键状态
	private static int pendingFlags;
	private static int pressedFlags;
	/**
	 * Holds the held set as of the last endFrame plus any presses since. Unlike pressedFlags,
	 * release never clears it, so the two differ after a release.
	 */
	private static int currentFlags;

	// 扫描按键状态
	private static int releasedFlags;
	private static int frameFlags;
	private static int frameReleased;

    public static final int HEIGHT_BALLS_QUARTER = ScreenSoftKeys.screenHeight/4;//高度的1/4

    public static final int WIDTH_BALLS_HALF = ScreenSoftKeys.screenWidth/2;//宽度的一半

	// 连招进度
    private static int comboIndex = 0;
	
	// 连击时间计时器
	private static int lastActiveFlags;
	private static int framesSinceActive;
	
	public final static void press(int keyCode) {
		pendingFlags |= keyToFlag(keyCode); // 记录按键索引
		// When GameFlow.canContinue() is false the press still reaches this frame's presses, but
		// not the held sets.
		if (!GameFlow.canContinue())
			return;

		currentFlags |= pendingFlags; // 按下状态
		pressedFlags |= pendingFlags; // 按下相应索引
	}
	public final static void release(int keyCode) {
		releasedFlags |= keyToFlag(keyCode); // 释放索引
		pressedFlags &= ~releasedFlags; // 按下的索引清空释放
	}
	public final static boolean hasFrameInput() {
		return frameFlags != 0;
	}
	public final static boolean isTapped(int key) {
		// The press set must equal the last nonempty one. A set latched at one endFrame counts if
		// it is latched again within the next four calls, but not on the fifth.
		return ((frameFlags & key) != 0 && frameFlags == lastActiveFlags && framesSinceActive < 5);
	}
	public final static boolean isReleased(int key) {
		return (frameReleased & key) != 0;
	}
	public final static boolean isHeld(int key) {
		return (frameFlags & key) != 0;
	}
	public final static boolean wasHeld(int key) {
		return (currentFlags & key) != 0;
	}
	// 对应连招
    public final static boolean checkCombo() {
        // Advances one step per call while the next combo key is in this frame's presses; any
        // other nonempty frame restarts the combo at 0.
        if (isHeld(comboKeys[comboIndex])) {
            // 执行了对应按键操作
            ++comboIndex;
            
            if (comboIndex == comboKeys.length) {
                comboIndex = 0;
                // After this the finishing press no longer reads as held this frame. streak, tap
                // timing and combo progress are not cleared by reset.
                reset();
                return true;
            }
            
        } else if (hasFrameInput()) {
        	// 按键不正确
            comboIndex = 0;
        }

        return false;
    }
	public final static void endFrame() {
		if (frameFlags != 0) { // 有扫描结果代表有操作事件
			// Saved before frameFlags is overwritten, so it holds the previous nonempty frame's
			// set.
			lastActiveFlags = frameFlags;
			framesSinceActive = 0;
		}

		++framesSinceActive; 

		// Only a release makes these two differ, so streak restarts here.
		if (currentFlags != pressedFlags)
			streak = -1;
		
		if (currentFlags != 0)
			++streak;
		
		// Latches the accumulated events and then clears the accumulators for the next frame.
		currentFlags = pressedFlags;
		frameFlags = pendingFlags; // 扫描结果
		frameReleased = releasedFlags;

		pendingFlags = 0;
		releasedFlags = 0;
	}
	public final static void reset() {
		pressedFlags = 0;
		currentFlags = 0;
		frameFlags = 0;
		frameReleased = 0;
		pendingFlags = 0;
		releasedFlags = 0;
	}

	// 将键值映射为按键索引标志
	private final static int keyToFlag(int keyCode) {
		// The first match wins. Lookups 17 and 18 swap between 0x40000 and 0x20000 when
		// getActiveFlag() is 1, and lookups 10 and 11 map to 0x0800 and 0x0400.
		return keyCode == ResourceLoader
				.lookupInt(ScreenSoftKeys.getActiveFlag() == 1 ? 18
						: 17) ? 0x40000
				: keyCode == ResourceLoader
						.lookupInt(ScreenSoftKeys.getActiveFlag() == 1 ? 17
								: 18) ? 0x20000
						: keyCode == ResourceLoader.lookupInt(12) ? 0x4000
								: keyCode == ResourceLoader
										.lookupInt(13) ? 0x8000
										: keyCode == ResourceLoader
												.lookupInt(16) ? 0x10000
												: keyCode == ResourceLoader
														.lookupInt(14) ? 0x1000
														: keyCode == ResourceLoader
																.lookupInt(15) ? 0x2000
																: keyCode == ResourceLoader
																		.lookupInt(0) ? 0x0001
																		: keyCode == ResourceLoader
																				.lookupInt(1) ? 0x0002
																				: keyCode == ResourceLoader
																						.lookupInt(2) ? 0x0004
																						: keyCode == ResourceLoader
																								.lookupInt(3) ? 0x0008
																								: keyCode == ResourceLoader
																										.lookupInt(4) ? 0x0010
																										: keyCode == ResourceLoader
																												.lookupInt(5) ? 0x0020
																												: keyCode == ResourceLoader
																														.lookupInt(6) ? 0x0040
																														: keyCode == ResourceLoader
																																.lookupInt(7) ? 0x0080
																																: keyCode == ResourceLoader
																																		.lookupInt(8) ? 0x0100
																																		: keyCode == ResourceLoader
																																				.lookupInt(9) ? 0x0200
																																				: keyCode == ResourceLoader
																																						.lookupInt(10) ? 0x0800
																																						: keyCode == ResourceLoader
																																								.lookupInt(11) ? 0x0400
																																								: 0;
	}
}
