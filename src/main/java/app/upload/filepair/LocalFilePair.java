/*
 * Holds two lists of local files side by side; the constructor stores the given lists as they are,
 * and both fields stay public and can be reassigned.
 */
package app.upload.filepair;

import com.qihoo.cloudisk.sdk.core.transport.uploaded.model.LocalFile;

import java.util.List;

public class LocalFilePair {
	public List<LocalFile> firstFiles;
	public List<LocalFile> secondFiles;

	public LocalFilePair(List<LocalFile> firstFiles, List<LocalFile> secondFiles) {
		this.firstFiles = firstFiles;
		this.secondFiles = secondFiles;
	}

	public List<LocalFile> getFirstFiles() {
		return firstFiles;
	}

	public List<LocalFile> getSecondFiles() {
		return secondFiles;
	}
}
