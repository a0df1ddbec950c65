/** Details of the local machine and Java runtime (OS, architecture,
 *  vendor, Java version, memory, processors), written to a buffer as
 *  a block of fixed-size fields followed by strings. Integer fields
 *  are stored multiplied by a constant and decoded where they are read. */
public class SystemInfo extends LinkedNode {
	/**
	 * Leading byte of every record; writeFieldsPlain and writeFieldsAlt write the literal 6 in its
	 * place.
	 */
	static final int CODE_I = 6;

	/**
	 * Kept multiplied by a constant like the other int fields below; code reads it as osType *
	 * 2102200625, and only the read values 1 and 2 have version tables in the constructor.
	 */
	int osType;
	boolean is64Bit;
	int processorCount;
	int osVersionCode;
	int vendorCode;
	int majorVersion;
	int minorVersion;
	int patchVersion;
	boolean flagged;
	int maxMemoryMb;
	int slot;
	int counter;
	String clientName;
	String clientVersion;
	String locale;
	String region;
	public static final int LENGTH_HINT = 156;
	int displayWidth;
	int displayHeight;
	String deviceId;
	String deviceModel;
	int screenDepth;
	int timezone;
	/**
	 * Always three entries from the constructor, written as raw ints with no scaling, 12 bytes in
	 * all.
	 */
	int[] extraValues;
	int trailer;
	public static final int LENGTH_DH = 134;
	static final int CODE_NONE = 0;
	static final int CODE_Q = 4;
	static final int FLAG_Z = 16384;
	static final int CODE_F = 5;
	static final int CODE_E = 22;
	static final int CODE_S = 23;
	static final int KIND_A = 1;
	static final int KIND_B = 2;
	static final int KIND_C = 3;
	static final int KIND_D = 1;
	static final int KIND_E = 3;

