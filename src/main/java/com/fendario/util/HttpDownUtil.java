/*
 * Downloads a URL into a file under external storage by splitting it into threadNum parts. Each
 * part is written by a SaveFileThread through its own RandomAccessFile at that part's start
 * offset. save2SDCard blocks on a CountDownLatch until every part has ended, then reports 0, or -1
 * if any part or the setup threw. threadNum is static, so changing it affects every instance.
 * MyRunnable separately reports a progress counter held in the instance field sign.
 */
package com.fendario.util;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpDownUtil{
    private static int threadNum = 10;
    private static final String SDPATH = Environment.getExternalStorageDirectory().getPath() + "/";//外部存储路径
    /**
     * Raised by 10 on each MyRunnable run, so successive messages from one instance carry 10, 20,
     * 30 and so on.
     */
    private int sign = 0;
    /**
     * Volatile because worker threads set it and the caller reads it after the latch opens.
     */
    private volatile boolean partFailed = false;

    public HttpDownUtil() {
    }


    public static int getThreadNum() {
        return threadNum;
    }


    public static void setThreadNum(int threadNum) {
        HttpDownUtil.threadNum = threadNum;
    }

    /**
     * 判断文件是否存在
     */
    public boolean isExistFile(String strPath){
        boolean bool = false;
        File file = new File(strPath);
        bool = file.exists();
        return bool;
    }

    /**
     * 创建目录
     */
    public void createDir(String strPath){
        if(strPath != null && !"".equals(strPath)) {
            //传入的文件夹
            File dir = new File(strPath);
            //判断文件夹是否存在,如果不存在就创建文件夹
            if (!dir.isDirectory()) {
                dir.mkdirs();
            }
        }
    }

    /**
     * 保存文件到外部存储
     */
    public int save2SDCard(String url, String strPath, String strFile){
        createDir(SDPATH + strPath);
        //RandomAccessFile 随机读写一个文件实例
        RandomAccessFile randomFile = null;
        try {
            File fileName = new File(SDPATH + strPath, strFile);
            Log.d("mydebug", "fileName....1" + SDPATH + strPath + strFile);
            //如果文件存在就删除文件
            if(fileName.exists()){
                // An existing file is deleted so that a previous, longer download leaves no
                // trailing bytes.
                fileName.delete();
            }
            // The pool always has 10 threads whatever threadNum is; with 12 parts, the last 2 wait
            // in the queue until a thread frees up.
            ExecutorService exec = Executors.newFixedThreadPool(10);//参数为线程数
            // One count per part; await below returns once each part's run has ended, well or not.
            CountDownLatch doneSignal = new CountDownLatch(threadNum);
            Log.d("mydebug", "readding....1");
            // With threadNum 0 the latch starts at zero and no part runs, so await returns at once
            // and 0 is returned. A negative threadNum makes the latch constructor throw, and -1 is
            // returned.
            for (int i = 1; i <= threadNum; i++) {
                Log.d("mydebug", "readding....2");
                //创建DownloadUtil对象
                DownloadUtil downloadFile = new DownloadUtil();//多线程下载文件的辅助类

                downloadFile.setUrl(url);
                downloadFile.setThreadNumTotal(threadNum);
                downloadFile.setCurrentThread(i);


                // Each part opens its own handle in "rwd" mode, so every write is synced to the
                // device and no handle is shared between threads; the part's run closes it.
                randomFile = new RandomAccessFile(fileName, "rwd");
                //创建保存任务
                Runnable fileSaver = new SaveFileThread(randomFile, downloadFile, doneSignal);
                //执行读取任务
                exec.execute(fileSaver);
            }
            doneSignal.await();
            exec.shutdown();
            Log.d("mydebug", "download is finish!");
            // Reached only after all parts have counted down, so partFailed reflects every part.
            return partFailed ? -1 : 0;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * 多线程，保存文件
     */
    class SaveFileThread implements Runnable {
        //RandomAccessFile对象
        private RandomAccessFile randomFile;
        //DownloadUtil对象
        private DownloadUtil downloadFile;
        private CountDownLatch countDownLatch;


        public SaveFileThread() {
        }

        public SaveFileThread(RandomAccessFile randomFile,
                              DownloadUtil downloadFile, CountDownLatch countDownLatch) {
            this.randomFile = randomFile;
            this.downloadFile = downloadFile;
            this.countDownLatch=countDownLatch;
        }

        /**
         * countDown is reached whether the part succeeds or throws; a part that throws marks the
         * download failed.
         */
        public void run(){
            InputStream is = null;
            try {
                //获得输入流
                is = downloadFile.getInputStreamByThreadNum();
                //定位文件开始写入位置
                randomFile.seek(downloadFile.getStartPos());
                // Copies in 80 KB chunks until the part's stream reports end of input.
                byte[] tmp = new byte[80 * 1024];
                int read = 0;
                while (-1 != (read = is.read(tmp))) {
                    //写入内容
                    randomFile.write(tmp, 0, read);
                }
            }catch(Exception e)
            {partFailed = true; e.printStackTrace();}
            finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                    randomFile.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Counting down in finally keeps save2SDCard from waiting forever on a part that
                // threw.
                countDownLatch.countDown();
            }

        }
    }



    /**
     * 每次将sign加10，延时2秒后发送给handler
     */
    class MyRunnable implements Runnable {
        private Handler handler;

        public MyRunnable() {
        }

        public MyRunnable(Handler handler) {
            this.handler = handler;
        }

        public void run() {
            sign = sign + 10;
            Message message = handler.obtainMessage();
            message.arg1 = sign;
            try {
                Thread.sleep(2000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            handler.sendMessage(message);
        }
    }
}
