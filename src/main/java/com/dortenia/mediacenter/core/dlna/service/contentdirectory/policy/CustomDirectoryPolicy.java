/*
 * Keeps the set of shared media directories in a SQLite table, shows each one as a container under
 * the root node, and rescans them on a background thread. The constructor only prepares the root
 * node and the table; start() loads the stored directories, registers media store observers and
 * launches the update thread, and stop() undoes this. run() sleeps in short ticks, scans newly
 * added directories straight away, and does a full rescan once the content interval has passed or
 * a rescan was forced. MediaObserver forces a rescan when the media store changes. The list, the
 * root node and the immediate queue are changed from several threads, using the volatile flags and
 * the dirList monitor.
 */
package com.dortenia.mediacenter.core.dlna.service.contentdirectory.policy;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.dortenia.mediacenter.common.database.DatabaseHelper;
import com.dortenia.mediacenter.common.database.impl.AndroidDaoImpl;
import com.dortenia.mediacenter.common.logging.Log;
import com.dortenia.mediacenter.common.logging.LogFactory;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.ContentDirectory;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.ContentServicePolicy;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.Directory;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.DirectoryList;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.directory.file.FileItemDirectory;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.ContentNode;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.container.RootNode;
import com.dortenia.mediacenter.core.util.Mutex;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CustomDirectoryPolicy extends ContentServicePolicy implements
    Runnable
{
    public static final String DATABASE_NAME = "medialibrary.db";
    
    public static final String TAB_DIRECOTRY = "sharedirectory";
    public static final String COL_ID = "id";
    public static final String COL_TITLE = "title";
    public static final String COL_PATH = "path";
    public static final String COL_DATA_DATE = "dataDate";
    
    /**
     * Milliseconds between full rescans; run() compares it with the time elapsed since the last
     * rescan began.
     */
    private static final int DEFAULT_CONTENTUPDATE_INTERVAL = 120000;
    /**
     * Milliseconds each loop of run() sleeps, so a queued or forced scan waits up to about this
     * long.
     */
    private static final int DEFAULT_SYSTEMUPDATEID_INTERVAL = 2000;
    
    private static Log logger = LogFactory.getLog(CustomDirectoryPolicy.class);

    private ContentDirectory mContentDirectory;
    
    private Context mContext;
    
    private ContentObserver mMediaObserver;
    
    private ContentResolver mContentResolver;
    
    private DatabaseHelper dbHelper;
    
    private long contentUpdateInterval;

    private long systemUpdateIDInterval;

    private boolean isStart;

    private RootNode rootNode;

    /**
     * Condition of the run() loop: start() sets it before the thread begins and stop() clears it.
     */
    private volatile boolean runUpdateContent = false;

    private Thread updateContentThread;
    
    /**
     * True while a full rescan is running; MediaObserver's runnable waits for it to turn false
     * before forcing another rescan.
     */
    private volatile boolean isRunningUpdateContent = false;
    
    /**
     * When set, the next tick skips the interval check; start() sets it so the first tick does a
     * full scan.
     */
    private volatile boolean forceUpdateContent = false;

    /**
     * Directories waiting for an immediate scan, keyed by path, so a directory queued twice is
     * scanned once.
     */
    private Map<String, Directory> immTaskQueue = new ConcurrentHashMap<String, Directory>();

    private Mutex mutex = new Mutex();

    /**
     * Its monitor guards changes to the list together with the matching root node changes.
     */
    private volatile DirectoryList dirList = new DirectoryList();

    /**
     * The policy does not run after construction; start() has to be called to load directories and
     * begin updating.
     */
    public CustomDirectoryPolicy(ContentDirectory contentDirectory)
    {
        this.mContentDirectory = contentDirectory;
        mContext = contentDirectory.getContext();
        
        setSystemUpdateInterval(DEFAULT_SYSTEMUPDATEID_INTERVAL);
        setContentUpdateInterval(DEFAULT_CONTENTUPDATE_INTERVAL);
        
        initRootNode();

        mContentResolver = mContext.getContentResolver();
        // 初始化共享目录表
        AndroidDaoImpl dbDao = new AndroidDaoImpl(mContext, DATABASE_NAME);
        dbHelper = new DatabaseHelper(dbDao);
        initTable();
    }
    
    /**
     * Tries every entry and always returns true, whatever each addDirectory call returns.
     */
    private boolean addDirectories(DirectoryList directroyList, boolean excuteImmTask)
    {
        for (int i = 0; i < directroyList.size(); i++)
        {
            addDirectory(directroyList.getDirectory(i), excuteImmTask);
        }
        return true;
    }
    
    private boolean addDirectory(Directory dir)
    {
        return addDirectory(dir, true);
    }

    /**
     * Returns a snapshot of the directories that still exist on disk. Any directory whose file is
     * gone is dropped from the immediate queue, the root node and the list, so each full update
     * also prunes vanished shares.
     */
    private synchronized DirectoryList getDirectoryList()
    {
        DirectoryList list = new DirectoryList();

        synchronized (dirList)
        {
            for (Iterator<Directory> iter = dirList.iterator(); iter.hasNext();)
            {
                Directory directory = iter.next();
                if (directory.isFileExisted())
                {
                    list.add(directory);
                }
                else
                {
                    immTaskQueue.remove(directory.getPath());
                    rootNode.removeNode(directory);
                    iter.remove();
                }
            }
        }
        return list;
    }

    /**
     * Matches on path only, so two Directory objects with the same path count as the same share.
     */
    private boolean hasDirectory(Directory dir)
    {
        Directory findDir = dirList.getDirectoryByPath(dir.getPath());
        return (findDir == null) ? false : true;
    }
    
    private void initDBDirectoryList()
    {
        // Stored directories are added without immediate scans; start() forces a full rescan right
        // after instead.
        addDirectories(queryShareDirectory(), false);
    }

    private void initRootNode()
    {
        rootNode = new RootNode();

        rootNode.setDefaultSearchClass();

        rootNode.setContentDirectory(mContentDirectory);
    }

    private void initTable()
    {
        // The table is created only once, and its columns are those the queries below read and
        // write.
        if (!dbHelper.isExistTable("sharedirectory"))
        {
            StringBuffer buffer = new StringBuffer();
            buffer.append("CREATE TABLE ").append(TAB_DIRECOTRY);
            buffer.append(" (");
            buffer.append("id INTEGER PRIMARY KEY AUTOINCREMENT");
            buffer.append(",");
            buffer.append("title TEXT").append(",");
            buffer.append("path TEXT").append(",");
            buffer.append("dataDate INTEGER");
            buffer.append(");");

            dbHelper.execSQL(buffer.toString());
        }
    }

    /**
     * Marks the directory so any scan still in progress stops, then detaches it from the list and
     * the root node. It always returns true. The system update ID is bumped only while running so
     * clients re-browse.
     */
    private boolean removeDirectory(String path)
    {
        immTaskQueue.remove(path);
        synchronized (dirList)
        {
            Directory directory = dirList.getDirectoryByPath(path);
            if (directory != null)
            {
                directory.setNeedStopUpdate(true);
                dirList.remove(directory);
                rootNode.removeNode(directory);
            }
        }

        if (isRunning())
        {
            mContentDirectory.updateSystemUpdateID();
        }
        return true;
    }

    // 转义 SQL 字符串中的单引号
    private static String escapeSql(String value)
    {
        // Doubles each single quote so the value can sit inside a quoted SQL literal, for example
        // O'Neil becomes O''Neil; null stays null.
        return (value == null) ? null : value.replace("'", "''");
    }
    
    public boolean addShareDirectory(String path)
    {
        File dir = new File(path);
        return addShareDirectory(dir);
    }
    
    public boolean deleteShareDirectory(String path)
    {
        // Made absolute so it matches the path stored by addShareDirectory(File), which saves
        // getAbsolutePath().
        path = new File(path).getAbsolutePath();
        StringBuffer buffer = new StringBuffer();
        buffer.append("DELETE FROM ").append(TAB_DIRECOTRY);
        buffer.append(" WHERE ");
        buffer.append(COL_PATH).append(" = '").append(escapeSql(path)).append("'");
        boolean result = dbHelper.delete(buffer.toString(), null);
        // The in-memory removal happens whether or not a row was deleted, and the result reports
        // only the database delete.
        removeDirectory(path);
        return result;
    }

    public ContentNode findContentNodeByID(String objectID)
    {
        return getRootNode().findContentNodeByID(objectID);
    }

    public long getContentUpdateInterval()
    {
        return contentUpdateInterval;
    }

    public long getSystemUpdateIDInterval()
    {
        return systemUpdateIDInterval;
    }

    public boolean isRunning()
    {
        return isStart;
    }

    /**
     * lock
     */
    public void lock()
    {
        mutex.lock();
    }

    /**
     * Builds a FileItemDirectory for each stored row from its title and path. IDs and parents are
     * set later in addDirectory.
     */
    public DirectoryList queryShareDirectory()
    {
        DirectoryList list = new DirectoryList();
        
        StringBuffer buffer = new StringBuffer();
        buffer.append("SELECT ").append(COL_TITLE).append(", ").append(
            COL_PATH);
        buffer.append(" FROM ").append(TAB_DIRECOTRY);
        
        List<Map> result = (List<Map>) dbHelper.query(buffer
            .toString());
        
        FileItemDirectory directory;
        String path;
        String title;
        for (Map map : result)
        {
            title = (String)map.get(COL_TITLE);
            path = (String)map.get(COL_PATH);
            directory = new FileItemDirectory(title, path);
            list.add(directory);
        }
        return list;
    }
    
    @Override
    public void run()
    {
        // Start time of the last full rescan, used to measure the content interval.
        long systemUpdateCurrentTime = System.currentTimeMillis();

        while (runUpdateContent)
        {
            try
            {
                // An interrupt from stop() or MediaObserver ends the sleep early, and the loop
                // then carries on.
                Thread.sleep(getSystemUpdateIDInterval());
            }
            catch (InterruptedException e)
            {
                logger.debug("It is interrupted.");
            }

            // After a restart only the newest thread keeps running, and a thread left over from an
            // earlier start() returns here.
            if (Thread.currentThread() != updateContentThread)
            {
                logger.debug("Exit updating content in old thread.");
                return;
            }

            // 即时执行
            for (Iterator<Map.Entry<String, Directory>> iter = immTaskQueue.entrySet().iterator(); iter.hasNext();)
            {
                Map.Entry<String, Directory> entry = iter.next();
                entry.getValue().updateContentList();
                iter.remove();
            }

            long updateContentCurrentTime = System.currentTimeMillis();
            // 未要求强制更新
            if (!forceUpdateContent)
            {
                // 时间未到或者目前正在更新
                if (getContentUpdateInterval() >= (updateContentCurrentTime - systemUpdateCurrentTime)
                        || isRunningUpdateContent)
                {
                    continue;
                }
            }
            logger.debug("Starting update content directory.");
            forceUpdateContent = false;
            isRunningUpdateContent = true;
            // The timer restarts from the moment this rescan began, not from when it ends.
            systemUpdateCurrentTime = updateContentCurrentTime;

            // getDirectoryList() first prunes vanished directories, then the remaining snapshot is
            // updated.
            getDirectoryList().update();
            isRunningUpdateContent = false;
            mContentDirectory.updateSystemUpdateID();
        }
        logger.debug("Exit updating content.");
    }

    public void setContentUpdateInterval(long interval)
    {
        contentUpdateInterval = interval;
    }

    public void setSystemUpdateInterval(long interval)
    {
        systemUpdateIDInterval = interval;
    }

    /**
     * Calling it again while started does nothing and returns true. Stored directories load before
     * the thread starts, and isStart is set only afterwards, so they are not put on the immediate
     * queue.
     */
    public boolean start()
    {
        if (isStart)
        {
            return true;
        }

        lock();

        initDBDirectoryList();
        
        // Observers post to the main looper's handler, so MediaObserver's runnable runs on the
        // main thread.
        Looper looper = Looper.getMainLooper();
        if (looper != null)
        {
            Handler handler = new Handler(looper);
            mMediaObserver = new MediaObserver(handler);
            mContentResolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, mMediaObserver);
            mContentResolver.registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true, mMediaObserver);
            mContentResolver.registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, mMediaObserver);
        }
        
        // Waits up to 2000 ms for a thread from an earlier start to finish before the new one
        // takes over; a thread still running exits at its next identity check.
        if (updateContentThread != null)
        {
            try
            {
                updateContentThread.join(2 * 1000);
            }
            catch (InterruptedException e)
            {
                
            }
            updateContentThread = null;
        }
        updateContentThread = new Thread(this, "Updating Content");
        // Must be set before the thread starts, or run() would see false and exit at once.
        runUpdateContent = true;
        forceUpdateContent = true;
        updateContentThread.start();
        
        isStart = true;

        unlock();

        return true;
    }
    
    /**
     * Only an existing directory is accepted. Its name becomes the title and its absolute path the
     * key. The row is inserted first, and the directory is added in memory only when the insert
     * succeeds. The result reports the insert.
     */
    public boolean addShareDirectory(File dir)
    {
        if (dir.exists() && dir.isDirectory())
        {
            
            String title = dir.getName();
            String path = dir.getAbsolutePath();
            
            StringBuffer buffer = new StringBuffer();
            
            buffer.append("INSERT INTO ").append(TAB_DIRECOTRY).append("(");
            buffer.append(COL_TITLE).append(",");
            buffer.append(COL_PATH).append(") ");
            buffer.append("VALUES ('").append(escapeSql(title)).append("', ");
            buffer.append("'").append(escapeSql(path)).append("');");
            
            boolean result = dbHelper.insert(buffer.toString(), null);
            if (result)
            {
                FileItemDirectory directory = new FileItemDirectory(title, path);
                addDirectory(directory);
            }
            
            return result;
        }
        return false;
    }

    public boolean stop()
    {
        if (!isStart)
        {
            return true;
        }

        lock();

        // Cleared before the interrupt so the woken thread leaves its loop instead of scanning
        // again.
        runUpdateContent = false;
        // Asks the directories still on disk to halt any scan in progress before the list is
        // emptied.
        getDirectoryList().stopUpdate();
        updateContentThread.interrupt();

        dirList.removeAllElements();

        rootNode.removeAllNodes();

        immTaskQueue.clear();
        
        if (mMediaObserver != null)
        {
            mContentResolver.unregisterContentObserver(mMediaObserver);
        }
        isStart = false;

        unlock();

        return true;
    }

    /**
     * unlock
     */
    public void unlock()
    {
        mutex.unlock();
    }

    /**
     * A directory whose path is already listed is ignored. The container ID comes from the path,
     * its parent is the root, and the immediate scan is queued only while running.
     */
    private boolean addDirectory(Directory dir, boolean excuteOmmTask)
    {
        // The container ID is derived from the path, so it comes from getNextContainerID for that
        // same path.
        boolean result = false;
        if (!hasDirectory(dir))
        {
            dir.setContentDirectory(mContentDirectory);

            dir.setID(mContentDirectory.getNextContainerID(dir.getPath()));
            dir.setParentID(rootNode.getID());

            synchronized (dirList)
            {
                dirList.add(dir);
                rootNode.addContentNode(dir);
            }
            
            // Before start() no thread drains the queue, so a directory added then gets no
            // immediate scan.
            if (excuteOmmTask && isRunning())
            {
                immTaskQueue.put(dir.getPath(), dir);
            }

            result = true;
        }
        return result;
    }

    
    
    public String getContentServicePolicyID()
    {
        return "A";
    }

    @Override
    public RootNode getRootNode()
    {
        return rootNode;
    }

    // 监听媒体库变化
    private class MediaObserver extends ContentObserver
    {
        private Handler mHanlder;
        
        private Runnable runnable = new Runnable()
        {
            
            @Override
            public void run()
            {
                // While a rescan is still finishing, the check polls again every 1000 ms.
                if (isRunningUpdateContent)
                {
                    mHanlder.postDelayed(this, 1000);
                    logger.debug("Media store changed. ");
                }
                else
                {
                    logger.debug("It has stopped current directory update. ");

                    mHanlder.removeCallbacks(this);

                    forceUpdateContent = true;
                    // The interrupt wakes run() from its sleep so the forced rescan starts on the
                    // next pass instead of after the rest of the tick.
                    updateContentThread.interrupt();
                }
            }
        };

        public MediaObserver(Handler handler)
        {
            super(handler);
            mHanlder = handler;
        }

        @Override
        public void onChange(boolean selfChange)
        {
            super.onChange(selfChange);
            logger.debug("Media store changed. ");
            // Changes are ignored once stop() has cleared the run flag.
            if (runUpdateContent)
            {
                logger.debug("Start stop current directory update. ");

                getDirectoryList().stopUpdate();

                // Dropping the pending check before posting a new one merges a burst of changes
                // into a single rescan one second after the last change.
                mHanlder.removeCallbacks(runnable);

                mHanlder.postDelayed(runnable, 1000);
            }
        }
    }

}
