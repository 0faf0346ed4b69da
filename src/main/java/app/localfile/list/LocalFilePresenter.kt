/*
 * Drives a document picker with one tab per extension group, keeping one selection set shared by
 * all tabs and one lazily created FileListPresenter per tab type. openList creates or reuses a
 * tab's presenter and attaches its view, which either replays cached files or starts an RxJava
 * query. Every other per-tab call goes through getListPresenter and so needs openList for that
 * type first. Each list presenter streams growing sorted snapshots from the model to the main
 * thread, caches the latest and reports its size to the container, while selection changes
 * recompute the container's controls.
 */
package app.localfile.list

import app.upload.select.FileSelectPresenter
import app.upload.select.FileSelectPresenterBase
import app.upload.select.FileSelectScreen
import app.upload.select.FileSelectView
import com.qihoo.cloudisk.R
import com.qihoo.cloudisk.sdk.core.transport.uploaded.model.LocalFile
import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.util.TreeSet
import java.util.concurrent.TimeUnit

class LocalFilePresenter(
        private val mContainerView: FileSelectScreen<FileSelectPresenter>,
        private val mModel: UploadFileSource
) : FileSelectPresenterBase(mModel, mContainerView), FileSelectPresenter {

    /**
     * Shared across all tabs and kept in insertion order; adding a file equal to one already
     * present changes nothing, and showProgress passes this set to confirmSelection.
     */
    val selectedFiles: LinkedHashSet<LocalFile> = linkedSetOf()
    /**
     * Keyed by tab type; entries are added only by openList and never removed, so cached results
     * survive switching tabs.
     */
    val listPresenters = mutableMapOf<Int, FileListPresenter>()

    /**
     * Registers this presenter with the container during construction.
     */
    init {
        mContainerView.setPresenter(this)
    }

    override fun setItemChecked(type: Int, file: LocalFile, checked: Boolean) {
        if (checked) {
            selectedFiles.add(file)
        } else {
            selectedFiles.remove(file)
        }
        updateSelectionUi(type)
    }

    override fun setTitle(type: Int) {
        getListPresenter(type).load()
    }

    /**
     * Clears the whole selection, across all tabs, and resets the container to nothing selected.
     */
    override fun removeItem(type: Int) {
        selectedFiles.clear()
        mContainerView.setItemEnabled(0, false)
        mContainerView.setLoading(false)
        getListPresenter(type).notifyEmpty()
    }

    /**
     * Replaces the selection with exactly the current tab's files, so selections made in other
     * tabs are dropped.
     */
    override fun showError(type: Int) {
        selectedFiles.clear()
        selectedFiles.addAll(getListPresenter(type).getFileCollection())
        getListPresenter(type).notifyEmpty()
        updateSelectionUi(type)
    }

    /**
     * Only detaches the view; a running load continues and keeps filling the cache for the next
     * attach.
     */
    override fun openFolder(type: Int, view: FileSelectView<FileSelectPresenter>) {
        getListPresenter(type).detachView()
    }

    // Opening a file by position is not offered for documents (their tab view refuses it too).
    override fun addItem(index: Int, item: LocalFile) = TODO("no supported")

    override fun isSelectable(file: LocalFile): Boolean {
        return selectedFiles.contains(file)
    }

    override fun showProgress() {
        confirmSelection(selectedFiles)
    }

    /**
     * Clearing each cache makes the next attachView reload instead of replaying.
     */
    override fun stop() {
        listPresenters.forEach { (_, presenter) -> presenter.cancelLoading() }
    }

    override fun start() {
        super.start()
        mContainerView.setOptions(
                mModel.getTab(2000),
                mModel.getTab(2001),
                mModel.getTab(2002),
                mModel.getTab(0)
        )
    }

    /**
     * Example: a tab of 5 files with 2 selected gives setLoading(true) and setItemEnabled(2,
     * false); with all 5 selected the second argument is true, and an empty tab gives true
     * whatever is selected.
     */
    fun updateSelectionUi(type: Int) {
        val fileCount = getListPresenter(type).getFileCollection().size
        val selectionCount = selectedFiles.size
        mContainerView.setLoading(selectionCount > 0)
        mContainerView.setItemEnabled(selectionCount, fileCount == 0 || selectedFiles.containsAll(getListPresenter(type).getFileCollection()))
    }

    /**
     * Throws IllegalStateException for any type not yet passed to openList.
     */
    fun getListPresenter(type: Int): FileListPresenter {
        return listPresenters[type] ?: throw IllegalStateException("listPresenter $type is not attached")
    }

    override fun openList(type: Int, view: FileSelectView<FileSelectPresenter>) {
        val presenter = listPresenters[type] ?: FileListPresenter(type)
        if (listPresenters.containsKey(type).not()) {
            listPresenters[type] = presenter
        }
        presenter.attachView(view)
    }

    companion object {
        val TXT_EXTENSIONS = arrayOf("txt")
        val PDF_EXTENSIONS = arrayOf("pdf")
        val DOC_EXTENSIONS = arrayOf("doc", "dot", "docx", "xls", "xlsx", "ppt", "pptx", "docm", "dotx", "dotm", "wps", "xlsm", "xltx", "xltm",
                "xlsb", "xlam", "pptm", "ppsx", "ppsm", "potx", "potm", "ppam")
        val ALL_EXTENSIONS = arrayOf("txt", "pdf", "doc", "dot", "docx", "xls", "xlsx", "ppt", "pptx", "docm", "dotx", "dotm", "wps", "xlsm", "xltx", "xltm",
                "xlsb", "xlam", "pptm", "ppsx", "ppsm", "potx", "potm", "ppam")

        // Tab keys: 2000 office documents, 2001 PDF, 2002 text, 0 all of them
        val EXTENSIONS_BY_TYPE = mapOf(
                2000 to DOC_EXTENSIONS,
                2001 to PDF_EXTENSIONS,
                2002 to TXT_EXTENSIONS,
                0 to ALL_EXTENSIONS)
    }

    inner class FileListPresenter(
            private val type: Int
    ) {

        private var files: TreeSet<LocalFile> = TreeSet { file1, file2 -> compareValues(file1.mtime, file2.mtime) }
        private var view: FileSelectView<FileSelectPresenter>? = null
        /**
         * Subscription of the latest load; load and cancelLoading unsubscribe it, so only one
         * query per tab delivers results.
         */
        var subscriber: Subscriber<TreeSet<LocalFile>>? = null

        /**
         * A non-empty cache is shown at once with no query; an empty one, including a load still
         * waiting for its first files, starts a new load that cancels the old.
         */
        fun attachView(view: FileSelectView<FileSelectPresenter>) {
            this.view = view
            if (files.isEmpty()) {
                load()
            } else {
                view.onFilesLoaded(ArrayList(files), false)
                mContainerView.updateProgress(type, files.size)
            }
        }

        /**
         * Clears the cache first, so even a finished load leaves nothing to replay.
         */
        fun cancelLoading() {
            files.clear()
            if (subscriber != null && !subscriber!!.isUnsubscribed) {
                subscriber?.unsubscribe()
            }
        }

        fun detachView() {
            this.view = null
        }

        fun getFileCollection(): Collection<LocalFile> {
            return files
        }

        /**
         * A fresh Subscriber is built each time because an RxJava 1 Subscriber stays unsubscribed
         * once stopped.
         */
        fun load() {
            if (subscriber != null && !subscriber!!.isUnsubscribed) {
                subscriber?.unsubscribe()
            }
            subscriber = createSubscriber()

            // Throws NullPointerException for a type other than 2000, 2001, 2002 or 0; office
            // gives 22 extensions, so buffer(3) makes 8 queries, all gives 24, also 8, and PDF or
            // text a single one.
            val extensions = EXTENSIONS_BY_TYPE[type]!!
            // Extensions are queried three at a time, with each query capped at 20000 files.
            // Results are batched every 300 ms to limit UI updates, and empty batches are dropped.
            // Each set is sorted newest mtime first. The comparator never returns 0, so files with
            // equal mtime are all kept. Every emission holds all files found so far, so dropping
            // all but the latest under backpressure loses nothing.
            Observable.from(extensions)
                    .buffer(3)
                    .flatMap { exts -> mModel.loadFilesByExtension(exts.toTypedArray()).limit(20000) }
                    .buffer(300, 300, TimeUnit.MILLISECONDS)
                    .filter { localFiles -> localFiles.isNotEmpty() }
                    .scan(TreeSet<LocalFile> { fileA, fileB -> if (fileA.mtime > fileB.mtime) -1 else 1 }, { set, files ->
                        val next = TreeSet<LocalFile>(set as java.util.SortedSet<LocalFile>)
                        // Adding to a copy leaves every earlier emitted set unchanged after onNext
                        // has stored it.
                        next.addAll(files)
                        return@scan next
                    })
                    .subscribeOn(Schedulers.io())
                    .onBackpressureLatest()
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe({
                        // Runs at subscribe time, before any emission, so the list shows empty
                        // with the loading state while the query starts.
                        files.clear()
                        view?.onFilesLoaded(listOf(), false)
                        view?.showLoading()
                    })
                    .subscribe(subscriber)
        }

        fun notifyEmpty() {
            view?.onRefresh()
        }

        fun createSubscriber(): Subscriber<TreeSet<LocalFile>> {
            return object : Subscriber<TreeSet<LocalFile>>() {
                /**
                 * The empty page appears only when the last snapshot held no files.
                 */
                override fun onCompleted() {
                    if (files.isEmpty()) {
                        view?.showEmptyPage()
                    }
                }

                /**
                 * Partial results stay on screen with a toast; with nothing loaded the list is
                 * emptied and the error page shown.
                 */
                override fun onError(e: Throwable) {
                    if (files.isNotEmpty()) {
                        view?.showToast(R.string.local_file_load_failed, 2)
                    } else {
                        files.clear()
                        view?.onFilesLoaded(listOf(), false)
                        view?.showErrorCode(R.drawable.ic_empty_folder, R.string.local_file_load_failed, true)
                    }
                    e.printStackTrace()
                }

                /**
                 * scan with a seed emits that empty seed first, so the first call shows an empty
                 * list, calls hideStatus and reports 0 before any file arrives.
                 */
                override fun onNext(t: TreeSet<LocalFile>) {
                    // Keeps a reference to the emitted set rather than a copy.
                    files = t
                    view?.onFilesLoaded(ArrayList(files), false)
                    view?.hideStatus()
                    mContainerView.updateProgress(type, files.size)
                }
            }
        }
    }
}
