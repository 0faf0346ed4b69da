/*
 * Reads the files under a directory from a LocalFileSource and regroups the emitted stream into
 * lists, so callers receive batches instead of single files. Each list method delegates to the
 * next, ending in one source load.
 */
package app.upload.query;

import com.qihoo.cloudisk.sdk.core.transport.uploaded.model.LocalFile;

import app.media.local.source.FileQuery;
import app.media.local.source.LocalFileSource;

import java.util.List;

import rx.Observable;

public class LocalFileQuery {

	public LocalFileSource source;

	public LocalFileQuery(LocalFileSource source) {
		this.source = source;
	}

	/**
	 * 读取目录下的文件，每批 2000 个
	 */
	public Observable<List<LocalFile>> listFiles(String path) {
		return listFilesPage(path, 0, 2000);
	}

	/**
	 * 读取目录下的文件，按 pageSize 分批；pageNo 未使用
	 */
	public Observable<List<LocalFile>> listFilesPage(String path, int pageNo, int pageSize) {
		return listFilesFiltered(path, pageNo, pageSize, null);
	}

	/**
	 * 带过滤条件读取目录下的文件，按 pageSize 分批；pageNo 未使用
	 */
	public Observable<List<LocalFile>> listFilesFiltered(String path, int pageNo, int pageSize, String[] filterExtensions) {
		// buffer(pageSize) emits a list each time pageSize files have arrived and a shorter final
		// list for the rest; e.g. 4500 files with a size of 2000 give lists of 2000, 2000 and 500.
		return source.load(new FileQuery(path, filterExtensions))
				.buffer(pageSize);
	}

}
