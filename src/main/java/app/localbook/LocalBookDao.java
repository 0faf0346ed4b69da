/*
 * Wraps three ORMLite RuntimeExceptionDao objects, for books, chapters and bookmarks, taken from
 * the app's DatabaseHelper, and exposes insert, update, delete and query calls. Most of them match
 * on the "bid" column. A lazily created shared instance is handed to callers through getInstance.
 * Builder-based queries and deletes catch SQLException, print it and return null instead of
 * throwing. Plain create, update and delete calls go straight to RuntimeExceptionDao, which
 * reports failures as runtime exceptions. The two chapter-insert methods raise the book's
 * totalChapter counter and save the book before the chapters are written in one batch.
 */
package app.localbook;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.qihoo.cloudisk.App;
import com.qihoo.cloudisk.database.DatabaseHelper;
import com.privelin.model.LocalBook;
import com.privelin.model.LocalBookChapter;
import com.privelin.model.LocalBookMark;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class LocalBookDao {
    /**
     * Each of the three DAOs is filled once by the constructor and never reassigned.
     */
    private RuntimeExceptionDao<LocalBook, Integer> bookDao = null;
    private RuntimeExceptionDao<LocalBookChapter, Integer> chapterDao = null;
    private RuntimeExceptionDao<LocalBookMark, Integer> markDao = null;
    private static LocalBookDao instance;


    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static LocalBookDao getInstance() {
        if (instance == null) {
            instance = new LocalBookDao();
        }
        return instance;
    }

    /**
     * Each DAO comes from the DatabaseHelper tied to the App context; the constructor is public,
     * so callers can also build separate instances.
     */
    public LocalBookDao() {
        bookDao = DatabaseHelper.getInstance(App.getInstance()).getLocalBookDao();
        chapterDao = DatabaseHelper.getInstance(App.getInstance()).getLocalBookChapterDao();
        markDao = DatabaseHelper.getInstance(App.getInstance()).getLocalBookMarkDao();
    }

    public void insertMark(LocalBookMark mark) {
        markDao.create(mark);
    }

    /**
     * Deletes the book row by id, then every chapter and bookmark whose bid equals that id; each
     * delete runs on its own, so one that throws SQLException leaves the earlier deletes in place
     * and the error is only printed.
     */
    public void deleteBook(LocalBook book) {
        try {
            bookDao.deleteById(book.getBid());

            DeleteBuilder<LocalBookChapter, Integer> chapterDeleteBuilder = chapterDao.deleteBuilder();
            chapterDeleteBuilder.where().eq("bid", book.getBid());
            chapterDeleteBuilder.delete();

            DeleteBuilder<LocalBookMark, Integer> markDeleteBuilder = markDao.deleteBuilder();
            markDeleteBuilder.where().eq("bid", book.getBid());
            markDeleteBuilder.delete();

        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    public void updateBook(LocalBook book) {
        bookDao.update(book);
    }

    public void deleteMark(LocalBookMark mark) {
        markDao.deleteById(mark.getMid());
    }

    public List<LocalBook> queryBooks(boolean isSecret) {
        List<LocalBook> list = null;
        try {
            QueryBuilder<LocalBook, Integer> queryBuilder = bookDao.queryBuilder();
            // Passing false sorts descending, so the most recently read book comes first.
            queryBuilder.orderBy("lastReadTime", false);
            // With isSecret true only rows whose isSecret column is false are returned; with false
            // every book is returned.
            if (isSecret) {
                queryBuilder.where().eq("isSecret", false);
            }
            list = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return list;
    }

    public LocalBook queryBookById(int bookId) {
        List<LocalBook> list = null;
        try {
            list = bookDao.queryBuilder().where().eq("bid", bookId).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Gives the first matching row, or null when nothing matches or the query failed.
        return list != null && list.size() > 0 ? list.get(0) : null;
    }

    public LocalBook queryBookByNid(String bookNid) {
        List<LocalBook> list = null;
        try {
            // Looks up the bookNidAndFhash column, not the numeric id.
            list = bookDao.queryBuilder().where().eq("bookNidAndFhash", bookNid).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return list != null && list.size() > 0 ? list.get(0) : null;
    }

    public List<LocalBookMark> queryMarks(int bookId) {
        List<LocalBookMark> list = null;
        try {
            list = markDao.queryBuilder().where().eq("bid", bookId).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return list;
    }

    public List<LocalBookChapter> queryChapters(int bookId) {

        List<LocalBookChapter> list = null;
        try {
            // Ascending cidx keeps the chapters in reading order; returns null on SQLException.
            list = chapterDao.queryBuilder().orderBy("cidx", true).where().eq("bid", bookId).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return list;
    }


    public void insertChapters(final LocalBook book, final List<LocalBookChapter> chapters) {


        // Adds the new chapters to the stored total before any chapter is written, e.g. 10
        // existing plus 5 new gives 15; the count is saved whether or not the batch below
        // succeeds.
        book.setTotalChapter(book.getTotalChapter() + chapters.size());
        bookDao.update(book);

        // callBatchTasks runs the whole loop as one batch, and each chapter is stamped with the
        // book's id before create so queryChapters can find it.
        chapterDao.callBatchTasks(new Callable<Void>() {
            @Override
            public Void call() {
                for (LocalBookChapter chapter : chapters) {
                    chapter.setBid(book.getBid());
                    chapterDao.create(chapter);
                }
                return null;
            }
        });
    }

    public void insertBooks(final ArrayList<LocalBook> books) {
        bookDao.callBatchTasks(new Callable<Void>() {
            @Override
            public Void call() {
                for (LocalBook book : books) {
                    // createIfNotExists leaves a book untouched when a row with its id already
                    // exists, so repeated imports do not duplicate rows.
                    bookDao.createIfNotExists(book);
                }
                return null;
            }
        });
    }

    /**
     * Same as insertChapters, except each chapter path gets the prefix in front of it.
     */
    public void insertChaptersWithPrefix(final LocalBook book, final List<LocalBookChapter> chapters, final String prefix) {


        book.setTotalChapter(book.getTotalChapter() + chapters.size());
        bookDao.update(book);

        chapterDao.callBatchTasks(new Callable<Void>() {
            @Override
            public Void call() {

                for (LocalBookChapter chapter : chapters) {
                    chapter.setBid(book.getBid());
                    // Mutates the caller's chapter objects, e.g. prefix "/books/a/" with path
                    // "ch1.html" is stored as "/books/a/ch1.html".
                    chapter.setPath(prefix + chapter.getPath());
                    chapterDao.create(chapter);
                }

                return null;
            }
        });


    }


}