	/** Fills in the machine details when detect is set; missing strings become empty. */
	public SystemInfo(boolean detect) {
		try {
		// Allocated before the detect check, so a record built with detect false still writes
		// three zero ints, and its other numbers stay 0.
		this.extraValues = new int[3];
		if (detect) {
			if (Platform.osName.startsWith("win")) {
				this.osType = 323203025;
			} else if (Platform.osName.startsWith("mac")) {
				this.osType = 646406050;
			} else if (Platform.osName.startsWith("linux")) {
				this.osType = 969609075;
			} else {
				this.osType = 1292812100;
			}

			String arch;
			try {
				// A missing property gives null, and toLowerCase on it then throws; that, like a
				// SecurityException from getProperty, is caught and the empty string used.
				arch = System.getProperty("os.arch").toLowerCase();
			} catch (Exception e) {
				arch = "";
			}

			String osVersion;
			try {
				osVersion = System.getProperty("os.version").toLowerCase();
			} catch (Exception e) {
				osVersion = "";
			}

			// These defaults stay if reading fails; because both reads share one try, a failure on
			// java.version keeps the vendor already read.
			String vendor = "Unknown";
			String javaVersion = "1.1";
			try {
				vendor = System.getProperty("java.vendor");
				javaVersion = System.getProperty("java.version");
			} catch (Exception e) {
			}

			// Only the amd64 and x86_64 prefixes count as 64-bit; any other architecture, or an
			// empty one, gives false.
			this.is64Bit = arch.startsWith("amd64") || arch.startsWith("x86_64");

			// Checks run in order and match anywhere in the string, so the first listed version
			// found wins, and if none matches osVersionCode stays 0. For 5.1.2600 the 5.1 case is
			// taken.
			if (1 == this.osType * 2102200625) {
				if (osVersion.indexOf("4.0") != -1) {
					this.osVersionCode = -1977061237;
				} else if (osVersion.indexOf("4.1") != -1) {
					this.osVersionCode = 340844822;
				} else if (osVersion.indexOf("4.9") != -1) {
					this.osVersionCode = -1636216415;
				} else if (osVersion.indexOf("5.0") != -1) {
					this.osVersionCode = 681689644;
				} else if (osVersion.indexOf("5.1") != -1) {
					this.osVersionCode = -1295371593;
				} else if (osVersion.indexOf("5.2") != -1) {
					this.osVersionCode = 1363379288;
				} else if (osVersion.indexOf("6.0") != -1) {
					this.osVersionCode = 1022534466;
				} else if (osVersion.indexOf("6.1") != -1) {
					this.osVersionCode = -954526771;
				} else if (osVersion.indexOf("6.2") != -1) {
					this.osVersionCode = -613681949;
				}
			} else if (2 == this.osType * 2102200625) {
				if (osVersion.indexOf("10.4") != -1) {
					this.osVersionCode = -886519076;
				} else if (osVersion.indexOf("10.5") != -1) {
					this.osVersionCode = 1431386983;
				} else if (osVersion.indexOf("10.6") != -1) {
					this.osVersionCode = -545674254;
				} else if (osVersion.indexOf("10.7") != -1) {
					this.osVersionCode = 1772231805;
				}
			}

			// The vendor is matched case-insensitively by substring; anything naming none of the
			// three gets the last code.
			if (vendor.toLowerCase().indexOf("sun") != -1) {
				this.vendorCode = 1827649873;
			} else if (vendor.toLowerCase().indexOf("microsoft") != -1) {
				this.vendorCode = -639667550;
			} else if (vendor.toLowerCase().indexOf("apple") != -1) {
				this.vendorCode = 1187982323;
			} else {
				this.vendorCode = -1279335100;
			}

			// digits after the leading "1." of the version string
			int pos = 2;
			// Worked through 1.6.0_45: the major loop starts at index 2 and gives 6; minor starts
			// after the '.' at index 3 and gives 0; patch starts after the '_' at index 5 and
			// gives 45. A string like 11.0.2 has '.' at index 2, so major comes out 0.
			int major = 0;
			try {
				for (; pos < javaVersion.length(); pos++) {
					char ch = javaVersion.charAt(pos);
					if (ch < '0' || ch > '9') {
						break;
					}
					major = ch - 48 + major * 10;
				}
			} catch (Exception e) {
			}
			this.majorVersion = major * 921557401;

			// digits after the next '.'
			int minorPos = javaVersion.indexOf('.', 2) + 1;
			// When no '.' follows index 2, indexOf gives -1 and parsing starts at index 0; for the
			// default 1.1 that yields minor 1.
			int minor = 0;
			try {
				for (; minorPos < javaVersion.length(); minorPos++) {
					char ch = javaVersion.charAt(minorPos);
					if (ch < '0' || ch > '9') {
						break;
					}
					minor = 10 * minor + (ch - 48);
				}
			} catch (Exception e) {
			}
			this.minorVersion = -1795705773 * minor;

			// digits after the '_'
			int patchPos = javaVersion.indexOf('_', 4) + 1;
			// Likewise, with no '_' from index 4 on, patch is read from the start: both 1.1 and
			// 1.6.0 give patch 1.
			int patch = 0;
			try {
				for (; patchPos < javaVersion.length(); patchPos++) {
					char ch = javaVersion.charAt(patchPos);
					if (ch < '0' || ch > '9') {
						break;
					}
					patch = 10 * patch + (ch - 48);
				}
			} catch (Exception e) {
			}
			this.patchVersion = patch * -275719153;

			this.flagged = false;
			// Whole mebibytes of the heap limit plus one: a 268435456-byte limit gives 256 + 1 =
			// 257 before scaling.
			this.maxMemoryMb = ((int) (Runtime.getRuntime().maxMemory() / 1048576L) + 1) * 322618757;
			// The decoded major must exceed 3, so 1.3 and older report 0;
			// Runtime.availableProcessors needs Java 1.4 or later.
			if (this.majorVersion * 1764911785 > 3) {
				this.processorCount = Runtime.getRuntime().availableProcessors() * 1175832647;
			} else {
				this.processorCount = 0;
			}
			this.slot = 0;
		}

		// None of the six strings is assigned before this point, so each becomes empty in both
		// paths; the writers and size counts call length() and writeString on them.
		if (this.clientName == null) {
			this.clientName = "";
		}
		if (this.clientVersion == null) {
			this.clientVersion = "";
		}
		if (this.locale == null) {
			this.locale = "";
		}
		if (this.region == null) {
			this.region = "";
		}
		if (this.deviceId == null) {
			this.deviceId = "";
		}
		if (this.deviceModel == null) {
			this.deviceModel = "";
		}
		// Called with a marker other than 1962728605, so all four length limits are applied.
		this.trimStrings(1652890900);
		} catch (RuntimeException e) {
			throw client.wrapException(e, "eh.<init>(" + ')');
		}
	}

