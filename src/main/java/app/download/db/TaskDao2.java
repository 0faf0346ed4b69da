/*
 * Reads and writes upload job rows in the inherited tableName, and reaches their block rows
 * through a DownloadBlockDao built for the same eid. Every method takes the caller's
 * SQLiteDatabase, so opening it and, except in insertTasks, transactions stay with the caller.
 * Queries map each row through cursorToTask and filter by the status value 10000, by ids or by a
 * remote path prefix; most print query errors and return empty, partial or null results. Update
 * methods write a chosen set of columns to the row with the given _id and return the number of
 * rows changed.
 */
package app.download.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.cloud.upload.UploadBlockInfo;
import app.cloud.upload.UploadJobInfo;
import app.common.dialog.SqlUtils;
import app.common.util.IoUtils;
import app.transfer.db.BlockTable;
import app.transfer.db.BlockTidTable;
import app.transfer.db.TaskTidTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TaskDao2 extends DownloadTaskDao {
    
    /**
     * Block DAO for the same eid; the block methods below only forward to it.
     */
    public DownloadBlockDao sqlHelper;
    
    public TaskDao2(String eid) {
        super(eid);
        sqlHelper = new DownloadBlockDao(eid);
    }
    /**
     * Creates the task table under the name eid itself and the block table under the name
     * BlockTable derives from eid, both with the tid-bearing column sets; these tables have to
     * exist before any other method here can read or write them.
     */
    public static void createTables(SQLiteDatabase db,String eid){
        SqlUtils.createTableFromColumns(db, eid, TaskTidTable.taskColumnsWithTid);
        SqlUtils.createTableFromColumns(db,  BlockTable.blockTableName(eid), BlockTidTable.blockColumnsWithTid);
    }
    
    public void createTable(SQLiteDatabase db){
        // Despite the name, this deletes the block rows whose job row is gone; the upload manager
        // calls it after deleting the unfinished jobs.
        sqlHelper.deleteOrphanBlocks(db);
    }
    
    public int countBlocks(SQLiteDatabase db ,long jobId){
        // Despite the name, this deletes the job's block rows and returns how many went; the
        // upload manager calls it to drop a job's blocks.
        return sqlHelper.deleteByJobId(db, jobId);
    }
    public List<UploadBlockInfo> queryBlocks(SQLiteDatabase db,long jobId){
        return sqlHelper.queryByJobId(db, jobId);
    }
    

    /**
     * Returns every row for eid whose status is exactly 10000; if the query or a row read fails,
     * the error is printed and the rows read so far are returned.
     */
    public List<UploadJobInfo> queryActiveTasks(SQLiteDatabase db,String eid) {
        Cursor cursor = null;
        List<UploadJobInfo> list = new ArrayList<UploadJobInfo>();
        try {
            cursor = db.query(tableName,TaskTidTable.taskQueryColumnsWithTid, 
                    "eid=? AND status=10000", new String[] { eid }, null, null, null);
            while (cursor.moveToNext()) {
                list.add(cursorToTask(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(cursor);
        }
        return list;
    }
    
    /**
     * Returns the first matching row, or null when no row matches or the query throws.
     */
    public UploadJobInfo queryTaskById(SQLiteDatabase db,long taskDBId){
        Cursor cursor = null;
        UploadJobInfo uploadJobInfo = null;
        try {
            cursor = db.query(tableName,TaskTidTable.taskQueryColumnsWithTid, "_id=" + taskDBId, null, null, null, null);
            if(cursor.moveToNext()){
                uploadJobInfo =  cursorToTask(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            IoUtils.closeQuietly(cursor);
        }
        return uploadJobInfo;
        
    }
    
    /**
     * Null or empty ids return an empty list before any query, which also keeps the IN clause from
     * becoming "()". For ids [5, 9] the loop builds "(5,9," and deleteCharAt drops the trailing
     * comma to give "(5,9)". Rows come back in database order, not in the order of ids, and an id
     * with no row simply adds nothing.
     */
    public List<UploadJobInfo> queryTasksByIds(SQLiteDatabase db,List<Long> ids){
        if(ids == null || ids.isEmpty()){
            return new ArrayList<UploadJobInfo>();
        }
        Cursor cursor = null;
        List<UploadJobInfo> list = new ArrayList<UploadJobInfo>();
        StringBuilder sb = new StringBuilder();
        sb.append("(");
        for(long id : ids){
            sb.append(id).append(",");
        }
        sb.deleteCharAt(sb.length()-1);
        sb.append(")");
        try {
            cursor = db.query(tableName,TaskTidTable.taskQueryColumnsWithTid, "_id IN " + sb.toString(), null, null, null, null);
            while (cursor.moveToNext()) {
                list.add(cursorToTask(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            IoUtils.closeQuietly(cursor);
        }
        return list;
    }

    /**
     * Delegates to the inherited queryRunning with the tid-bearing column set, keyed by nid rather
     * than eid.
     */
    public Cursor queryCursor(SQLiteDatabase db,String nid){
        return queryRunning(db,nid,TaskTidTable.taskQueryColumnsWithTid);
    }
    

    /**
     * Same as queryActiveTasks but keeps the rows whose status differs from 10000.
     */
    public List<UploadJobInfo> queryInactiveTasks(SQLiteDatabase db,String eid) {
        Cursor cursor = null;
        List<UploadJobInfo> list = new ArrayList<UploadJobInfo>();
        try {
            cursor = db.query(tableName, TaskTidTable.taskQueryColumnsWithTid, 
                    "eid=? AND status!=10000", new String[] { eid }, null, null, null);
            while (cursor.moveToNext()) {
                list.add(cursorToTask(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(cursor);
        }
        return list;
    }
    
    /**
     * 根据远端文件路径前缀查询状态不为10000的任务，返回以远端文件路径为key的HashMap，
     * 按照状态降序排列
     */
    public HashMap<String ,UploadJobInfo> queryTasksByRemoteFile(SQLiteDatabase db ,String parentPath){
        Cursor cursor = null;
        UploadJobInfo uploadJobInfo = null;
        // The query runs outside the try, so a failing query throws to the caller, while a failure
        // during row reading is printed and the partial map is returned. Rows sharing a
        // remote_file overwrite each other in cursor order, so with statuses 500 and then 300 for
        // one path the map keeps the 300 row.
        cursor = db.query(tableName, TaskTidTable.taskQueryColumnsWithTid, "remote_file LIKE ? AND (status!=10000)", 
                new String[] { parentPath + "%" }, null, null, "status DESC", null);
        HashMap<String ,UploadJobInfo> map = new HashMap<String, UploadJobInfo>();
        try{
            while(cursor.moveToNext()){
                uploadJobInfo = cursorToTask(cursor);
                map.put(uploadJobInfo.remoteFile, uploadJobInfo);
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            IoUtils.closeQuietly(cursor);
        }
        return map;
    }
    
    /**
     * Despite the name, this inserts the blocks as new rows for job id through the block DAO and
     * returns its count.
     */
    public int updateBlocks(SQLiteDatabase db, List<UploadBlockInfo> blocks , long id) {
        return sqlHelper.insertBlocks(db, blocks, id);
    }
    
    /**
     * Forwards one block's offset, tid and hash for jobId and blockIndex to the block DAO and
     * returns the number of rows it changed.
     */
    public int updateRecord(SQLiteDatabase db, long jobId, int blockIndex,
    		int blockOffset, String tid, String blockHash) {
        int c = sqlHelper.updateBlock(db , jobId, blockIndex,  blockOffset,  tid,
        		 blockHash);
        return c;
    }
    
    /**
     * -1 and null tell updateTaskFields to leave the remaining fields as they are.
     */
    public final int updateStatus(SQLiteDatabase db, long id, int status, int stage) {
        return updateTaskFields(db, id, status, stage, -1, -1, -1L, -1L, null);
    }
    
    /**
     * 只更新值不为-1（或不为null）的字段
     */
    public final int updateTaskFields(SQLiteDatabase db, long id, int status, int stage, int progress,
            int totalBlock, long finishTime, long fileSize, String fileHash) {
        // Because -1 and null mean "leave as is", none of these columns can be set to -1 or to
        // null through this method. With status 300 and every other argument at its sentinel, only
        // the status column is written.
        ContentValues values = new ContentValues();
        if (status != -1) {
            values.put("status", status);
        }
        if (stage != -1) {
            values.put("stage", stage);
        }
        if (progress != -1) {
            values.put("progress", progress);
        }
        if (fileHash != null) {
            values.put("file_hash", fileHash);
        }
        if (totalBlock != -1) {
            values.put("total_block", totalBlock);
        }
        if (finishTime != -1L) {
            values.put("finish_time", finishTime);
        }
        if (fileSize != -1L) {
            values.put("file_size", fileSize);
        }
        return db.update(tableName, values, "_id=" + id, null);
    }
    
    /**
     * Writes all eight columns unconditionally, so a null fileHash, time string or remoteFile
     * clears that column rather than keeping its value.
     */
    public final int updateTaskInfo(SQLiteDatabase db, long id, int stage, int progress, int totalBlock,
            long fileSize, String fileHash, String fileModifyTime, String fileCreateTime, String remoteFile) {
        ContentValues values = new ContentValues();
        values.put("stage", stage);
        values.put("progress", progress);
        values.put("total_block", totalBlock);
        values.put("file_size", fileSize);
        values.put("file_hash", fileHash);
        values.put("file_modify_time", fileModifyTime);
        values.put("file_create_time", fileCreateTime);
        values.put("remote_file", remoteFile);
        return db.update(tableName, values, "_id=" + id, null);
    }
    
    /**
     * task.source must be non-null, or this throws before any update.
     */
    public final int updateStageAndAddressToken(SQLiteDatabase db, UploadJobInfo task, int stage) {
        // Stores the address token, the auto-commit flag and the version together with the host,
        // ipList and isHttps of task.source, addressed by task.id.
        ContentValues values = new ContentValues();
        values.put("stage", stage);
        values.put("auto_commit", task.autoCommit);
        values.put("address_token", task.addressToken);
        values.put("url_host", task.source.host);
        values.put("url_ip_list", task.source.ipList);
        values.put("url_is_https", task.source.isHttps);
        values.put("version", task.version);
        return db.update(tableName, values, "_id=" + task.id, null);
    }
    
    /**
     * Writes stage, progress and tid in one update, so the three change together.
     */
    public final int updateProgressAndTid(SQLiteDatabase db, long id, int stage, int progress, String tid) {
        ContentValues values = new ContentValues();
        values.put("stage", stage);
        values.put("progress", progress);
        values.put("tid", tid);
        return db.update(tableName, values, "_id=" + id, null);
    }
    
    /**
     * Writes the stage and commit token together in a single row update.
     */
    public final int updateStageAndCommitToken(SQLiteDatabase db, long id, int stage, String commitToken) {
        ContentValues values = new ContentValues();
        values.put("stage", stage);
        values.put("commit_token", commitToken);
        return db.update(tableName, values, "_id=" + id, null);
    }
    
    /**
     * Inserts each task as a new row with stage 0, status 500 and one shared create_time, and
     * writes the new row id, or -1, back into task.id. Returns how many inserts succeeded and
     * stayed committed; a null list throws inside the try, which is printed, and 0 is returned.
     */
    public final int insertTasks(SQLiteDatabase db,List<UploadJobInfo> tasks){
        int ret = 0;
        // One ContentValues object is cleared and refilled for each task instead of being
        // allocated per row.
        ContentValues values = new ContentValues();
        Long now = System.currentTimeMillis();
        Integer status = 500;
        Integer stage = 0;
        int i=0;
        int batchStart = 0;
        int batchRet = 0;
        try {
        	db.beginTransaction();
            for (UploadJobInfo task : tasks) {
                values.clear();
                SqlUtils.buildContentValues(values,
                        "nid",task.nid,
                        "owner_qid",task.ownerQid,
                        "eid",task.eid,
                        "storage_type",task.storageType,
                        "local_file",task.localFile,
    					"remote_file",task.remoteFile,
    					"file_size",task.fileSize, 
    					"file_category", task. fileCategory ,
    					"priority", task. priority ,
    					"stage",stage ,
    					"status", status,
    					"create_time", now,
    					"only_wifi",task.onlyWifi,
    					"compress_level",task.compressLevel, 
    					"file_header", task.fileHeader,
    					"file_exif",task.fileExif);
                // SQLiteDatabase.insert returns -1 when the row could not be written, so only
                // other ids add to the counts.
                task.id = db.insert(tableName, null, values);
                i++;
                if(task.id != -1){
                	ret++;
                	batchRet++;
                }
                // 每300条提交一次事务
                if(i % 300 == 0){
                	db.setTransactionSuccessful();
                	db.endTransaction();
                	db.beginTransaction();
                	batchStart = i;
                	batchRet = 0;
                }
            }
            // Marks only the last, still open batch as successful; the endTransaction in the
            // finally block then commits it.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            // The open batch never got setTransactionSuccessful, so the endTransaction in the
            // finally block rolls it back; its successes are taken off ret and its task ids reset
            // to -1, while earlier 300-row batches stay committed. If the 620th of 650 inserts
            // throws, rows 601 to 619 are undone and ret comes back as 600.
            ret -= batchRet;
            for (int j = batchStart; j < i; j++) {
                tasks.get(j).id = -1;
            }
        } finally {
        	if(db != null)
        		db.endTransaction();
        }
        
        return ret;
        
    }
    
    /**
     * Casts the object built by the inherited readTask for the current row to UploadJobInfo.
     */
    public UploadJobInfo cursorToTask(Cursor c){
        return (UploadJobInfo) readTask(c, 1);
    }
}
