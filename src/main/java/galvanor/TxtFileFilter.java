/*
 * Lets a file chooser show folders plus files whose extension, as returned by TxtFileFilterUtils,
 * equals "txt".
 */
package galvanor;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class TxtFileFilter extends FileFilter {
	
	@Override
	public boolean accept(File f){
		
		if (f.isDirectory()){
			return true;
		}
		String extension = TxtFileFilterUtils.getExtension(f);
		if (extension != null){
			// The comparison is case-sensitive, so "TXT" passes only if the helper lowercases it.
			if (extension.equals("txt")){
				return true;
			}
			else{
				return false;
			}
		}
		return false;
	}
		
	@Override
	public String getDescription() {
		return "txt";
	}

}