	/** Truncates the strings to 40, 40, 10 and 10 characters. */
	void trimStrings(int marker) {
		// A marker of 1962728605 makes an over-long clientName, clientVersion or region throw
		// instead of being cut, and makes an over-long locale return early, leaving region uncut.
		// deviceId and deviceModel are never limited.
		try {
		if (this.clientName.length() > 40) {
			if (marker == 1962728605) {
				throw new IllegalStateException();
			}
			this.clientName = this.clientName.substring(0, 40);
		}

		if (this.clientVersion.length() > 40) {
			if (marker == 1962728605) {
				throw new IllegalStateException();
			}
			this.clientVersion = this.clientVersion.substring(0, 40);
		}

		if (this.locale.length() > 10) {
			if (marker == 1962728605) {
				return;
			}
			this.locale = this.locale.substring(0, 10);
		}

		if (this.region.length() > 10) {
			if (marker == 1962728605) {
				throw new IllegalStateException();
			}
			this.region = this.region.substring(0, 10);
		}

		} catch (RuntimeException e) {
			throw client.wrapException(e, "eh.i(" + ')');
		}
	}

	/**
	 * Same 40, 40, 10, 10 limits as trimStrings, without the marker or exception wrapping;
	 * deviceId and deviceModel keep any length.
	 */
	void capStrings() {
		if (this.clientName.length() > 40) {
			this.clientName = this.clientName.substring(0, 40);
		}

		if (this.clientVersion.length() > 40) {
			this.clientVersion = this.clientVersion.substring(0, 40);
		}

		if (this.locale.length() > 10) {
			this.locale = this.locale.substring(0, 10);
		}

		if (this.region.length() > 10) {
			this.region = this.region.substring(0, 10);
		}

	}

	/**
	 * Field order must match encodedSize: nine bytes, a short, a byte, a medium, a short, four
	 * strings, a byte, a short, two strings, two bytes, three ints and the trailer int. That makes
	 * 38 fixed bytes if a short, medium and int take 2, 3 and 4. Each stored int is multiplied by
	 * a second constant as it is written; extraValues go out unchanged.
	 */
	public void writeFields(Buffer b) {
		b.writeByte(CODE_I, -144013435);
		b.writeByte(this.osType * 2102200625, -144013435);
		b.writeByte(this.is64Bit ? 1 : 0, -144013435);
		b.writeByte(this.osVersionCode * -1921485021, -144013435);
		b.writeByte(this.vendorCode * 952840113, -144013435);
		b.writeByte(this.majorVersion * 1764911785, -144013435);
		b.writeByte(this.minorVersion * 442281947, -144013435);
		b.writeByte(this.patchVersion * -2019650833, -144013435);
		b.writeByte(this.flagged ? 1 : 0, -144013435);
		b.writeShort(this.maxMemoryMb * 351562573, (byte) 34);
		b.writeByte(this.processorCount * -660905609, -144013435);
		b.writeMedium(this.slot * 2101329085, (byte) 100);
		b.writeShort(this.counter * 1412650775, (byte) 80);
		b.writeString(this.clientName, -219882842);
		b.writeString(this.clientVersion, -242452910);
		b.writeString(this.locale, -1502449037);
		b.writeString(this.region, -857084455);
		b.writeByte(this.displayWidth * 1463416761, -144013435);
		b.writeShort(this.displayHeight * 63422413, (byte) -3);
		b.writeString(this.deviceId, 503604926);
		b.writeString(this.deviceModel, -1411107824);
		b.writeByte(this.screenDepth * -752103283, -144013435);
		b.writeByte(this.timezone * 2100870801, -144013435);

		for (int i = 0; i < this.extraValues.length; ++i) {
			b.writeInt(this.extraValues[i], (byte) 111);
		}

		b.writeInt(this.trailer * -900678571, (byte) 4);
	}

	/**
	 * Same limits as capStrings.
	 */
	void clampStrings() {
		if (this.clientName.length() > 40) {
			this.clientName = this.clientName.substring(0, 40);
		}

		if (this.clientVersion.length() > 40) {
			this.clientVersion = this.clientVersion.substring(0, 40);
		}

		if (this.locale.length() > 10) {
			this.locale = this.locale.substring(0, 10);
		}

		if (this.region.length() > 10) {
			this.region = this.region.substring(0, 10);
		}

	}

	/**
	 * Same limits as capStrings.
	 */
	void clipStrings() {
		if (this.clientName.length() > 40) {
			this.clientName = this.clientName.substring(0, 40);
		}

		if (this.clientVersion.length() > 40) {
			this.clientVersion = this.clientVersion.substring(0, 40);
		}

		if (this.locale.length() > 10) {
			this.locale = this.locale.substring(0, 10);
		}

		if (this.region.length() > 10) {
			this.region = this.region.substring(0, 10);
		}

	}

