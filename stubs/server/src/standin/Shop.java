// Stand-in for the app's own backend: the state it keeps in memory, seeded from stubs/server/seed.txt.
package standin;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Tables of records (users, goods, orders, ...) by kind; every record is a map of strings. */
class Shop {
	static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	/** One record of the seed or made by a call. */
	static class Rec extends LinkedHashMap<String, String> {
		private static final long serialVersionUID = 1L;

		String s(String k) {
			String v = get(k);
			return v == null ? "" : v;
		}

		double d(String k) {
			try {
				return Double.parseDouble(s(k));
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		int i(String k) {
			return (int) d(k);
		}

		boolean b(String k) {
			return Boolean.parseBoolean(s(k));
		}

		List<String> list(String k) {
			List<String> l = new ArrayList<>();
			for (String v : s(k).split(","))
				if (!v.trim().isEmpty())
					l.add(v.trim());
			return l;
		}

		Rec with(String... nameValues) {
			for (int n = 0; n < nameValues.length; n += 2)
				put(nameValues[n], nameValues[n + 1]);
			return this;
		}
	}

	final Map<String, List<Rec>> tables = new HashMap<>();
	/** The last SMS code sent to each phone. */
	final Map<String, String> smsCodes = new HashMap<>();
	/** Uploaded files by the path they are served under. */
	final Map<String, byte[]> uploads = new HashMap<>();
	private long counter = 1000;

	List<Rec> all(String kind) {
		return tables.computeIfAbsent(kind, k -> new ArrayList<>());
	}

	Rec find(String kind, String name, String value) {
		if (value == null || value.isEmpty())
			return null;
		for (Rec r : all(kind))
			if (value.equals(r.s(name)))
				return r;
		return null;
	}

	List<Rec> where(String kind, String name, String value) {
		List<Rec> l = new ArrayList<>();
		for (Rec r : all(kind))
			if (r.s(name).equals(value))
				l.add(r);
		return l;
	}

	Rec add(String kind, String... nameValues) {
		Rec r = new Rec().with(nameValues);
		all(kind).add(r);
		return r;
	}

	Rec config() {
		return all("config").get(0);
	}

	/** A new number, unique while the server runs. */
	long next() {
		return ++counter;
	}

	static String now() {
		return LocalDateTime.now().format(TIME);
	}

	static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, d));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Reads the seed: the file named by -Dstandin.seed, else stubs/server/seed.txt found from here or from the classes. */
	static Shop load() throws IOException {
		Shop shop = new Shop();
		for (String line : Files.readAllLines(seedFile().toPath(), StandardCharsets.UTF_8)) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			String[] parts = line.split("\\|");
			Rec r = new Rec();
			for (String p : Arrays.asList(parts).subList(1, parts.length)) {
				int eq = p.indexOf('=');
				r.put(p.substring(0, eq).trim(), p.substring(eq + 1).trim());
			}
			shop.all(parts[0].trim()).add(fill(r));
			if (r.s("id").matches("\\d{5}"))
				shop.counter = Math.max(shop.counter, Long.parseLong(r.s("id")));
		}
		return shop;
	}

	/** Turns day offsets into dates and passwords into their MD5. */
	private static Rec fill(Rec r) {
		for (String k : new ArrayList<>(r.keySet())) {
			if (k.equals("day")) {
				String time = r.containsKey("time") ? r.s("time") : "09:00";
				r.put("date", LocalDate.now().plusDays(r.i("day")).format(DAY) + " " + time + ":00");
			} else if (k.endsWith("Day")) {
				r.put(k.substring(0, k.length() - 3), LocalDate.now().plusDays(r.i(k)).format(DAY));
			} else if (k.equals("password")) {
				r.put("pwd", md5(r.s(k)));
			}
		}
		return r;
	}

	private static File seedFile() throws IOException {
		List<File> tries = new ArrayList<>();
		if (System.getProperty("standin.seed") != null)
			tries.add(new File(System.getProperty("standin.seed")));
		tries.add(new File("stubs/server/seed.txt"));
		tries.add(new File("seed.txt"));
		try {
			File f = new File(Shop.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			for (int up = 0; up < 4 && f != null; up++, f = f.getParentFile())
				tries.add(new File(f, "stubs/server/seed.txt"));
		} catch (Exception ignored) {
		}
		for (File f : tries)
			if (f.isFile())
				return f;
		throw new IOException("seed.txt not found; tried " + tries);
	}
}
