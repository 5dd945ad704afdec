/*
 * Small helpers that build mutable lists of configuration file paths.
 */
package tr.gov.quabeto.kep.signature.config.tools;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ConfigUtils {
	private ConfigUtils() {

	}

	public static List<Path> joinPaths(final List<Path> paths, final Path path) {
		paths.add(path);
		return paths;
	}

	/**
	 * Copies into an ArrayList, unlike the fixed-size Arrays.asList, so joinPaths can add to the
	 * result.
	 */
	public static List<Path> asList(final Path... paths) {
		final ArrayList<Path> retList = new ArrayList<>();
		retList.addAll(Arrays.asList(paths));
		return retList;
	}
}