	/**
	 * The full record is written only when dummy is 2. Otherwise a 64-bit record stops after two
	 * bytes, a flagged one throws, and any other throws at the first extraValues entry, since that
	 * array always has three; thrown exceptions go through client.wrapException.
	 */
	public void writeFieldsChecked(Buffer b, byte dummy) {
		try {
		b.writeByte(CODE_I, -144013435);
		b.writeByte(this.osType * 2102200625, -144013435);
		if (this.is64Bit && dummy != 2) {
			return;
		}
		b.writeByte(this.is64Bit ? 1 : 0, -144013435);
		b.writeByte(this.osVersionCode * -1921485021, -144013435);
		b.writeByte(this.vendorCode * 952840113, -144013435);
		b.writeByte(this.majorVersion * 1764911785, -144013435);
		b.writeByte(this.minorVersion * 442281947, -144013435);
		b.writeByte(this.patchVersion * -2019650833, -144013435);
		if (this.flagged && dummy != 2) {
			throw new IllegalStateException();
		}
		b.writeByte(this.flagged ? 1 : 0, -144013435);
		b.writeShort(this.maxMemoryMb * 351562573, (byte) -51);
		b.writeByte(this.processorCount * -660905609, -144013435);
		b.writeMedium(this.slot * 2101329085, (byte) 31);
		b.writeShort(this.counter * 1412650775, (byte) -49);
		b.writeString(this.clientName, -405496110);
		b.writeString(this.clientVersion, -1784155414);
		b.writeString(this.locale, -1480496022);
		b.writeString(this.region, -1579746684);
		b.writeByte(this.displayWidth * 1463416761, -144013435);
		b.writeShort(this.displayHeight * 63422413, (byte) -65);
		b.writeString(this.deviceId, -51564234);
		b.writeString(this.deviceModel, -814017778);
		b.writeByte(this.screenDepth * -752103283, -144013435);
		b.writeByte(this.timezone * 2100870801, -144013435);

		for (int i = 0; i < this.extraValues.length; ++i) {
			if (dummy != 2) {
				throw new IllegalStateException();
			}
			b.writeInt(this.extraValues[i], (byte) -104);
		}

		b.writeInt(this.trailer * -900678571, (byte) 47);
		} catch (RuntimeException e) {
			throw client.wrapException(e, "eh.p(" + ')');
		}
	}

	/**
	 * Same limits as capStrings.
	 */
	void limitStrings() {
		if (this.clientName.length() > 40) {
			this.clientName = this.clientName.substring(0, 40);
		}

		if (this.clientVersion.length() > 40) {
			this.clientVersion = this.clientVersion.substring(0, 40);
		}

		if (this.locale.length() > 10) {
			this.locale = this.locale.substring(0, 10);
		}

		if (this.region.length() > 10) {
			this.region = this.region.substring(0, 10);
		}

	}

	/** Number of bytes written by writeFields: 38 fixed bytes plus
	 *  each string's length and two more per string. */
	public int encodedSize(byte dummy) {
		// dummy is not read. With all six strings empty the size is 38 + 6 * 2 = 50; a clientName
		// of abc adds 3 for 53.
		try {
		int size = 38; // fixed-size fields
		size += this.clientName.length() + 2;
		size += this.clientVersion.length() + 2;
		size += this.locale.length() + 2;
		size += this.region.length() + 2;
		size += this.deviceId.length() + 2;
		size += this.deviceModel.length() + 2;
		return size;
		} catch (RuntimeException e) {
			throw client.wrapException(e, "eh.a(" + ')');
		}
	}

