/*
 * Builds the search list once at class load, from CacheSettings.homeDirectory plus a separator.
 */
import java.io.File;

/**
 * Folders searched for an existing cache: the home directory and the working directory.
 */
public class CacheRoots {

	/**
	 * The home entry ends in a separator; the empty entry means the working directory.
	 */
	static String[] labels = {CacheSettings.homeDirectory + File.separatorChar, ""};
}
