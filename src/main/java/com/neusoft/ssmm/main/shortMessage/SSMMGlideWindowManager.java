package com.neusoft.ssmm.main.shortMessage;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 滑动窗口管理器: the window itself is GlideWindow_q; this counts down each submit taken out of it
 * for a retry.
 */
public class SSMMGlideWindowManager {

	private static final AtomicInteger count = new AtomicInteger(0);

	public void decreaseCount() {
		count.decrementAndGet();
	}
}