	/**
	 * Writes the same layout and values as writeFields, with 6 in place of CODE_I; only the second
	 * arguments to the Buffer calls differ.
	 */
	public void writeFieldsPlain(Buffer b) {
		b.writeByte(6, -144013435);
		b.writeByte(this.osType * 2102200625, -144013435);
		b.writeByte(this.is64Bit ? 1 : 0, -144013435);
		b.writeByte(this.osVersionCode * -1921485021, -144013435);
		b.writeByte(this.vendorCode * 952840113, -144013435);
		b.writeByte(this.majorVersion * 1764911785, -144013435);
		b.writeByte(this.minorVersion * 442281947, -144013435);
		b.writeByte(this.patchVersion * -2019650833, -144013435);
		b.writeByte(this.flagged ? 1 : 0, -144013435);
		b.writeShort(this.maxMemoryMb * 351562573, (byte) -34);
		b.writeByte(this.processorCount * -660905609, -144013435);
		b.writeMedium(this.slot * 2101329085, (byte) 74);
		b.writeShort(this.counter * 1412650775, (byte) 71);
		b.writeString(this.clientName, -156622961);
		b.writeString(this.clientVersion, -508917477);
		b.writeString(this.locale, -127597057);
		b.writeString(this.region, 579592050);
		b.writeByte(this.displayWidth * 1463416761, -144013435);
		b.writeShort(this.displayHeight * 63422413, (byte) 25);
		b.writeString(this.deviceId, 295820398);
		b.writeString(this.deviceModel, 267802652);
		b.writeByte(this.screenDepth * -752103283, -144013435);
		b.writeByte(this.timezone * 2100870801, -144013435);

		for (int i = 0; i < this.extraValues.length; ++i) {
			b.writeInt(this.extraValues[i], (byte) 24);
		}

		b.writeInt(this.trailer * -900678571, (byte) 69);
	}

	/**
	 * Same layout and values as writeFieldsPlain; only the second arguments to the Buffer calls
	 * differ.
	 */
	public void writeFieldsAlt(Buffer b) {
		b.writeByte(6, -144013435);
		b.writeByte(this.osType * 2102200625, -144013435);
		b.writeByte(this.is64Bit ? 1 : 0, -144013435);
		b.writeByte(this.osVersionCode * -1921485021, -144013435);
		b.writeByte(this.vendorCode * 952840113, -144013435);
		b.writeByte(this.majorVersion * 1764911785, -144013435);
		b.writeByte(this.minorVersion * 442281947, -144013435);
		b.writeByte(this.patchVersion * -2019650833, -144013435);
		b.writeByte(this.flagged ? 1 : 0, -144013435);
		b.writeShort(this.maxMemoryMb * 351562573, (byte) 90);
		b.writeByte(this.processorCount * -660905609, -144013435);
		b.writeMedium(this.slot * 2101329085, (byte) 12);
		b.writeShort(this.counter * 1412650775, (byte) -54);
		b.writeString(this.clientName, -262734807);
		b.writeString(this.clientVersion, -1038009904);
		b.writeString(this.locale, -1524862165);
		b.writeString(this.region, -928557894);
		b.writeByte(this.displayWidth * 1463416761, -144013435);
		b.writeShort(this.displayHeight * 63422413, (byte) 110);
		b.writeString(this.deviceId, 246253308);
		b.writeString(this.deviceModel, -943309103);
		b.writeByte(this.screenDepth * -752103283, -144013435);
		b.writeByte(this.timezone * 2100870801, -144013435);

		for (int i = 0; i < this.extraValues.length; ++i) {
			b.writeInt(this.extraValues[i], (byte) -7);
		}

		b.writeInt(this.trailer * -900678571, (byte) -117);
	}

	/**
	 * Same count as encodedSize, without the exception wrapping, so it must follow any field added
	 * to the writers.
	 */
	public int computeSize() {
		int size = 38;
		size += this.clientName.length() + 2;
		size += this.clientVersion.length() + 2;
		size += this.locale.length() + 2;
		size += this.region.length() + 2;
		size += this.deviceId.length() + 2;
		size += this.deviceModel.length() + 2;
		return size;
	}

	/**
	 * Same count as computeSize.
	 */
	public int computeSizeAlt() {
		int size = 38;
		size += this.clientName.length() + 2;
		size += this.clientVersion.length() + 2;
		size += this.locale.length() + 2;
		size += this.region.length() + 2;
		size += this.deviceId.length() + 2;
		size += this.deviceModel.length() + 2;
		return size;
	}

	/**
	 * Same count as computeSize.
	 */
	public int computeSizeAlt2() {
		int size = 38;
		size += this.clientName.length() + 2;
		size += this.clientVersion.length() + 2;
		size += this.locale.length() + 2;
		size += this.region.length() + 2;
		size += this.deviceId.length() + 2;
		size += this.deviceModel.length() + 2;
		return size;
	}

	/**
	 * Same count as computeSize.
	 */
	public int computeSizeAlt3() {
		int size = 38;
		size += this.clientName.length() + 2;
		size += this.clientVersion.length() + 2;
		size += this.locale.length() + 2;
		size += this.region.length() + 2;
		size += this.deviceId.length() + 2;
		size += this.deviceModel.length() + 2;
		return size;
	}

}
