package feedback;

import com.qihoo.cloudisk.sdk.core.transport.uploaded.model.LocalFile;

import java.util.List;

import rx.Observable;

/**
 * 拿到本地文件
 */

public interface LocalFileLoader {
    /**
     * 加载指定路径下的本地文件
     *
     * @param path 待加载的路径
     * @return 加载到的文件列表
     */
    Observable<List<LocalFile>> queryFiles(String path);
}
