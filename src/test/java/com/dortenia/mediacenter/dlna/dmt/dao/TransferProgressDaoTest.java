package com.dortenia.mediacenter.dlna.dmt.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.dortenia.mediacenter.common.database.DatabaseHelper;
import com.dortenia.mediacenter.common.database.RowCallback;
import com.dortenia.mediacenter.common.database.impl.AndroidDaoImpl;
import com.dortenia.mediacenter.dlna.dmt.model.TransferProgressItem;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TransferProgressDaoTest {

    private static TransferProgressItem progress(int transferId, long start, long current, long end) {
        TransferProgressItem item = new TransferProgressItem();
        item.setTransferId(transferId);
        item.setStartPos(start);
        item.setCurrentPos(current);
        item.setEndPos(end);
        return item;
    }

    @Test
    public void progressRowsAreStoredReadUpdatedAndFollowTheirTransfer() {
        AndroidDaoImpl dao = new AndroidDaoImpl(RuntimeEnvironment.getApplication(), "Transfers.db", false);
        DatabaseHelper helper = new DatabaseHelper(dao);
        // the trigger of TransferProgressDao needs the transfer table first
        helper.execSQL("CREATE TABLE transfer (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT)");
        helper.insert("INSERT INTO transfer (title) VALUES (?)", new Object[] {"clip's one"});
        TransferProgressDao progressDao = new TransferProgressDao(dao);

        assertTrue(progressDao.insert(progress(1, 500, 0, 900)));
        assertTrue(progressDao.insert(progress(2, 0, 10, 20)));
        List<TransferProgressItem> rows = progressDao.query(1);
        assertEquals(1, rows.size());
        assertEquals(500, rows.get(0).getCurrentPos());
        assertEquals(900, rows.get(0).getEndPos());

        assertTrue(progressDao.updateCurrentPos(rows.get(0).getId(), 700));
        List<Map<String, Object>> maps = helper.query("SELECT transfer_id, current_pos FROM transferprogress"
                + " WHERE transfer_id = ?", new Object[] {1});
        assertEquals(1L, maps.get(0).get("transfer_id"));
        assertEquals(700L, maps.get(0).get("current_pos"));
        assertEquals("clip's one", ((Map) helper.query("SELECT title FROM transfer").get(0)).get("title"));

        // deleting the transfer removes its progress rows through the trigger
        assertTrue(helper.delete("DELETE FROM transfer WHERE id = ?", new Object[] {1}));
        assertTrue(progressDao.query(1).isEmpty());
        assertEquals(1, progressDao.query(2).size());
        assertEquals(5, helper.getColumnCount("transferprogress"));
        dao.close();
    }

    @Test
    public void failuresBecomeFallbackValuesAndAnAndroidLogEntry() {
        AndroidDaoImpl dao = new AndroidDaoImpl(RuntimeEnvironment.getApplication(), "Broken.db") {
            @Override
            public List query(String query, RowCallback rowCallback) throws SQLException {
                throw new SQLException("disk gone");
            }
        };
        DatabaseHelper helper = new DatabaseHelper(dao);
        ShadowLog.clear();

        assertNull(helper.query("SELECT 1", (RowCallback) null));
        ShadowLog.LogItem item = ShadowLog.getLogsForTag("DatabaseHelper").get(0);
        assertEquals(Log.ERROR, item.type);
        assertEquals("Call query error", item.msg);
        assertEquals("disk gone", item.throwable.getMessage());

        // bad SQL and empty names are reported as failed, absent or empty
        assertFalse(helper.insert("INSERT INTO nowhere VALUES (?)", new Object[] {1}));
        assertEquals(0, helper.execSQL("NOT SQL"));
        assertFalse(helper.isExistTable(""));
        assertFalse(helper.isExistTable("nowhere"));
        assertEquals(0, helper.getColumnCount(null));
        assertTrue(helper.query("SELECT * FROM nowhere", new Object[0]).isEmpty());
    }

    @Test
    public void aFailedStatementDoesNotSwallowLaterWritesAndNullBindsAsNull() {
        AndroidDaoImpl dao = new AndroidDaoImpl(RuntimeEnvironment.getApplication(), "Txn.db", false);
        DatabaseHelper helper = new DatabaseHelper(dao);
        helper.execSQL("CREATE TABLE t (v TEXT)");
        assertFalse(helper.insert("INSERT INTO nowhere VALUES (?)", new Object[] {1}));
        assertTrue(helper.insert("INSERT INTO t VALUES (?)", new Object[] {"kept"}));
        assertEquals(1, helper.query("SELECT v FROM t WHERE ? IS NULL", new Object[] {null}).size());
        dao.close();
        DatabaseHelper again = new DatabaseHelper(new AndroidDaoImpl(RuntimeEnvironment.getApplication(), "Txn.db"));
        assertEquals(1, again.query("SELECT v FROM t").size());
    }
}
