import android.net.LocalServerSocket;
import android.net.LocalSocket;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

class TouchSocketService {
    private LocalServerSocket touchService;
    private TouchSocketCallback callback;
    private volatile boolean runFlag = false;


    public TouchSocketService(TouchSocketCallback back) {
        callback = back;
    }

    public void start() {

        runFlag = true;
        while (runFlag) {
            LocalSocket client = null;
            try {
                if (touchService == null) touchService = new LocalServerSocket(Consts.touchServiceName);
                client = touchService.accept();
                InputStream ins = client.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(ins, "utf-8"));
                String readStr = null;
                while ((readStr = br.readLine()) != null) {
                    callback.receivedata(readStr);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (client != null) client.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    public void stop() {
        runFlag = false;
        try {
            touchService.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
