// Part of the game server's stand-in (stubs/, not part of the client): see the class comment below.
package server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.CRC32;
import java.util.zip.GZIPOutputStream;

/**
 * Part of the game server's stand-in: builds the cache it serves. Content is collected as
 * (archive, group, file, group name, bytes) and packed in the formats the client's Archive reads:
 * each group a gzip container (a group of several files ends with their sizes in one chunk and
 * the chunk count), each archive a named reference table (protocol 5) in a gzip container, and
 * the master table (archive 255, group 255): a stored container with the CRC and version of every
 * reference table. Every group has version 1; file names are "" (hash 0).
 */
public final class CacheBuilder {

	/** archive -> group -> file -> bytes, and the groups' names. */
	private final TreeMap<Integer, TreeMap<Integer, TreeMap<Integer, byte[]>>> archives = new TreeMap<>();
	private final Map<Long, String> names = new HashMap<>();

	/** Makes the archive known: with nothing added it gets an empty reference table. */
	public void addArchive(int archive) {
		archives.computeIfAbsent(archive, key -> new TreeMap<>());
	}

	/** Adds one file; name names its group (looked up through the name's hash), null for none. */
	public void add(int archive, int group, int file, String name, byte[] bytes) {
		archives.computeIfAbsent(archive, key -> new TreeMap<>()).computeIfAbsent(group, key -> new TreeMap<>()).put(file, bytes);
		if (name != null) {
			names.put((long) archive << 16 | group, name);
		}
	}

	/** The containers by archive << 16 | group: the groups, the reference tables (255, archive) and the master table (255, 255). */
	public Map<Integer, byte[]> pack() throws IOException {
		Map<Integer, byte[]> containers = new HashMap<>();
		int last = archives.isEmpty() ? -1 : archives.lastKey();
		ByteArrayOutputStream master = new ByteArrayOutputStream();
		DataOutputStream masterOut = new DataOutputStream(master);
		for (int archive = 0; archive <= last; archive++) {
			TreeMap<Integer, TreeMap<Integer, byte[]>> groups = archives.getOrDefault(archive, new TreeMap<>());
			Map<Integer, Integer> crcs = new HashMap<>();
			for (Map.Entry<Integer, TreeMap<Integer, byte[]>> group : groups.entrySet()) {
				byte[] container = container(2, groupData(group.getValue()));
				containers.put(archive << 16 | group.getKey(), container);
				crcs.put(group.getKey(), crc(container));
			}

			byte[] table = container(2, table(archive, groups, crcs));
			containers.put(255 << 16 | archive, table);
			masterOut.writeInt(crc(table));
			masterOut.writeInt(1);
		}

		containers.put(255 << 16 | 255, container(0, master.toByteArray()));
		return containers;
	}

	/** One file as it is; several: the files one after another, then each one's size as a delta to the one before, then 1 (one chunk). */
	private static byte[] groupData(TreeMap<Integer, byte[]> files) throws IOException {
		if (files.size() == 1) {
			return files.firstEntry().getValue();
		}

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		for (byte[] file : files.values()) {
			out.write(file);
		}

		int previous = 0;
		for (byte[] file : files.values()) {
			out.writeInt(file.length - previous);
			previous = file.length;
		}

		out.writeByte(1);
		return bytes.toByteArray();
	}

	private byte[] table(int archive, TreeMap<Integer, TreeMap<Integer, byte[]>> groups, Map<Integer, Integer> crcs) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeByte(5);
		out.writeByte(1);
		out.writeShort(groups.size());
		int previous = 0;
		for (int group : groups.keySet()) {
			out.writeShort(group - previous);
			previous = group;
		}

		for (int group : groups.keySet()) {
			out.writeInt(hash(names.getOrDefault((long) archive << 16 | group, "")));
		}

		for (int group : groups.keySet()) {
			out.writeInt(crcs.get(group));
		}

		for (int group : groups.keySet()) {
			out.writeInt(1);
		}

		for (TreeMap<Integer, byte[]> files : groups.values()) {
			out.writeShort(files.size());
		}

		for (TreeMap<Integer, byte[]> files : groups.values()) {
			previous = 0;
			for (int file : files.keySet()) {
				out.writeShort(file - previous);
				previous = file;
			}
		}

		for (TreeMap<Integer, byte[]> files : groups.values()) {
			for (int i = 0; i < files.size(); i++) {
				out.writeInt(hash(""));
			}
		}

		return bytes.toByteArray();
	}

	/** compression 0: stored (byte, length, data); 2: gzip (byte, length, unpacked length, gzip stream). */
	public static byte[] container(int compression, byte[] data) throws IOException {
		byte[] packed = data;
		if (compression == 2) {
			ByteArrayOutputStream gzip = new ByteArrayOutputStream();
			try (GZIPOutputStream out = new GZIPOutputStream(gzip)) {
				out.write(data);
			}

			packed = gzip.toByteArray();
		}

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeByte(compression);
		out.writeInt(packed.length);
		if (compression != 0) {
			out.writeInt(data.length);
		}

		out.write(packed);
		return bytes.toByteArray();
	}

	public static int crc(byte[] bytes) {
		CRC32 crc = new CRC32();
		crc.update(bytes);
		return (int) crc.getValue();
	}

	/** The client's name hash: hash * 31 + byte over the lower-cased name's Windows-1252 bytes. */
	static int hash(String name) {
		int hash = 0;
		for (byte b : name.toLowerCase().getBytes(Charset.forName("windows-1252"))) {
			hash = hash * 31 + b;
		}

		return hash;
	}
}
