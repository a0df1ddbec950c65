public class FrameTimer extends Platform {

	/**
	 * Deadline of the next period on the System.nanoTime clock.
	 */
	long startNanos;

	FrameTimer() {
		try {
			this.startNanos = -1864852068407820061L * System.nanoTime();
		} catch (RuntimeException e) {
			throw client.wrapException(e, "cy.<init>(" + ')');
		}
	}

	/**
	 * Puts the deadline at the current time, so the next pacing call sleeps only its minimum and
	 * then counts at least one period.
	 */
	@Override
	void reset() {
		this.startNanos = -1864852068407820061L * System.nanoTime();
	}

	@Override
	void setState(int check) {
		try {
			this.startNanos = -1864852068407820061L * System.nanoTime();
		} catch (RuntimeException e) {
			throw client.wrapException(e, "cy.i(" + ')');
		}
	}

	@Override
	int computeRate(int period, int minSleepMillis, int check) {
		try {
			long minSleepNanos = (long) minSleepMillis * 1000000L;
			long remaining = this.startNanos * 2450206182773425355L - System.nanoTime();
			// Sleeps at least minSleepMillis even when the deadline has passed; 3 ms behind with a
			// 1 ms minimum still sleeps 1 ms.
			if (remaining < minSleepNanos) {
				if (check <= 1937649409) {
					throw new IllegalStateException();
				}

				remaining = minSleepNanos;
			}

			// Division to milliseconds drops any remainder under 1 ms, so that part is not slept.
			ThreadUtil.sleep(remaining / 1000000L);
			long now = System.nanoTime();

			// Count the periods that have elapsed, at most 10
			int ticks = 0;
			while (ticks < 10) {
				if (check <= 1937649409) {
					throw new IllegalStateException();
				}

				// The first period is always counted, and later ones only while the deadline is
				// still behind the clock. For example, if the clock is 2.5 periods past the
				// deadline, three periods are counted and the deadline ends half a period ahead.
				if (ticks >= 1) {
					if (this.startNanos * 2450206182773425355L >= now) {
						break;
					}

					if (check <= 1937649409) {
						throw new IllegalStateException();
					}
				}

				++ticks;
				this.startNanos += period * 3076979773350067904L;
			}

			// After ten counts the deadline may still trail the clock; it is pulled to now so the
			// next call does not start already behind.
			if (2450206182773425355L * this.startNanos < now) {
				this.startNanos = -1864852068407820061L * now;
			}

			return ticks;
		} catch (RuntimeException e) {
			throw client.wrapException(e, "cy.p(" + ')');
		}
	}

	@Override
	int elapsedTicks(int period, int minSleepMillis) {
		long minSleepNanos = minSleepMillis * 1000000L;
		long remaining = 2450206182773425355L * this.startNanos - System.nanoTime();
		if (remaining < minSleepNanos) {
			remaining = minSleepNanos;
		}

		ThreadUtil.sleep(remaining / 1000000L);
		long now = System.nanoTime();
		int ticks = 0;
		while (ticks < 10 && (ticks < 1 || this.startNanos * 2450206182773425355L < now)) {
			ticks++;
			this.startNanos += 3076979773350067904L * period;
		}

		if (2450206182773425355L * this.startNanos < now) {
			this.startNanos = now * -1864852068407820061L;
		}

		return ticks;
	}

	@Override
	int scaleValue(int period, int minSleepMillis) {
		long minSleepNanos = minSleepMillis * 1000000L;
		long remaining = 2450206182773425355L * this.startNanos - System.nanoTime();
		if (remaining < minSleepNanos) {
			remaining = minSleepNanos;
		}

		ThreadUtil.sleep(remaining / 1000000L);
		long now = System.nanoTime();
		int ticks = 0;
		while (ticks < 10 && (ticks < 1 || this.startNanos * 2450206182773425355L < now)) {
			ticks++;
			this.startNanos += 3076979773350067904L * period;
		}

		if (2450206182773425355L * this.startNanos < now) {
			this.startNanos = now * -1864852068407820061L;
		}

		return ticks;
	}

	@Override
	int clampValue(int period, int minSleepMillis) {
		long minSleepNanos = minSleepMillis * 1000000L;
		long remaining = 2450206182773425355L * this.startNanos - System.nanoTime();
		if (remaining < minSleepNanos) {
			remaining = minSleepNanos;
		}

		ThreadUtil.sleep(remaining / 1000000L);
		long now = System.nanoTime();
		int ticks = 0;
		while (ticks < 10 && (ticks < 1 || this.startNanos * 2450206182773425355L < now)) {
			ticks++;
			this.startNanos += 3076979773350067904L * period;
		}

		if (2450206182773425355L * this.startNanos < now) {
			this.startNanos = now * -1864852068407820061L;
		}

		return ticks;
	}

	@Override
	void start() {
		this.startNanos = System.nanoTime() * -1864852068407820061L;
	}

}
