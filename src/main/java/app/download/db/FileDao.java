/*
 * Keeps a cloud file tree in a table named by the constructor key, one row per node found by eid
 * and nid, with pid pointing at the parent node. Writes go through a compiled INSERT whose
 * placeholder order bindFile follows, and reads go through readFile, which maps the same fields by
 * column position. bindFile stores no path, so paths are rebuilt on read: fillFilePath and
 * queryAncestors walk pid links upward, and queryChildren appends child names to the parent's
 * path. replaceChildren swaps a folder's whole child list in one transaction while holding a lock
 * shared by every instance.
 */
package app.download.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import app.common.dialog.SqlUtils;
import app.common.util.IoUtils;
import app.transfer.db.FileTable;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileDao extends NodeKeyDao {

    /**
     * Equals the key given to the constructor; every query and write in this class targets this
     * table.
     */
    public final String tableName2;
    /**
     * Static, so it is shared by all FileDao instances; replaceChildren is the only method here
     * that holds it.
     */
    public static final Object lock = new Object();

    public FileDao(String key) {
        super(key);
        tableName2 = key;
    }

    public static void createTable(SQLiteDatabase db, String name) {
        // Creates the node table with its key columns, then lets NodeKeyDao add its own table for
        // the same name.
        SqlUtils.createTableFromColumnsWithKey(db, name, FileTable.fileColumns, FileTable.keyColumns);
        NodeKeyDao.createTable(db, name);
    }

    /**
     * 如果字符串为空设置为空值
     */
    public final void bindNullableString(SQLiteStatement statement, int index, String value) {
        // Binding SQL NULL here avoids SQLiteProgram.bindString, which rejects a null value with
        // IllegalArgumentException.
        if (value != null) {
            statement.bindString(index, value);
        } else {
            statement.bindNull(index);
        }
    }

    public SQLiteStatement compileInsertStatement(SQLiteDatabase db,
                                                  String name, boolean replace) {

        // Co[0] is appended before VALUES and Co[1] after it, so the column order is set by
        // FileTable.fileSyncColumns; bindFile must bind in that same order.
        final String[] Co = SqlUtils.placeholders(FileTable.fileSyncColumns);

        StringBuilder sql = new StringBuilder("INSERT ");
        // With replace true a key conflict overwrites the existing row instead of making execute
        // throw. The caller owns the returned statement and must close it.
        sql.append(replace ? " OR REPLACE" : "");
        sql.append(" INTO ").append(name);
        sql.append(Co[0]);
        sql.append(" VALUES ");
        sql.append(Co[1]);
        return db.compileStatement(sql.toString());
    }

    public void deleteByNid(SQLiteDatabase db, String nid) {
        // Matches on nid alone, so rows with that nid under every eid are removed.
        db.delete(tableName2, "nid=?", new String[]{nid});
    }

    /**
     * 填充节点的路径
     */
    public void fillFilePath(SQLiteDatabase db, String eid, NodeModel nodeModel) {
        // Builds the path from the node up to the root: it starts as "/name" and prepends
        // "/parentName" for each ancestor found by eid and pid. For example, file "b.txt" with pid
        // p1, where p1 is "docs" with pid "0", becomes "/docs/b.txt". No trailing separator is
        // added for folders, and the walk stops early if an ancestor is missing, leaving a partial
        // path.
        StringBuilder sb = new StringBuilder();
        sb.append(File.separator)
                .append(nodeModel.fileName);
        String pid = nodeModel.pid;
        if (TextUtils.isEmpty(pid) || "0".equals(pid)) {

            nodeModel.filePath = sb.toString();
            return;
        }

        NodeModel parent = queryByEidAndNid(db, eid, pid);

        while (parent != null) {
            sb.insert(0, parent.fileName).insert(0, File.separator);
            pid = parent.pid;
            if (TextUtils.isEmpty(pid) || "0".equals(pid)) {
                break;
            }
            parent = queryByEidAndNid(db, eid, pid);

        }
        nodeModel.filePath = sb.toString();
    }

    public NodeModel queryByEidAndNid(SQLiteDatabase db, String eid, String nid) {
        Cursor cursor = db.query(tableName2, FileTable.fileQueryColumns, "eid=? AND nid=?",
                new String[]{eid, nid}, null, null, "pid DESC");
        try {
            if (cursor.moveToNext()) {
                NodeModel modelNode = new NodeModel();
                readFile(cursor, modelNode);
                return modelNode;
            }
        } finally {
            IoUtils.close(cursor);
        }
        return null;
    }

    /**
     * Returns the chain from the topmost ancestor found down to the node itself, because each
     * lookup is inserted at index 0. Each entry's filePath extends the previous one, and folders
     * (type 1) get a trailing separator. Folder "a" then file "b" gives "/a/" and "/a/b". An empty
     * eid or nid gives an empty list.
     */
    public List<NodeModel> queryAncestors(SQLiteDatabase db, String eid, String nid) {
        List<NodeModel> nodeModels = new ArrayList<NodeModel>();
        if (TextUtils.isEmpty(eid) || TextUtils.isEmpty(nid)) {
            return nodeModels;
        }
        String tempKey = nid;
        do {
            NodeModel nodeModel = queryByEidAndNid(db, eid, tempKey);
            if (nodeModel != null) {
                nodeModels.add(0, nodeModel);
                tempKey = nodeModel.pid;
            } else {
                tempKey = null;
            }
        } while (!TextUtils.isEmpty(tempKey)
                && (!NodeModel.ROOT_NODE.nid.equals(tempKey) || !"0".equals(tempKey)));

        String separator = File.separator;

        // One shared buffer, so each node's path is the previous node's path plus its own name.
        StringBuffer sb = new StringBuffer(separator);
        for (NodeModel nodeModel : nodeModels) {

            sb.append(nodeModel.fileName);
            // type 1 marks a folder
            if (nodeModel.type == 1L) {
                sb.append(separator);
            }
            nodeModel.filePath = sb.toString();
        }

        return nodeModels;
    }

    public void insertFile(SQLiteDatabase db, NodeModel nodeModel) {
        // A single non-replacing insert: a key conflict makes execute throw,
        // setTransactionSuccessful is skipped, and endTransaction rolls back.
        db.beginTransaction();

        try {
            SQLiteStatement statement = compileInsertStatement(db, tableName2, false);
            try {
                bindFile(statement, nodeModel);
            } finally {
                statement.close();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void bindFile(SQLiteStatement statement, NodeModel nodeModel) {
        // Clearing first lets one compiled statement be reused for many rows, as replaceChildren
        // does. The 26 values are bound at indexes 1 to 26 and the row is executed at once.
        statement.clearBindings();
        int currentStatementIndex = 1;
        bindNullableString(statement, currentStatementIndex++, nodeModel.nid);
        bindNullableString(statement, currentStatementIndex++, nodeModel.pid);
        bindNullableString(statement, currentStatementIndex++, nodeModel.getFileName());
        statement.bindLong(currentStatementIndex++, nodeModel.countSize);
        bindNullableString(statement, currentStatementIndex++, nodeModel.fileHash);
        statement.bindLong(currentStatementIndex++, nodeModel.type);
        statement.bindLong(currentStatementIndex++, nodeModel.fileCategory);
        statement.bindLong(currentStatementIndex++, nodeModel.createTime);
        statement.bindLong(currentStatementIndex++, nodeModel.modifyTime);
        statement.bindLong(currentStatementIndex++, nodeModel.attribute);
        statement.bindLong(currentStatementIndex++, nodeModel.favorite);
        statement.bindLong(currentStatementIndex++, nodeModel.status);
        bindNullableString(statement, currentStatementIndex++, nodeModel.mtime);
        statement.bindLong(currentStatementIndex++, nodeModel.scid);
        statement.bindLong(currentStatementIndex++, nodeModel.nv);
        bindNullableString(statement, currentStatementIndex++, nodeModel.eid);
        bindNullableString(statement, currentStatementIndex++, nodeModel.qid);
        bindNullableString(statement, currentStatementIndex++, nodeModel.owner);
        bindNullableString(statement, currentStatementIndex++, nodeModel.ownerQid);
        statement.bindLong(currentStatementIndex++, nodeModel.isShare);
        bindNullableString(statement, currentStatementIndex++, nodeModel.shareName);
        bindNullableString(statement, currentStatementIndex++, nodeModel.shareQid);
        statement.bindLong(currentStatementIndex++, nodeModel.version);
        statement.bindLong(currentStatementIndex++, nodeModel.permission);
        statement.bindLong(currentStatementIndex++, nodeModel.isSync);
        statement.bindLong(currentStatementIndex++, nodeModel.isLink);
        statement.execute();
    }

    /**
     * Column positions follow the bindFile order (0 nid, 1 pid, 2 file name, and so on to 25
     * isLink), which FileTable.fileQueryColumns must match. It fills the given model, or a new one
     * when null, and returns it.
     */
    public NodeModel readFile(Cursor cursor, NodeModel file) {
        if (file == null) {
            file = new NodeModel();
        }
        file.pid = cursor.getString(1);
        file.nid = cursor.getString(0);
        file.fileName = cursor.getString(2);
        file.countSize = cursor.getLong(3);
        file.fileHash = cursor.getString(4);
        file.type = cursor.getLong(5);
        file.fileCategory = cursor.getInt(6);
        file.createTime = cursor.getLong(7);
        file.modifyTime = cursor.getLong(8);
        file.attribute = cursor.getLong(9);
        file.favorite = cursor.getLong(10);
        file.status = cursor.getInt(11);
        file.mtime = cursor.getString(12);
        file.scid = cursor.getLong(13);
        file.nv = cursor.getLong(14);
        file.eid = cursor.getString(15);
        file.qid = cursor.getString(16);
        file.owner = cursor.getString(17);
        file.ownerQid = cursor.getString(18);
        file.isShare = cursor.getInt(19);
        file.shareName = cursor.getString(20);
        file.shareQid = cursor.getString(21);
        file.version = cursor.getLong(22);
        file.permission = cursor.getInt(23);
        file.isSync = cursor.getInt(24);
        file.isLink = cursor.getInt(25);
        return file;
    }

    public List<NodeModel> queryChildren(SQLiteDatabase db, String eid, NodeModel nodeModel) {

        List<NodeModel> nodes = new ArrayList<>();
        // Only folders (type 1) have children; any other node gives an empty list.
        if (nodeModel.type != 1L) {
            return nodes;
        }
        // A missing parent path is computed and given a trailing separator, because fillChildPath
        // concatenates names directly. A filePath that is already set is used as is, so it must
        // already end with the separator.
        if (TextUtils.isEmpty(nodeModel.filePath)) {
            fillFilePath(db, eid, nodeModel);
            if (!nodeModel.filePath.endsWith(File.separator)) {
                nodeModel.filePath += File.separator;
            }
        }
        Cursor cursor = null;
        try {
            cursor = db.query(this.tableName2, FileTable.fileQueryColumns, "eid=? AND pid=?",
                    new String[]{eid, nodeModel.nid}, null, null, null);

            // A child is skipped only when its whole path equals this string, ignoring case. So
            // only a folder of that name sitting directly under a root path of "/" is hidden, for
            // example "/" + name + "/".
            String systemFolderName1 = File.separator + ".360SysLib" + File.separator;

            while (cursor.moveToNext()) {
                NodeModel node = readFile(cursor, null);
                fillChildPath(nodeModel, node);

                if (!systemFolderName1.equalsIgnoreCase(node.filePath)) {
                    nodes.add(node);
                }
            }
        } catch (Exception e) {
            // Any failure is printed, and the children read so far are still returned.
            e.printStackTrace();
        } finally {
            IoUtils.close(cursor);
        }

        return nodes;
    }

    public final void fillChildPath(NodeModel parent, NodeModel child) {
        // Parent "/docs/" with folder "img" gives "/docs/img/", and with file "a.jpg" gives
        // "/docs/a.jpg".
        child.filePath = parent.filePath + child.fileName;

        if (child.type == 1L) {
            child.filePath += File.separator;
        }
    }

    /**
     * 替换节点children
     */
    public void replaceChildren(SQLiteDatabase db, String eid, String pid, List<NodeModel> children) {
        // An empty pid changes nothing. Otherwise, under the shared lock and in one transaction,
        // the folder's existing children for this eid are deleted and the given ones are inserted
        // with pid forced to this value. Any exception rolls back both the delete and the inserts.
        if (TextUtils.isEmpty(pid)) {
            return;
        }
        synchronized (lock) {
            db.beginTransaction();
            try {
                db.delete(tableName2, "eid=? AND pid=?"
                        , new String[]{eid, pid});
                if (children == null || children.isEmpty()) {
                    // A null or empty list commits the delete alone, so the folder ends up with no
                    // children; the return still runs the finally block that ends the transaction.
                    db.setTransactionSuccessful();
                    return;
                }
                SQLiteStatement statement = compileInsertStatement(db, tableName2, false);
                try {
                    for (NodeModel item : children) {
                        item.pid = pid;
                        bindFile(statement, item);
                    }
                } finally {
                    statement.close();
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    public void updateFileName(SQLiteDatabase db, String nodeKey, String showName) {
        ContentValues values = new ContentValues(1);
        values.put("file_name", showName);
        // Matches on nid alone, so the node is renamed under every eid that holds it.
        db.update(tableName2, values, "nid=?", new String[]{nodeKey});
    }
}
