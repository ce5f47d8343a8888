package galvanor;

import java.io.File;

public class TxtFileFilterUtils {

	/**
	 * Returns the part of the file name after its last dot, as written, or null when the name
	 * has no dot.
	 */
	public static String getExtension(File f){
		String name = f.getName();
		int dot = name.lastIndexOf('.');
		if (dot < 0){
			return null;
		}
		return name.substring(dot + 1);
	}

}
