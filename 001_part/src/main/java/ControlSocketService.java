import android.net.LocalServerSocket;
import android.net.LocalSocket;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

class ControlSocketService implements Runnable {
    private LocalServerSocket controlServiceSocket;

    private StatusCallback callback;
    private boolean runflag = false;
    private Thread mThread;

    public ControlSocketService(StatusCallback statusCallback) {
        this.callback = statusCallback;
        mThread = new Thread(this);

    }

    public void run() {
        while (runflag) {
            LocalSocket cs = null;
            try {
                if (controlServiceSocket == null)
                    controlServiceSocket = new LocalServerSocket(Consts.controlServiceName);
                cs = controlServiceSocket.accept();
                InputStream ins = cs.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(ins, "utf-8"));
                String line = br.readLine();
                if (line == null) continue;
                if (Consts.Cmd_exit.equals(line)) {
                    if (callback != null)
                        callback.exit();
                } else if (line.startsWith(Consts.Cmd_Ble_Connect)) {
                    if (callback != null)
                        callback.bleStatus(true);
                } else if (line.startsWith(Consts.Cmd_Ble_DisConnect)) {
                    if (callback != null)
                        callback.bleStatus(false);
                } else if (line.startsWith(Consts.Cmd_Home_Down)) {
                    if (callback != null)
                        callback.homeDown();
                } else if (line.startsWith(Consts.Cmd_Home_Up)) {
                    if (callback != null)
                        callback.homeUp();
                } else if (line.startsWith(Consts.Cmd_Back_Down)) {
                    if (callback != null)
                        callback.backDown();
                } else if (line.startsWith(Consts.Cmd_Back_Up)) {
                    if (callback != null)
                        callback.backUp();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (cs != null) cs.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void start() {
        runflag = true;
        mThread.start();
    }

    public void stop() {
        runflag = false;
        try {
            controlServiceSocket.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface StatusCallback {
        public void bleStatus(boolean connect);

        public void exit();

        public void homeDown();

        public void homeUp();

        public void backDown();

        public void backUp();
    }

}
