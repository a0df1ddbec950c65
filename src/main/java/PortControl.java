/*
 * Drives one port through a CellRenderer: every operation forwards portIndex, and sometimes a
 * value or the samples field, to driver together with a fixed constant chosen per operation. The
 * value setters (setRate, seek, adjustLevel, setPan) reject values above 32768 before calling
 * driver. driver is static, so all instances share the renderer fetched by the latest constructor.
 */
import java.awt.Component;

public class PortControl extends SoundMixer {

	static CellRenderer driver;

	int portIndex;

	@Override
	void setRate(int rate) throws Exception {
		// Only the upper bound is checked, so zero and negative values pass through to driver.
		if (rate > 32768) {
			throw new IllegalArgumentException();
		} else {
			driver.drawCell(portIndex, rate, 763745620);
		}
	}

	/**
	 * flushPending, prepare, flushBuffer, reset and stepTiming all make this same setSize call.
	 */
	@Override
	void flushPending() {
		driver.setSize(portIndex, 477431045);
	}

	PortControl(RequestWorker requestWorker, int i) {
		super();
		// Overwrites the static driver for every existing PortControl, not just this one.
		driver = requestWorker.getCacheStore(-2031345806);
		portIndex = i;
	}

	@Override
	void seek(int i) throws Exception {
		if (i > 32768) {
			throw new IllegalArgumentException();
		} else {
			driver.drawCell(portIndex, i, -898159642);
		}
	}

	/**
	 * getPosition, getWritePosition, getWritePosition2 and getPlayPosition all make the same
	 * clampIndex call.
	 */
	@Override
	int getPosition() {
		return driver.clampIndex(portIndex, 1073225857);
	}

	@Override
	int getWritePosition() {
		return driver.clampIndex(portIndex, 1073225857);
	}

	/**
	 * Hands the inherited samples field to fillRow. onStart, onStop and onPause do the same with
	 * other byte constants.
	 */
	@Override
	void advance() {
		driver.fillRow(portIndex, samples, (byte) 47);
	}

	@Override
	void clearPending() {
		driver.setColor(portIndex, 1965673102);
	}

	@Override
	void prepare() {
		driver.setSize(portIndex, 477431045);
	}

	/**
	 * attach, detachComponent and attachComponent pass the static FileStream.sampleRate scaled by
	 * a constant and BitFields.stereo rather than portIndex.
	 */
	@Override
	void attach(Component component) throws Exception {
		driver.paintItem(component, FileStream.sampleRate * -2052362179, BitFields.stereo, -1609984457);
	}

	@Override
	int getWritePosition2() {
		return driver.clampIndex(portIndex, 1073225857);
	}

	@Override
	void detachComponent(Component component) throws Exception {
		driver.paintItem(component, FileStream.sampleRate * -2052362179, BitFields.stereo, -1223830179);
	}

	@Override
	void attachComponent(Component component) throws Exception {
		driver.paintItem(component, FileStream.sampleRate * -2052362179, BitFields.stereo, -752089194);
	}

	@Override
	void adjustLevel(int i) throws Exception {
		if (i > 32768) {
			throw new IllegalArgumentException();
		} else {
			driver.drawCell(portIndex, i, -2078059);
		}
	}

	@Override
	void onSkip() {
		driver.setColor(portIndex, 1765180017);
	}

	@Override
	void onClose() {
		driver.setColor(portIndex, 2065694419);
	}

	@Override
	void setPan(int i) throws Exception {
		if (i > 32768) {
			throw new IllegalArgumentException();
		} else {
			driver.drawCell(portIndex, i, 252956034);
		}
	}

	@Override
	void onStart() {
		driver.fillRow(portIndex, samples, (byte) 82);
	}

	@Override
	void onResume() {
		driver.setColor(portIndex, 2123427975);
	}

	@Override
	int getPlayPosition() {
		return driver.clampIndex(portIndex, 1073225857);
	}

	@Override
	void onStop() {
		driver.fillRow(portIndex, samples, (byte) 2);
	}

	@Override
	void onPause() {
		driver.fillRow(portIndex, samples, (byte) 119);
	}

	@Override
	void flushBuffer() {
		driver.setSize(portIndex, 477431045);
	}

	@Override
	void reset() {
		driver.setSize(portIndex, 477431045);
	}

	@Override
	void stepTiming() {
		driver.setSize(portIndex, 477431045);
	}
}
