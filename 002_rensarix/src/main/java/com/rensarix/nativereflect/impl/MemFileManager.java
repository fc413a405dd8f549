package com.rensarix.nativereflect.impl;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.rensarix.nativereflect.MyApplication;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Passes command text to a native side through a 75-byte memory-mapped file made of five 15-byte
 * slots at offsets 0, 15, 30, 45 and 60. All file and buffer work runs as tasks on the single
 * "mapfile" thread, so those tasks run in the order they were posted.
 */
public class MemFileManager {

    /**
     * Local copy of the whole mapped region. Every write pushes all 75 bytes, not just the slot
     * that changed.
     */
    private byte[] byteArray = new byte[75];
    private RandomAccessFile accessFile;
    private FileChannel fileChannel;
    private MappedByteBuffer mappedByteBuffer;

    private HandlerThread mAsynThread;
    private Handler mAsynHandler;
    private boolean isReMap = false;

    public MemFileManager()
    {
        mAsynThread = new HandlerThread("mapfile");
        mAsynThread.start();
        mAsynHandler = new Handler(mAsynThread.getLooper());

        // Posted first, so it runs before any task from start(). isReMap becomes true only when
        // this task created the file.
        mAsynHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    final File memFile=new File(getMemPath());


                    if (!memFile.exists())
                    {
                        memFile.createNewFile();
                        isReMap =true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    public void start()
    {
        mAsynHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    File memFile = new File(getMemPath());

                    accessFile = new RandomAccessFile(memFile, "rw");

                    accessFile.seek(0);

                    // Writes 75 ASCII '0' bytes so the file spans the 75-byte region mapped below.
                    // The shared content is reset on every start.
                    accessFile.writeBytes("000000000000000000000000000000000000000000000000000000000000000000000000000");

                    fileChannel=accessFile.getChannel();


                    mappedByteBuffer=fileChannel.map(FileChannel.MapMode.READ_WRITE, 0, 75	);

                    byteArray = "000000000000000000000000000000000000000000000000000000000000000000000000000".getBytes();

                    // The path is sent to the service only when the file was created in this
                    // process.
                    if (isReMap)
                    {
                        MyApplication.getApplication()
                                .getLinuxServiceManager().sendMemPath(getMemPath(), 3000L);
                        isReMap = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        });

    }

    /**
     * The first character of cmd, '0' to '4', picks the slot; index is not used. A command longer
     * than 15 characters runs into the next slot. One reaching past byte 74 throws, is logged, and
     * leaves the mapping unchanged.
     */
    public void writeCmd(final String cmd,final  int index ) {
        Log.v("writeCmd",  cmd);
        mAsynHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (cmd.startsWith("0"))
                    {
                        for (int inner=0;inner<cmd.length();inner++)
                        {
                            // Only the low byte of each char is kept, which for ASCII is the
                            // character code itself.
                            byteArray[inner] =charToByte(cmd.charAt(inner))[1];
                        }
                        // clear() rewinds to position 0, so put() overwrites the mapped region
                        // from its start.
                        mappedByteBuffer.clear();
                        mappedByteBuffer.put(byteArray);
                        fileChannel.write(mappedByteBuffer);


                    }else if (cmd.startsWith("1"))
                    {
                        for (int inner=15;inner<cmd.length()+15;inner++)
                        {
                            byteArray[inner]=charToByte(cmd.charAt(inner-15))[1];

                        }
                        mappedByteBuffer.clear();
                        mappedByteBuffer.put(byteArray);
                        fileChannel.write(mappedByteBuffer);

                    }else if (cmd.startsWith("2"))
                    {
                        for (int inner=30;inner<cmd.length()+30;inner++)
                        {
                            byteArray[inner]=charToByte(cmd.charAt(inner-30))[1];
                        }
                        mappedByteBuffer.clear();
                        mappedByteBuffer.put(byteArray);
                        fileChannel.write(mappedByteBuffer);

                    }else if (cmd.startsWith("3"))
                    {
                        for (int inner=45;inner<cmd.length()+45;inner++)
                        {
                            byteArray[inner]=charToByte(cmd.charAt(inner-45))[1];
                        }

                        mappedByteBuffer.clear();
                        mappedByteBuffer.put(byteArray);
                        fileChannel.write(mappedByteBuffer);

                    }else if (cmd.startsWith("4"))
                    {
                        for (int inner=60;inner<cmd.length()+60;inner++)
                        {
                            byteArray[inner]=charToByte(cmd.charAt(inner-60))[1];
                        }
                        mappedByteBuffer.clear();
                        mappedByteBuffer.put(byteArray);
                        fileChannel.write(mappedByteBuffer);

                    }

                } catch (Exception e) {

                    e.printStackTrace();
                }


            }
        });

    }

    /**
     * Checks slots 0 to 3 but not slot 4. In each slot, bytes 2-5 and 6-9 are read as four-digit
     * decimals, e.g. "0120" gives 120. If either is above zero, byte 1 goes through setUp.
     * Non-digit text throws, is swallowed, and nothing is written.
     */
    public void allUp()
    {
        mAsynHandler.post(new Runnable() {
            @Override
            public void run() {
                try {

                    int oneFinger1=Integer.valueOf(new String(new byte[]{byteArray[2],byteArray[3],byteArray[4],byteArray[5]}));
                    int oneFinger2=Integer.valueOf(new String(new byte[]{byteArray[6],byteArray[7],byteArray[8],byteArray[9]}));


                    if ((oneFinger1>0)||(oneFinger2>0))
                    {
                        byteArray[1] =setUp(byteArray[1]);
                    }
                    int twoFinger1=Integer.valueOf(new String(new byte[]{byteArray[17],byteArray[18],byteArray[19],byteArray[20]}));
                    int twoFinger2=Integer.valueOf(new String(new byte[]{byteArray[21],byteArray[22],byteArray[23],byteArray[24]}));

                    if ((twoFinger1>0)||(twoFinger2>0))
                    {
                        byteArray[16] =setUp(byteArray[16]);
                    }
                    int threeFinger1=Integer.valueOf(new String(new byte[]{byteArray[32],byteArray[33],byteArray[34],byteArray[35]}));
                    int threeFinger2=Integer.valueOf(new String(new byte[]{byteArray[36],byteArray[37],byteArray[38],byteArray[39]}));
                    if ((threeFinger1>0)||(threeFinger2>0))
                    {
                        byteArray[31]=setUp(byteArray[31]);
                    }


                    int fourFinger1=Integer.valueOf(new String(new byte[]{byteArray[47],byteArray[48],byteArray[49],byteArray[50]}));
                    int fourFinger2=Integer.valueOf(new String(new byte[]{byteArray[51],byteArray[52],byteArray[53],byteArray[54]}));

                    if ((fourFinger1>0)||(fourFinger2>0))
                    {
                        byteArray[46] =setUp(byteArray[46]);
                    }

                    mappedByteBuffer.clear();
                    mappedByteBuffer.put(byteArray);
                    fileChannel.write(mappedByteBuffer);
                }catch (Exception e)
                {

                }
            }
        });

    }

    public void stop()
    {

    }

    public String getMemFileAbsPath()
    {
        return new File(getMemPath()).getAbsolutePath();
    }


    public String getMemPath()
    {

        return MyApplication.getApplication().getExternalCacheDir()+File.separator+ "map";
    }

    /**
     * Maps the digits 0→1, 3→4, 5→6 and 7→8; any other value is returned unchanged.
     */
    private byte setUp(byte tvalue)
    {
        if (tvalue=='0')
        {
            tvalue='1';
        }else if (tvalue=='3') {
            tvalue='4';
        } else if (tvalue=='5') {
            tvalue='6';
        } else if (tvalue=='7') {
            tvalue='8';
        }
        return tvalue;
    }

    /**
     * Returns the high byte at [0] and the low byte at [1], e.g. 'A' (0x0041) gives {0x00, 0x41}.
     */
    public   byte[] charToByte(char c) {
        byte[] b = new byte[2];
        b[0] = (byte) ((c & 0xFF00) >> 8);
        b[1] = (byte) (c & 0xFF);
        return b;
    }
}
