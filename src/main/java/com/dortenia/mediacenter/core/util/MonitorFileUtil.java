/*
 * Copies streams and files to disk with progress callbacks and a cancel handle, and adds small
 * helpers to read, write, name and delete files. Every copy overload ends in copy(InputStream,
 * long, File, Listener, boolean), or in copyWithChunk for HTTP chunked bodies. Both create missing
 * parent directories, note whether the target already existed, pass a StopCommand to the Listener,
 * and write through a FileOutputStream that replaces the file's contents. Cancelling sets a flag
 * on the StopCommand, and the copy loops check it between reads. readFile and writeFile use UTF-8,
 * while load and readLine decode with the platform default charset.
 */
package com.dortenia.mediacenter.core.util;

import com.dortenia.mediacenter.common.logging.Log;
import com.dortenia.mediacenter.common.logging.LogFactory;
import com.dortenia.mediacenter.common.util.StringUtils;
import com.dortenia.mediacenter.core.http.HTTP;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class MonitorFileUtil {

    private final static Log logger = LogFactory
            .getLog(MonitorFileUtil.class);

    public static boolean copy(String srcFileName, String destFileName) {
        return copy(new File(srcFileName), new File(destFileName));
    }

    /**
     * Decodes an HTTP chunked body from srcIn into destFile; with chunked false it hands
     * everything to the plain copy. Here contentLength only feeds progress reports. Returns false
     * if a size line fails to parse, the copy is stopped, or an I/O error occurs. The source is
     * closed unless keepOpen is set.
     */
    public static boolean copyWithChunk(InputStream srcIn, long contentLength, File destFile, Listener listener, boolean chunked, boolean keepOpen) {
        if(!chunked){
            return copy(srcIn, contentLength, destFile, listener, keepOpen);
        }
        if (null == srcIn) {
            return false;
        }
        boolean result = true;
        FileOutputStream destOut = null;
        long copySize = 0l;

        try {
            // destFile must have a parent component; otherwise getParentFile() is null and the
            // resulting exception is caught by the outer handler, failing the copy.
            if (!destFile.getParentFile().exists()) {
                destFile.getParentFile().mkdirs();
            }
            // True when the target already existed, so that a stop deletes only a file this call
            // created.
            boolean isCopy = false;
            if (!destFile.exists()) {
                destFile.createNewFile();
                isCopy = false;
            } else {
                isCopy = true;
            }
            StopCommandImpl stopCommand = null;
            if (null != listener) {
                // The listener receives this handle in onStart; calling execute() on it sets
                // isExecute, which the loops below check.
                stopCommand = new StopCommandImpl(srcIn, destFile, isCopy);
                listener.onStart(stopCommand, isCopy, contentLength);
            }
            destOut = new FileOutputStream(destFile);
            BufferedInputStream bufin = new BufferedInputStream(srcIn);
            long chunkLength;
            // each chunk starts with its size as a hex line
            try{
                String chunkSizeStr = readLine(bufin);
                if(null!=chunkSizeStr){
                    // Example: the line "1A\r\n" reaches here as "1A" and parses to 26 bytes.
                    chunkLength=Long.parseLong(chunkSizeStr.trim(), 16); 
                }else{
                    chunkLength=0;
                }
            } catch (Exception e) {
                logger.error("File ChunkCopy Get length error. ", e);
                chunkLength=0;
                result=false;
            }
            // Running sum of the parsed chunk sizes; it serves as the progress total when
            // contentLength is not positive.
            long totalLength = chunkLength;

            // A zero-size chunk ends decoding; any trailer lines after it are left unread in the
            // stream.
            while (0 < chunkLength) {
                long maxSizePer =HTTP.getChunkSize();
                long curSize = chunkLength;
                long chunkCopySize = 0;
                // The buffer is reallocated per chunk at min(chunk size, HTTP.getChunkSize()). For
                // example, a 26-byte chunk with a limit of 10 uses a 10-byte buffer and reads of
                // at most 10, 10 and 6 bytes.
                byte[] datas = new byte[(int) (curSize > maxSizePer ? maxSizePer
                        : curSize)];
                while (chunkCopySize < chunkLength) {
                    int copySizePer = (int) (chunkLength - chunkCopySize > maxSizePer ? maxSizePer
                            : (chunkLength - chunkCopySize));

                    if (copySizePer > 0) {
                        if (null != stopCommand && stopCommand.isExecute) {
                            result = false;
                            return false;
                        }
                        try {
                            int readSize = bufin.read(datas,0,copySizePer);
                            // If the stream ends inside a chunk, the next readLine returns an
                            // empty string, which fails to parse, so the result becomes false.
                            if(readSize<0){
                                break;
                            }
                            destOut.write(datas, 0, readSize);
                            chunkCopySize += readSize;
                            copySize += readSize;
                            if (null != listener) {
                                // Example: with contentLength -1, after two chunks of 26 and 40
                                // bytes the total reported is 66.
                                long reportTotal = contentLength;
                                if (reportTotal <= 0) {
                                    reportTotal = totalLength;
                                }
                                listener.onUpdate(copySize, reportTotal);
                            }
                        } catch (Exception e) {
                            logger.error("File ChunkCopy error. ", e);
                            result = false;
                            // Returning from inside the try still runs the finally block, so the
                            // listener's onStop receives false.
                            return false;

                        }
                    } else {
                        break;
                    }
                }
                if (null!=stopCommand && stopCommand.isExecute) {
                    result = false;
                    return false;
                }
                // skip the CRLF that ends the chunk data
                long skipSize=0;
                // skip() may skip fewer bytes than asked, so this repeats until both bytes are
                // skipped; end of stream ends the loop.
                while (true ) {
                    long curSkip=bufin.skip(2L - skipSize);
                    if(curSkip<=0){
                        // skip can return 0 without being at the end, so a single read() decides:
                        // one byte counts as skipped, -1 means end of stream.
                        curSkip = bufin.read() < 0 ? -1 : 1;
                    }
                    if(curSkip>=0){
                        skipSize+=curSkip;
                        if(skipSize<2){
                            continue;
                        }
                    }
                    break;
                }
                try{
                    // The next size line starts right after the chunk's CRLF, which is why those
                    // two bytes are consumed first.
                    String chunkSizeStr = readLine(bufin);
                    if(null!=chunkSizeStr){
                        chunkLength=Long.parseLong(chunkSizeStr.trim(), 16); 
                    }else{
                        chunkLength=0;
                    }
                    totalLength+=chunkLength;
                }catch(Exception e){
                    logger.error("File ChunkCopy next chunk error. ", e);
                    chunkLength=0;
                    result=false;
                }
            }
            destOut.flush();
        } catch (Exception e) {
            logger.error("File ChunkCopy chunk error. ", e);
            result = false;
        } finally {
            // The destination is always closed; the source is closed only when keepOpen is false.
            // onStop runs on every path, including early returns.
            try {
                if (null != destOut) {
                    destOut.close();
                }
                if (!keepOpen) {
                    srcIn.close();
                }
            } catch (IOException e) {
                logger.error("File ChunkCopy close stream error. ", e);
            }
            if (null != listener) {
                listener.onStop(copySize, result);
            }
        }
        return result;
    }
    /**
     * Removes the directory only if it has no entries left.
     */
    private static void deleteDir(File dir){
        if(dir.listFiles().length==0){
            File f=dir.getAbsoluteFile();
            f.delete();
        }
    }
    /**
     * Recursively empties dir but leaves dir itself in place. Returns false when dir is missing or
     * an exception occurs, and true otherwise, because the results of File.delete are ignored.
     */
    public static boolean deleteFile(File dir) {
        if (!dir.exists()){
            return false;
        }
        try {
            File[] list = dir.listFiles();
            for (int i = 0; i < list.length; i++) {
                System.out.println(list[i].getName());
                if (list[i].isDirectory()) {
                    if(list[i].listFiles().length!=0){
                        // A non-empty subdirectory is emptied first so that deleteDir can then
                        // remove it.
                        deleteFile(list[i]);
                    }
                        deleteDir(list[i]);
                    }
                 else
                    list[i].delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Builds a relative name of the current year and month as six digits, a slash, a random UUID
     * and the original extension. For example, "clip.mp4" becomes "<yyyyMM>/<uuid>.mp4", and a
     * name without a dot gets no extension.
     */
    public static String generateFilename(String filename) {
        String path = (new SimpleDateFormat("yyyyMM")).format(new Date());
        int index = filename.lastIndexOf('.');
        String ext = "";
        if (index != -1) {
            ext = filename.substring(index);
        }
        filename = path + "/" + UUID.randomUUID() + ext;
        return filename;
    }

    /**
     * Returns the text after the last dot: "a.tar.gz" gives "gz", "a." gives "", a name with no
     * dot gives "", and null gives null.
     */
    public final static String getSuffix(String fileName) {
        if (fileName == null)
            return null;

        int begin = fileName.lastIndexOf(".");
        if (begin < 0)
            return "";

        return fileName.substring(begin+1, fileName.length());
    }

    /**
     * Matches any non-empty name whose lowercase form ends in the letters "xml", with or without a
     * dot before them.
     */
    public final static boolean isXMLFileName(String filename) {
        if (!StringUtils.hasLength(filename)
                ) {
            return false;
        }
        filename = filename.toLowerCase();
        return filename.endsWith("xml")
                ;
    }

    /**
     * Reads a classpath resource looked up at the root path "/" + filename; returns null on any
     * failure, including a missing resource.
     */
    public final static String load(String filename) {
        InputStream is = null;

        try {
            is = FileUtil.class.getResourceAsStream("/" + filename);
            return load(is);
        } catch (Exception e) {
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }

        return null;
    }

    /**
     * Reads the file as UTF-8 and ends every line with "\r\n" whatever the original line endings
     * were. On a read error it returns whatever was collected, possibly "".
     */
    public static String readFile(String filePath) {

        StringBuffer buffer = new StringBuffer();
        String line;

        File file;
        try {
            file = new File(filePath);
        } catch (Exception e) {
            return buffer.toString();
        }

        FileInputStream fin = null;
        try {
            fin = new FileInputStream(file);
            InputStreamReader din = new InputStreamReader(fin, "UTF-8");
            BufferedReader reader = new BufferedReader(din);

            while ((line = reader.readLine()) != null) {
                buffer.append(line).append("\r\n");
            }
            reader.close();
            din.close();
            fin.close();

        } catch (Exception e) {

        } finally {
            if (fin != null) {
                try {
                    fin.close();
                } catch (IOException e) {
                }
            }
        }
        return buffer.toString();
    }

    /**
     * Reads one byte at a time so that the stream is left positioned right after the '\n', ready
     * for the binary reads that follow. Every '\r' is dropped. At end of stream it returns the
     * bytes gathered so far, or "" if there were none.
     */
    private static String readLine(BufferedInputStream bufin) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] buf = new byte[1];
        try {
            int readSize = bufin.read(buf);
            while (readSize > 0) {
                if (buf[0] == '\n') {
                    break;
                } else if(buf[0]!='\r'){
                    data.write(buf[0]);
                }
                readSize = bufin.read(buf);

            }
        } catch (Exception e) {
            logger.error("File Copy Read line error. ", e);
        }
        return data.toString();
    }

    /**
     * Overwrites the file with content encoded as UTF-8. Returns false if opening or writing
     * throws, and ignores errors while closing.
     */
    public static boolean writeFile(String file, String content) {

        OutputStreamWriter writer = null;
        FileOutputStream fout = null;
        try {

            File f = new File(file);
            fout = new FileOutputStream(f);
            writer = new OutputStreamWriter(fout, "UTF-8");
            writer.write(content);

        } catch (Exception e) {
            return false;
        } finally {
            try {
                if (null != writer) {
                    // Closing the writer first flushes its buffered, encoded characters into fout.
                    writer.close();
                }
                if (null != fout) {
                    fout.close();
                }
            } catch (Exception e) {

            }
        }

        return true;
    }

    /**
     * Returns false if the source cannot be opened; the delegate closes the stream it receives.
     */
    public static boolean copy(File srcFile, File destFile) {
        FileInputStream srcIn = null;
        try {
            srcIn = new FileInputStream(srcFile);
            return copy(srcIn, destFile);
        } catch (FileNotFoundException e) {
            return false;
        }
    }

    public static boolean copy(InputStream srcIn, String destFileName) {
        return copy(srcIn, new File(destFileName));
    }

    public static boolean copy(InputStream srcIn, File destFile) {
        // -1 marks the length as unknown, so the copy runs until end of stream with no listener
        // and closes the source.
        return copy(srcIn, -1, destFile, null, false);
    }

    /**
     * Copies srcIn to destFile in reads of up to 512 KiB. A positive contentLength caps the copy
     * at that many bytes; zero or negative means copy until end of stream.
     */
    public static boolean copy(InputStream srcIn, long contentLength, File destFile, Listener listener, boolean keepOpen) {
        if (null == srcIn) {
            return false;
        }
        boolean result = true;
        FileOutputStream destOut = null;
        long copySize = 0l;

        try {
            if (!destFile.getParentFile().exists()) {
                destFile.getParentFile().mkdirs();
            }
            boolean isCopy = false;
            if (!destFile.exists()) {
                destFile.createNewFile();
                isCopy = false;
            } else {
                isCopy = true;
            }
            StopCommandImpl stopCommand = null;
            if (null != listener) {
                stopCommand = new StopCommandImpl(srcIn, destFile, isCopy);
                listener.onStart(stopCommand, isCopy, contentLength);
            }
            destOut = new FileOutputStream(destFile);

            byte[] datas = new byte[1024 * 512];
            // Example: with contentLength 600 KiB the first read asks for 512 KiB, and with 100
            // bytes it asks for exactly 100.
            long maxNum = (contentLength > 0 && 1024 * 512 >= contentLength) ? contentLength : 1024 * 512;
            int curSize = srcIn.read(datas, 0, (int) maxNum);
            copySize = 0;
            // Stops when a read returns 0 or less, or once a known length has been reached.
            while (curSize > 0 && (contentLength <= 0 || copySize < contentLength)) {
                destOut.write(datas, 0, curSize);
                copySize += curSize;
                if (null != listener) {

                    listener.onUpdate(copySize, contentLength);
                }
                // Continuing the 600 KiB example: after 512 KiB the next request is the remaining
                // 88 KiB. After that maxNum is 0, no read happens, and the loop ends because
                // copySize has reached contentLength.
                maxNum = contentLength > 0 ? contentLength - copySize : 1024 * 512;
                maxNum = maxNum > 1024 * 512 ? 1024 * 512 : maxNum;
                if (maxNum > 0) {
                    if(null!=stopCommand && stopCommand.isExecute){
                        result = false;
                        return false;
                    }
                    curSize = srcIn.read(datas, 0, (int) maxNum);
                }
            }
            // Succeeds when the length was negative or every expected byte arrived; with
            // contentLength 0 this is also true.
            result = contentLength < 0 || copySize >= contentLength;
            destOut.flush();
        } catch (Exception e) {
            logger.error("File Copy error. ", e);
            // The target is deleted on any error, including a file that already existed before the
            // copy.
            destFile.delete();
            result = false;
        } finally {
            try {
                if (null != destOut) {
                    destOut.close();
                }
                if (!keepOpen) {
                    srcIn.close();
                }
            } catch (Exception e) {
                logger.error("File Copy Close stream error. ", e);
            }
            if (null != listener) {
                listener.onStop(copySize, result);
            }
        }
        return result;
    }

    /**
     * Reads the whole stream into memory through a 512 KiB buffer, closes it, and decodes the
     * bytes with the default charset. Returns null on any exception.
     */
    public final static String load(InputStream is) {
        int _kb = 512; // 512k
        final int _K = _kb * 1024;
        byte[] item = new byte[_K];
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            int n = is.read(item);
            while (n > 0) {
                os.write(item, 0, n);
                n = is.read(item);
            }
            is.close();
            return os.toString();
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Cancel handle created for each listened copy. It holds the source and target so that a stop
     * can close the one and discard the other.
     */
    private static class StopCommandImpl implements StopCommand {

        boolean isExecute = false;
        boolean isExist = false;
        InputStream srcIn;
        File destFile;


        public StopCommandImpl(InputStream srcIn, File destFile, boolean isExist) {
            this.srcIn = srcIn;
            this.destFile = destFile;
            this.isExist = isExist;
        }

        @Override
        public void execute() {
            // The copy loops check this flag between reads, so the copy ends at its next check and
            // reports failure.
            isExecute = true;
            if (!isExist) {
                destFile.delete();
            }
            try {
                if (null != srcIn) {
                    srcIn.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * Progress callbacks: onStart comes before the first write, onUpdate after each write with the
     * running byte count, and onStop once at the end with the count and the result.
     */
    public static interface Listener {

        void onStart(StopCommand stopCommand, boolean isCopy, long contentLength);

        void onUpdate(long copySize, long totalSize);

        void onStop(long copySize, boolean success);

    }

    public static interface StopCommand {

        void execute();
    }

}
